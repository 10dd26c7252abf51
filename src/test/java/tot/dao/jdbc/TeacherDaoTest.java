/*
 * Tests two DAOs over two tables: the teacher DAO, with its many-argument filters for count and
 * paged list, and the star-teacher DAO, with a smaller filter set. Both tables are truncated
 * before every test, so getLastId and row ids start from 1. Depending on the argument, -1, 0 or
 * null means no filter. The list calls take the same filters as the count, then (for teachers) an
 * order code, then a page number and page size.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;
import static tot.dao.jdbc.Rows.col;
import static tot.dao.jdbc.Rows.of;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.OtherDb;
import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

/** Teachers (TeacherDaoImplJDBC) and star teachers (StarTeachDaoImplJDBC). */
public class TeacherDaoTest {
    /**
     * One timestamp for every date argument, so date fields can be checked by their text prefix.
     */
    private static final Timestamp T = Timestamp.valueOf("2024-05-01 12:00:00");
    private final TeacherDaoImplJDBC dao = DaoFactory.getTeacherDAO();
    private final StarTeachDaoImplJDBC star = DaoFactory.getStarTeachDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
    }

    @Before
    public void clean() throws Exception {
        TestDb.exec("truncate table t_teacher");
        TestDb.exec("truncate table t_starteacher");
    }

    private boolean add(int type, int grade, int subj, String prov, String city, String name) {
        // The user id is "u" plus the name's length, so it varies but is not unique. The filters
        // under test are the other arguments.
        return dao.add("u" + name.length(), type, grade, subj, prov, city, "area", "en", "zh", "home", "exp", "math",
                "demo", "100/h", name, "works", T);
    }

    @Test
    public void teacherAddGetModifyHitsCreditDelete() throws Exception {
        // getLastId reports the next id to be given: 1 on an empty table and 2 after one add.
        assertEquals(1, dao.getLastId());
        assertTrue(dao.add("u1", 1, 2, 3, "GD", "GZ", "TH", "en", "zh", "home", "exp", "math", "demo", "100/h",
                "Li Lei", "works", T));
        assertEquals(2, dao.getLastId());
        DataField t = dao.get(1);
        String[][] expect = {{"UserId", "u1"}, {"TeacherType", "1"}, {"GradeId", "2"}, {"SubjectId", "3"},
            {"Province", "GD"}, {"City", "GZ"}, {"Area", "TH"}, {"ForLang", "en"}, {"NationLang", "zh"},
            {"TutorType", "home"}, {"Experience", "exp"}, {"Subject", "math"}, {"Demons", "demo"},
            {"Salary", "100/h"}, {"RealName", "Li Lei"}, {"Works", "works"}, {"Photo", ""}, {"Hits", "0"},
            {"IsChecked", "0"}, {"Credit", "0"}};
        // Each pair is a column and its expected value. Photo starts empty, and Hits, IsChecked
        // and Credit start at 0, since add takes none of them.
        for (String[] e : expect) {
            assertEquals(e[0], e[1], t.getFieldValue(e[0]));
        }
        // Checked by prefix only, so any trailing fraction in the text form does not matter.
        assertTrue(t.getFieldValue("PubDate").startsWith("2024-05-01 12:00:00"));

        // mod takes the row id first and also sets Photo and Fdesc, which add leaves at their
        // defaults.
        assertTrue(dao.mod(1, "u9", 2, 4, 5, "BJ", "BJ", "HD", "fr", "mn", "net", "e2", "art", "d2", "200/h",
                "Han Mei", "w2", T, "p.jpg", "bio"));
        t = dao.get(1);
        assertEquals("2", t.getFieldValue("TeacherType"));
        assertEquals("Han Mei", t.getFieldValue("RealName"));
        assertEquals("p.jpg", t.getFieldValue("Photo"));
        assertEquals("bio", t.getFieldValue("Fdesc"));
        assertFalse("no such teacher", dao.mod(99, "u", 1, 1, 1, "", "", "", "", "", "", "", "", "", "", "", "", T,
                "", ""));

        // Each upHits call adds one to Hits. After upCredit(1, 80) on a fresh row, the credit
        // reads 80.
        dao.upHits(1);
        dao.upCredit(1, 80);
        assertEquals("1", dao.get(1).getFieldValue("Hits"));
        assertEquals("80", dao.get(1).getFieldValue("Credit"));
        dao.del(1);
        assertNull(dao.get(1));
    }

    @Test
    public void teacherListAndCountFiltersOrderAndBatchFlags() throws Exception {
        add(1, 1, 1, "GD", "GZ", "Li Lei");
        add(2, 2, 1, "GD", "SZ", "Han Meimei");
        add(1, 1, 2, "BJ", "BJ", "O'Li");
        // The arguments are type, grade, subject, province, city, checked, recommended and a name
        // text. -1, 0 or null in each place leaves that filter open.
        assertEquals(3, dao.getTotalCount(-1, 0, 0, null, null, -1, -1, null));
        // The list takes the same filters plus order, page and size. Order 0 gives newest first.
        assertEquals(of("3", "2", "1"), col(dao.getList_Limit(-1, 0, 0, null, null, -1, -1, null, 0, 1, 10), "id"));
        // Type 1 matches the two rows added with type 1. Grade 2 and subject 2 each match one row.
        assertEquals(2, dao.getTotalCount(1, 0, 0, null, null, -1, -1, null));
        assertEquals(1, dao.getTotalCount(-1, 2, 0, null, null, -1, -1, null));
        assertEquals(1, dao.getTotalCount(-1, 0, 2, null, null, -1, -1, null));
        assertEquals(of("2"), col(dao.getList_Limit(-1, 0, 0, "GD", "SZ", -1, -1, null, 0, 1, 10), "id"));
        // "Li" counts both "Li Lei" and "O'Li", so the name text matches at the start or at the
        // end of a name.
        assertEquals(2, dao.getTotalCount(-1, 0, 0, null, null, -1, -1, "Li"));
        // A name holding a quote works as filter text and finds its own row.
        assertEquals(of("3"), col(dao.getList_Limit(-1, 0, 0, null, null, -1, -1, "O'Li", 0, 1, 10), "id"));

        // After rows 1 and 3 are checked, the checked filter counts two. Adding province GD to the
        // filter leaves only row 1.
        dao.batCheck(new String[] {"1", "3"}, 1);
        assertEquals(2, dao.getTotalCount(-1, 0, 0, null, null, 1, -1, null));
        assertEquals(of("1"), col(dao.getList_Limit(-1, 0, 0, "GD", null, 1, -1, null, 0, 1, 10), "id"));
        dao.batRecommend(new String[] {"2"}, 1);
        assertEquals(of("2"), col(dao.getList_Limit(-1, 0, 0, null, null, -1, 1, null, 0, 1, 10), "id"));

        dao.upCredit(2, 90);
        dao.upCredit(1, 50);
        // Order 2 sorts by credit, highest first: row 2 at 90, row 1 at 50, row 3 at 0.
        assertEquals(of("2", "1", "3"), col(dao.getList_Limit(-1, 0, 0, null, null, -1, -1, null, 2, 1, 10), "id"));
        // a database that is neither MySQL nor SQL Server gets the same filtered, ordered page
        OtherDb.as("generic", () -> {
            // Page 1 of size 2 under order 2 is the two highest-credit rows.
            assertEquals(of("2", "1"), col(dao.getList_Limit(-1, 0, 0, null, null, -1, -1, null, 2, 1, 2), "id"));
            assertEquals(of("Han Meimei"), col(dao.getList_Limit(-1, 0, 0, "GD", "SZ", -1, -1, null, 0, 1, 10), "RealName"));
        });
        dao.upHits(3);
        // Order 1 puts the row with the most hits first, and only row 3 has been hit.
        assertEquals("3", col(dao.getList_Limit(-1, 0, 0, null, null, -1, -1, null, 1, 1, 10), "id").get(0));

        dao.batDel(new String[] {"1"});
        assertEquals(2, dao.getTotalCount(-1, 0, 0, null, null, -1, -1, null));
    }

    @Test
    public void starTeacherAddGetModifyDelete() throws Exception {
        // The same next-id rule as for teachers.
        assertEquals(1, star.getLastId());
        // The ninth argument is the IsCheck flag, the tenth is ModDate and the eleventh is Area.
        assertTrue(star.add("Zhang", "Math", "z.jpg", "No.1 School", "algebra", "award", "cv", "12345", 1, T, "GZ"));
        assertEquals(2, star.getLastId());
        DataField s = star.get(1);
        String[][] expect = {{"Title", "Zhang"}, {"Subject", "Math"}, {"Photo", "z.jpg"}, {"Company", "No.1 School"},
            {"BeGoodAt", "algebra"}, {"Honour", "award"}, {"Resume", "cv"}, {"QQ", "12345"}, {"IsCheck", "1"},
            {"Area", "GZ"}};
        for (String[] e : expect) {
            assertEquals(e[0], e[1], s.getFieldValue(e[0]));
        }
        assertTrue(s.getFieldValue("ModDate").startsWith("2024-05-01 12:00:00"));
        // mod takes the row id first, then the arguments in the same order as add. The IsCheck
        // value 0 given here is read back.
        assertTrue(star.mod(1, "Zhang S", "Physics", "y.jpg", "No.2", "optics", "prize", "cv2", "999", 0, T, "SZ"));
        s = star.get(1);
        assertEquals("Zhang S", s.getFieldValue("Title"));
        assertEquals("Physics", s.getFieldValue("Subject"));
        assertEquals("0", s.getFieldValue("IsCheck"));
        assertEquals("SZ", s.getFieldValue("Area"));
        assertFalse("no such star teacher", star.mod(99, "", "", "", "", "", "", "", "", 0, T, ""));
        star.del(1);
        assertNull(star.get(1));
    }

    @Test
    public void starTeacherListAndCountFiltersAndBatchFlags() {
        star.add("Zhang Math", "Math", "", "", "", "", "", "", 1, T, "");
        star.add("Wang's Eng", "English", "", "", "", "", "", "", 0, T, "");
        star.add("Zhang Eng", "English", "", "", "", "", "", "", 1, T, "");
        // The arguments are check flag, title text and subject, and -1 or null leaves each open.
        // "Zhang" matches two titles, and the quoted "Wang's" finds its own row.
        assertEquals(3, star.getTotalCount(-1, null, null));
        assertEquals(2, star.getTotalCount(1, null, null));
        assertEquals(2, star.getTotalCount(-1, "Zhang", null));
        assertEquals(1, star.getTotalCount(-1, "Wang's", null));
        assertEquals(2, star.getTotalCount(-1, null, "English"));
        // Check 1 with subject English leaves only row 3, because row 2 was added unchecked.
        assertEquals(of("3"), col(star.getList_Limit(1, null, "English", 1, 10), "id"));
        // Three rows at two per page leave one row on page 2.
        assertEquals(1, star.getList_Limit(-1, null, null, 2, 2).size());
        star.batCheck(new String[] {"2"}, 1);
        // Checking row 2 makes all three rows checked.
        assertEquals(3, star.getTotalCount(1, null, null));
        star.batDel(new String[] {"1", "2"});
        assertEquals(of("3"), col(star.getList_Limit(-1, null, null, 1, 10), "id"));
    }
}
