/*
 * Checks that each of the net-office DAO's sixteen fields lands in its own column on add and on
 * modify. It also checks listing, counting by category, paging and batch delete on the default
 * database and on a generic one. Two categories are inserted once so that listed rows can carry a
 * category title. The office table is truncated before every test, so ids start at 1 again and
 * assertions can name rows by id.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;
import static tot.dao.jdbc.Rows.col;
import static tot.dao.jdbc.Rows.of;

import java.util.Collection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.OtherDb;
import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class NetOfficeDaoTest {
    /**
     * Index 0 is the category. Index i names the column that should hold the i-th text argument,
     * so a swapped column shows up as a named mismatch.
     */
    private static final String[] NAMES = {"CategoryId", "Title", "F_Blyj", "F_Bltj", "F_Sbcl", "F_Bslc",
        "F_NumLimit", "F_Blqx", "F_Sfbz", "F_Slbm", "F_Sldz", "F_Slsj", "F_Contact", "F_Man", "F_Jdts", "F_Url"};
    private final NetOfficeDaoImplJDBC dao = DaoFactory.getNetOfficeDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
        TestDb.exec("insert into t_category(id,Title) values(1,'Tax'),(2,'Visa')");
    }

    @Before
    public void clean() throws Exception {
        TestDb.exec("truncate table t_netoffice");
    }

    private boolean add(int cid, String title, String url) {
        // Only the category, title and URL vary. The other thirteen texts are empty.
        return dao.addNetOffice(cid, title, "", "", "", "", "", "", "", "", "", "", "", "", "", url);
    }

    @Test
    public void addGetModifyDeleteKeepEveryFieldInPlace() throws Exception {
        // Text argument i gets the value a+i (a1 to a15), so a value found in the wrong column
        // shows which argument it came from.
        String p = "a";
        assertTrue(dao.addNetOffice(1, p + 1, p + 2, p + 3, p + 4, p + 5, p + 6, p + 7, p + 8, p + 9, p + 10, p + 11,
                p + 12, p + 13, p + 14, p + 15));
        DataField d = dao.getNetOffice(1);
        assertEquals("1", d.getFieldValue("CategoryId"));
        for (int i = 1; i < NAMES.length; i++) {
            assertEquals(NAMES[i], p + i, d.getFieldValue(NAMES[i]));
        }
        p = "b";
        assertTrue(dao.modNetOffice(1, 2, p + 1, p + 2, p + 3, p + 4, p + 5, p + 6, p + 7, p + 8, p + 9, p + 10,
                p + 11, p + 12, p + 13, p + 14, p + 15));
        d = dao.getNetOffice(1);
        assertEquals("2", d.getFieldValue("CategoryId"));
        for (int i = 1; i < NAMES.length; i++) {
            assertEquals(NAMES[i], p + i, d.getFieldValue(NAMES[i]));
        }
        assertFalse("no such entry", dao.modNetOffice(99, 1, "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", ""));
        // After the delete, the lookup returns null rather than an empty row.
        dao.delNetOffice(1);
        assertNull(dao.getNetOffice(1));
    }

    @Test
    public void listAndCountByCategoryPagingAndBatchDelete() throws Exception {
        add(1, "T1", "u1");
        add(1, "T2", "u2");
        add(2, "V1", "u3");
        // Category 0 counts every row, and category 1 counts only its two.
        assertEquals(3, dao.getTotalCount(0));
        assertEquals(2, dao.getTotalCount(1));
        lists();
        // the same list on a database that is neither MySQL nor SQL Server
        OtherDb.as("generic", this::lists);
        // Ids are passed as strings. Deleting 1 and 3 leaves only row 2.
        dao.batDel(new String[] {"1", "3"});
        assertEquals(1, dao.getTotalCount(0));
        assertEquals(of("2"), col(dao.getNetOfficeList(0, 1, 10), "id"));
    }

    private void lists() {
        Collection all = dao.getNetOfficeList(0, 1, 10);
        // Rows come newest first, so ids 3, 2, 1, each carrying the title of its own category.
        assertEquals(of("3", "2", "1"), col(all, "id"));
        assertEquals(of("V1", "T2", "T1"), col(all, "Title"));
        assertEquals(of("u3", "u2", "u1"), col(all, "F_Url"));
        assertEquals(of("Visa", "Tax", "Tax"), col(all, "CategoryTitle"));
        assertEquals(of("2", "1"), col(dao.getNetOfficeList(1, 1, 10), "id"));
        // Page 2 of size 2 holds only the third-newest row, id 1.
        assertEquals(of("1"), col(dao.getNetOfficeList(0, 2, 2), "id"));
    }
}
