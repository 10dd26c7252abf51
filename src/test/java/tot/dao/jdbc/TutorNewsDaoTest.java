/*
 * Tests the tutor-news DAO on a table truncated before each test, so ids start at 1. It covers add
 * and read-back of every field, modify, delete, counting and listing by category, paging, batch
 * delete and the title text filter. In the cases shown, lists come back in ascending id order.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;
import static tot.dao.jdbc.Rows.col;
import static tot.dao.jdbc.Rows.of;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class TutorNewsDaoTest {
    private static final Timestamp T = Timestamp.valueOf("2024-06-01 07:30:00");
    private final TutorNewsDaoImplJDBC dao = DaoFactory.getTutorNewsDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
    }

    @Before
    public void clean() throws Exception {
        TestDb.exec("truncate table t_tutornews");
    }

    @Test
    public void addGetModifyDelete() throws Exception {
        // getLastId gives the next id: 1 on an empty table and 2 after one add.
        assertEquals(1, dao.getLastId());
        // The arguments are category, title, source, editor, image, date, hits and content. They
        // are read back as Cid, Title, F_from, F_editor, F_img, F_date, F_hits and F_content.
        assertTrue(dao.add(3, "Exam tips", "Daily", "Ed", "i.png", T, 4, "text"));
        assertEquals(2, dao.getLastId());
        DataField n = dao.get(1);
        assertEquals("3", n.getFieldValue("Cid"));
        assertEquals("Exam tips", n.getFieldValue("Title"));
        assertEquals("Daily", n.getFieldValue("F_from"));
        assertEquals("Ed", n.getFieldValue("F_editor"));
        assertEquals("i.png", n.getFieldValue("F_img"));
        assertEquals("4", n.getFieldValue("F_hits"));
        assertEquals("text", n.getFieldValue("F_content"));
        assertTrue(n.getFieldValue("F_date").startsWith("2024-06-01 07:30:00"));
        // mod takes the row id first, then the arguments in the same order as add.
        assertTrue(dao.mod(1, 5, "New tips", "Weekly", "Bo", "j.png", T, 9, "more"));
        n = dao.get(1);
        assertEquals("5", n.getFieldValue("Cid"));
        assertEquals("New tips", n.getFieldValue("Title"));
        assertEquals("9", n.getFieldValue("F_hits"));
        assertEquals("more", n.getFieldValue("F_content"));
        assertFalse("no such news", dao.mod(99, 1, "", "", "", "", T, 0, ""));
        dao.del(1);
        assertNull(dao.get(1));
    }

    @Test
    public void listAndCountByCategoryPagingAndBatchDelete() {
        dao.add(1, "A1", "", "", "", T, 0, "");
        dao.add(1, "A2", "", "", "", T, 0, "");
        dao.add(2, "B1", "", "", "", T, 0, "");
        // Category 0 counts all rows, and a null title leaves the title unfiltered.
        assertEquals(3, dao.getTotalCount(0, null));
        assertEquals(2, dao.getTotalCount(1, null));
        // Category 1 lists its two rows oldest first.
        assertEquals(of("A1", "A2"), col(dao.getList_Limit(1, null, 1, 10), "Title"));
        // Three rows at two per page leave one row on page 2.
        assertEquals(1, dao.getList_Limit(0, null, 2, 2).size());
        dao.batDel(new String[] {"1", "3"});
        assertEquals(of("2"), col(dao.getList_Limit(0, null, 1, 10), "id"));
    }

    @Test
    public void titleFilterMatchesTheTextAnywhereInTheTitle() {
        dao.add(1, "Exam tips", "", "", "", T, 0, "");
        dao.add(1, "Spring exam", "", "", "", T, 0, "");
        dao.add(1, "Teacher's day", "", "", "", T, 0, "");
        // A quote in the filter text is matched as written.
        assertEquals(1, dao.getTotalCount(0, "Teacher's"));
        // "exam" also counts "Exam tips", so with the test database's comparison the match ignores
        // case as well as position.
        assertEquals("a title ending with the text matches too", 2, dao.getTotalCount(0, "exam"));
        assertEquals(of("1", "2"), col(dao.getList_Limit(0, "exam", 1, 10), "id"));
    }
}
