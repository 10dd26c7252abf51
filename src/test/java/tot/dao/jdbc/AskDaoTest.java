/*
 * Tests the question DAO on t_ask. Category, grade and subject titles are seeded once, and the
 * question table is truncated before each test so ids restart at 1. It covers add and get, a show
 * view that turns ids into titles, modify, the hit, status and reply counters, the matching list
 * and count filters, and batch flags. Part of the list checks run again under OtherDb as a generic
 * database.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;
import static tot.dao.jdbc.Rows.col;
import static tot.dao.jdbc.Rows.of;

import java.sql.Timestamp;
import java.util.Collection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.OtherDb;
import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class AskDaoTest {
    /**
     * A fixed time lets the test compare PubDate as text.
     */
    private static final Timestamp T = Timestamp.valueOf("2024-03-01 09:00:00");
    /**
     * JUnit builds a new test instance for each test, so each test gets its own DAO from the
     * factory.
     */
    private final AskDaoImplJDBC dao = DaoFactory.getAskDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
        TestDb.exec("insert into t_category(id,Title) values(1,'Java'),(2,'Net')");
        TestDb.exec("insert into t_edu_grade(id,Title) values(1,'G1')");
        TestDb.exec("insert into t_edu_subject(id,Title) values(1,'S1')");
    }

    @Before
    public void clean() throws Exception {
        // Truncating also resets the id counter, which the first test relies on when it expects id
        // 1.
        TestDb.exec("truncate table t_ask");
    }

    /**
     * Grade and subject are both fixed to 1, the only seeded rows, and the pay number is always 5.
     */
    private boolean add(int cat, String title, int hits, int status) {
        return dao.add(cat, 1, 1, "u1", title, "body", "a.zip", T, hits, 5, status);
    }

    @Test
    public void addGetShowModifyCountersDelete() throws Exception {
        // getLastId gives the id the next insert will get: 1 on the empty table, then 2 after one
        // add.
        assertEquals(1, dao.getLastId());
        assertTrue(add(1, "How to Java?", 3, 0));
        assertEquals(2, dao.getLastId());
        DataField a = dao.get(1);
        assertEquals("1", a.getFieldValue("CategoryId"));
        assertEquals("u1", a.getFieldValue("UserId"));
        assertEquals("How to Java?", a.getFieldValue("Title"));
        assertEquals("body", a.getFieldValue("Content"));
        assertEquals("a.zip", a.getFieldValue("Attach"));
        assertEquals("3", a.getFieldValue("Hits"));
        assertEquals("5", a.getFieldValue("PayNum"));
        assertEquals("0", a.getFieldValue("Status"));
        assertTrue(a.getFieldValue("PubDate").startsWith("2024-03-01 09:00:00"));
        // The show view replaces the category, grade and subject ids with their titles from the
        // seeded tables.
        DataField s = dao.getShow(1);
        assertEquals("Java", s.getFieldValue("CategoryId"));
        assertEquals("G1", s.getFieldValue("GradeId"));
        assertEquals("S1", s.getFieldValue("SubjectId"));
        assertEquals("How to Java?", s.getFieldValue("Title"));

        assertTrue(dao.mod(1, 2, 1, 1, "u2", "New", "c2", "b.zip", T, 10, 7, 1));
        a = dao.get(1);
        assertEquals("2", a.getFieldValue("CategoryId"));
        assertEquals("u2", a.getFieldValue("UserId"));
        assertEquals("New", a.getFieldValue("Title"));
        assertEquals("10", a.getFieldValue("Hits"));
        assertEquals("7", a.getFieldValue("PayNum"));
        assertEquals("1", a.getFieldValue("Status"));
        assertFalse("no such question", dao.mod(99, 1, 1, 1, "u", "t", "c", "", T, 0, 0, 0));

        // upHits raises the modified 10 hits to 11, and two upReplyNum calls take ReplyNum to 2.
        // The reply user containing a quote must round-trip unchanged.
        dao.upHits(1);
        dao.upStatus(1, 2);
        dao.upReplyUser(1, "o'k");
        dao.upReplyNum(1);
        dao.upReplyNum(1);
        a = dao.get(1);
        assertEquals("11", a.getFieldValue("Hits"));
        assertEquals("2", a.getFieldValue("Status"));
        assertEquals("o'k", a.getFieldValue("ReplyUser"));
        // Neutral filters (0, -1 and null) leave the single question in the list, and its ReplyNum
        // column is read from that row.
        assertEquals(of("2"), col(dao.getList(0, 0, 0, -1, null, 0, -1, -1, 1, 10), "ReplyNum"));

        dao.del(1);
        assertNull(dao.get(1));
    }

    @Test
    public void listAndCountFiltersOrderAndBatchFlags() throws Exception {
        add(1, "Java threads", 5, 0);
        add(1, "Java streams", 9, 1);
        add(2, "Net core", 1, 0);
        add(1, "It's java", 2, 0);
        assertEquals(4, dao.getTotalCount(0, 0, 0, -1, null, -1, -1));
        Collection all = dao.getList(0, 0, 0, -1, null, 0, -1, -1, 1, 10);
        // Default ordering is newest id first, and the Category column holds the category title,
        // not the id.
        assertEquals(of("4", "3", "2", "1"), col(all, "id"));
        assertEquals(of("Java", "Net", "Java", "Java"), col(all, "Category"));
        // A page size of 3 puts the three newest ids on page 1, so page 2 holds only id 1.
        assertEquals(of("1"), col(dao.getList(0, 0, 0, -1, null, 0, -1, -1, 2, 3), "id"));
        // Order mode 1 sorts by hits descending: 9, 5, 2 and 1 hits give ids 2, 1, 4 and 3.
        assertEquals(of("2", "1", "4", "3"), col(dao.getList(0, 0, 0, -1, null, 1, -1, -1, 1, 10), "id"));

        assertEquals(3, dao.getTotalCount(1, 0, 0, -1, null, -1, -1));
        assertEquals(of("3"), col(dao.getList(2, 0, 0, -1, null, 0, -1, -1, 1, 10), "id"));
        assertEquals(0, dao.getTotalCount(0, 2, 0, -1, null, -1, -1));
        // Only question 2 was added with status 1.
        assertEquals(1, dao.getTotalCount(0, 0, 0, 1, null, -1, -1));
        assertEquals(of("2"), col(dao.getList(0, 0, 0, 1, null, 0, -1, -1, 1, 10), "id"));
        // The keyword java matches all three titles that contain it, whichever case they use. Net
        // core does not match.
        assertEquals(3, dao.getTotalCount(0, 0, 0, -1, "java", -1, -1));
        assertEquals(1, dao.getTotalCount(0, 0, 0, -1, "It's", -1, -1));
        assertEquals(of("4"), col(dao.getList(0, 0, 0, -1, "It's", 0, -1, -1, 1, 10), "id"));
        // a database that is neither MySQL nor SQL Server gets the same filtered, ordered page
        OtherDb.as("generic", () -> {
            assertEquals(of("Java", "Net"), col(dao.getList(0, 0, 0, -1, null, 0, -1, -1, 1, 2), "Category"));
            // Category 1 with status 0 leaves ids 1 and 4, and the hits ordering puts 1 (5 hits)
            // before 4 (2 hits).
            assertEquals(of("1", "4"), col(dao.getList(1, 0, 0, 0, null, 1, -1, -1, 1, 10), "id"));
            assertEquals(of("4"), col(dao.getList(0, 0, 0, -1, "It's", 0, -1, -1, 1, 10), "id"));
        });

        // After recommending 1 and 3, the recommend filter counts two rows, and the list shows
        // them newest first.
        dao.batRecommend(new String[] {"1", "3"}, 1);
        assertEquals(2, dao.getTotalCount(0, 0, 0, -1, null, 1, -1));
        assertEquals(of("3", "1"), col(dao.getList(0, 0, 0, -1, null, 0, 1, -1, 1, 10), "id"));
        dao.batPerfect(new String[] {"2"}, 1);
        assertEquals(of("2"), col(dao.getList(0, 0, 0, -1, null, 0, -1, 1, 1, 10), "id"));
        // Question 2 already had status 1, so setting 3 and 4 to status 1 brings the count to
        // three.
        dao.batStatus(new String[] {"3", "4"}, 1);
        assertEquals(3, dao.getTotalCount(0, 0, 0, 1, null, -1, -1));
        // batDel removes rows outright: only 4 and 3 remain in the unfiltered list.
        dao.batDel(new String[] {"1", "2"});
        assertEquals(of("4", "3"), col(dao.getList(0, 0, 0, -1, null, 0, -1, -1, 1, 10), "id"));
    }
}
