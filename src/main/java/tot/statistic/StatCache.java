package tot.statistic;

import java.util.LinkedList;

public class StatCache {
    /**
     * This is a shared static list with no synchronization; null entries are never added.
     */
    public static LinkedList list = new LinkedList();

    public static void add(GuestBean gb) {
        if (gb != null) {
            list.add(gb);
        }
    }


}
