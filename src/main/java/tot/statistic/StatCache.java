package tot.statistic;

import java.util.LinkedList;

public class StatCache {
    /**
     * This is a shared static list; add locks it, and a consumer drains it holding the same lock.
     * Null entries are never added.
     */
    public static LinkedList list = new LinkedList();

    public static void add(GuestBean gb) {
        if (gb != null) {
            synchronized (list) {
                list.add(gb);
            }
        }
    }


}
