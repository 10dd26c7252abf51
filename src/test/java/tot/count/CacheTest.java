/*
 * Checks that CountCache and StatCache keep every add made from several threads while a consumer
 * repeatedly drains the list under its lock. Four threads each add 100000 items, so exactly 400000
 * must be drained from each cache.
 */
package tot.count;

import static org.junit.Assert.assertEquals;

import java.util.LinkedList;

import org.junit.Test;

import tot.statistic.GuestBean;
import tot.statistic.StatCache;

/** The click and visitor caches: request threads add while a consumer drains under the list's lock. */
public class CacheTest {
    private static final int THREADS = 4;
    private static final int ADDS = 100000;

    @Test
    public void addsFromSeveralThreadsAreAllKept() throws Exception {
        assertEquals(THREADS * ADDS, addAndDrain(CountCache.list, () -> CountCache.add(new CountBean())));
        assertEquals(THREADS * ADDS, addAndDrain(StatCache.list, () -> StatCache.add(new GuestBean())));
    }

    private static int addAndDrain(LinkedList list, Runnable add) throws Exception {
        Thread[] threads = new Thread[THREADS];
        for (int i = 0; i < THREADS; i++) {
            threads[i] = new Thread(() -> {
                for (int k = 0; k < ADDS; k++) {
                    add.run();
                }
            });
            threads[i].start();
        }
        int drained = 0;
        for (Thread t : threads) {
            // Draining runs again and again while each adder is alive, so clears interleave with
            // the adds.
            while (t.isAlive()) {
                // The test locks on the list itself, the same monitor the consumer uses.
                synchronized (list) {
                    drained += list.size();
                    list.clear();
                }
            }
        }
        // A last drain after all threads have ended collects the items added after the final drain
        // inside the loop.
        synchronized (list) {
            drained += list.size();
            list.clear();
        }
        return drained;
    }
}
