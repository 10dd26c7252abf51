/*
 * Tests the vote DAO, which keeps votes and their options in two tables. It covers adding a vote
 * and its items, counting hits per item, modifying, expiry, listing, and what happens when an item
 * text is refused. Both tables are truncated before every test, so vote and item ids start at 1.
 * Items are tied to a vote by the vote id passed to addVoteItem, and votes and items are deleted
 * by separate calls.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;
import static tot.dao.jdbc.Rows.col;
import static tot.dao.jdbc.Rows.of;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class VoteDaoTest {
    /**
     * Thirty days past the clock at class load. The L suffix keeps 86400000 × 30 = 2,592,000,000
     * in long arithmetic, past the int maximum of 2,147,483,647.
     */
    private static final Timestamp FUTURE = new Timestamp(System.currentTimeMillis() + 86400000L * 30);
    /**
     * A fixed moment already gone. It serves as the expiry of closed votes and as a modification
     * time.
     */
    private static final Timestamp PAST = Timestamp.valueOf("2020-01-01 10:00:00");
    private final VoteDaoImplJDBC dao = DaoFactory.getVoteDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
    }

    @Before
    public void clean() throws Exception {
        TestDb.exec("truncate table t_vote");
        TestDb.exec("truncate table t_voteitem");
    }

    @Test
    public void voteWithItemsAddHitModifyDelete() throws Exception {
        assertEquals(1, dao.getLastId());
        // addVote takes the vote id first. The expiry comes before the modification time, which is
        // read back as ModiTime.
        assertTrue(dao.addVote(1, "Best fruit", 2, 1, 1, FUTURE, PAST));
        assertEquals(2, dao.getLastId());
        assertTrue(dao.addVoteItem(1, new String[] {"Apple", "Pear"}));
        DataField v = dao.getVote(1);
        assertEquals("Best fruit", v.getFieldValue("Title"));
        assertEquals("2", v.getFieldValue("OptionNum"));
        assertEquals("1", v.getFieldValue("OptionType"));
        assertTrue(v.getFieldValue("ModiTime").startsWith("2020-01-01 10:00:00"));
        // Items come back in the order they were given.
        assertEquals(of("Apple", "Pear"), col(dao.getVoteItems(1), "ItemName"));

        // The second item's row id, since updateHits works on item ids, not on positions.
        String pearId = col(dao.getVoteItems(1), "id").get(1);
        dao.updateHits(Integer.parseInt(pearId));
        dao.updateHits(Integer.parseInt(pearId));
        // getVoteItemHits returns hits in item order: none for Apple and two for Pear.
        assertTrue(Arrays.equals(new int[] {0, 2}, dao.getVoteItemHits(1)));

        assertTrue(dao.modVote(1, "Best pear", 3, 0, 0, FUTURE, FUTURE));
        assertEquals("Best pear", dao.getVote(1).getFieldValue("Title"));
        assertFalse("no such vote", dao.modVote(9, "x", 1, 0, 0, FUTURE, FUTURE));

        // The vote and its items are removed by separate calls. After both, no vote remains to
        // count.
        dao.delVote(1);
        dao.delVoteItem(1);
        assertNull(dao.getVote(1));
        assertTrue(dao.getVoteItems(1).isEmpty());
        assertEquals(0, dao.getTotalCount());
    }

    @Test
    public void modVoteItemKeepsHitsByPositionAndOnlyTouchesItsVote() throws Exception {
        dao.addVote(1, "A", 2, 0, 1, FUTURE, PAST);
        dao.addVote(2, "B", 1, 0, 1, FUTURE, PAST);
        dao.addVoteItem(1, new String[] {"x", "y"});
        dao.addVoteItem(2, new String[] {"other"});
        // Hits are set directly so that the carry-over by modVoteItem can be seen.
        TestDb.exec("update t_voteitem set Hits=5 where ItemName='x'");
        TestDb.exec("update t_voteitem set Hits=3 where ItemName='y'");
        TestDb.exec("update t_voteitem set Hits=7 where ItemName='other'");

        // Replacing two names with three keeps hits by position: x2 takes 5, y2 takes 3, and the
        // new z2 starts at 0.
        assertTrue(dao.modVoteItem(1, new String[] {"x2", "y2", "z2"}));
        assertEquals(of("x2", "y2", "z2"), col(dao.getVoteItems(1), "ItemName"));
        assertTrue(Arrays.equals(new int[] {5, 3, 0}, dao.getVoteItemHits(1)));
        // a refused option leaves the old options and their hits
        assertFalse(dao.modVoteItem(1, new String[] {"new", "n".repeat(300)}));
        assertEquals(of("x2", "y2", "z2"), col(dao.getVoteItems(1), "ItemName"));
        assertTrue(Arrays.equals(new int[] {5, 3, 0}, dao.getVoteItemHits(1)));
        // A shorter list keeps the first position's hits and drops the rest. Vote 2's item keeps
        // its 7, and an unknown vote gives an empty array.
        assertTrue(dao.modVoteItem(1, new String[] {"only"}));
        assertTrue(Arrays.equals(new int[] {5}, dao.getVoteItemHits(1)));
        assertTrue(Arrays.equals(new int[] {7}, dao.getVoteItemHits(2)));
        assertEquals(0, dao.getVoteItemHits(3).length);
    }

    @Test
    public void isExpiredByExpiryTimeAndForUnknownVote() {
        dao.addVote(1, "open", 1, 0, 1, FUTURE, PAST);
        dao.addVote(2, "closed", 1, 0, 1, PAST, PAST);
        // An expiry thirty days ahead reads as open, and one in the past reads as closed.
        assertFalse(dao.isExpired(1));
        assertTrue(dao.isExpired(2));
        assertTrue("unknown vote counts as expired", dao.isExpired(99));
    }

    @Test
    public void listsAndPages() {
        for (int i = 1; i <= 3; i++) {
            dao.addVote(i, "V" + i, 1, 0, 1, FUTURE, PAST);
        }
        // getVotes lists every vote in ascending id order.
        assertEquals(of("V1", "V2", "V3"), col(dao.getVotes(), "Title"));
        // getVoteList_Limit takes a page number and a page size. Page 2 of size 2 holds only vote
        // 3.
        assertEquals(of("1", "2"), col(dao.getVoteList_Limit(1, 2), "id"));
        assertEquals(of("3"), col(dao.getVoteList_Limit(2, 2), "id"));
    }

    @Test
    public void addVoteItemFailureKeepsEarlierRowsAndReportsFalse() {
        dao.addVote(1, "A", 2, 0, 1, FUTURE, PAST);
        char[] tooLong = new char[300];
        Arrays.fill(tooLong, 'a');
        // "ok" stays stored, the 300-character text is refused and "never" is not stored. Unlike
        // with modVoteItem, the earlier item is kept rather than undone.
        assertFalse(dao.addVoteItem(1, new String[] {"ok", new String(tooLong), "never"}));
        assertEquals(of("ok"), col(dao.getVoteItems(1), "ItemName"));
    }
}
