/*
 * Tests the gather DAO on t_gather. The table is emptied before each test. A row is created from
 * title, URL, encoding and three numbers, and then filled in by three modify methods. Each of
 * those methods writes its own group of columns: basic settings, list-page parsing and page range,
 * and the title, content, author and source markers. Get, count, paging and delete are checked on
 * the same rows.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class GatherDaoTest {

    private static GatherDaoImplJdbc dao;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDb.reset();
        dao = DaoFactory.getGatherDAO();
    }

    @Before
    public void clear() throws Exception {
        TestDb.exec("delete from t_gather");
    }

    /**
     * Returns the new id as getLastId minus one. The 2 among the numbers is read back as
     * CategoryId.
     */
    private static int add(String title) {
        assertTrue(dao.addGather(title, "http://src/" + title, "utf-8", 1, 2, 3));
        return dao.getLastId() - 1;
    }

    @Test
    public void addModifyAndGet() {
        assertEquals("empty table", 1, dao.getLastId());
        int id = add("news");
        DataField g = dao.getGather(id);
        assertEquals("news", g.getFieldValue("Title"));
        assertEquals("http://src/news", g.getFieldValue("Url"));
        assertEquals("utf-8", g.getFieldValue("Encode"));
        assertEquals("2", g.getFieldValue("CategoryId"));
        // Columns that addGather does not set read back as an empty string or 0.
        assertEquals("", g.getFieldValue("ListLabelStart"));
        assertEquals("0", g.getFieldValue("PageEnd"));

        // Only the three calls together cover every column in the expected list below.
        assertTrue(dao.modGather1(id, "sport", "http://s/", "gbk", 4, 5, 6));
        assertTrue(dao.modGather2(id, "<ul>", "</ul>", 1, "a", "b", "x|y", "<!--p-->", 2, 9));
        assertTrue(dao.modGather3(id, "<h1>", "</h1>", "<div>", "</div>", "by:", ";", "from:", "."));
        g = dao.getGather(id);
        // The array holds pairs of column name and expected value. The loop steps by two and uses
        // the column name as the failure message.
        String[] expect = { "Title", "sport", "Url", "http://s/", "Encode", "gbk", "ParentId", "4",
                "CategoryId", "5", "TemplateId", "6", "ListLabelStart", "<ul>", "ListLabelEnd", "</ul>",
                "ReplaceUrl", "1", "UrlFrom", "a", "UrlTo", "b", "ReplaceStr", "x|y", "PageSplitSet",
                "<!--p-->", "PageStart", "2", "PageEnd", "9", "TitleStart", "<h1>", "TitleEnd", "</h1>",
                "ContentStart", "<div>", "ContentEnd", "</div>", "AuthorStart", "by:", "AuthorEnd", ";",
                "FromStart", "from:", "FromEnd", "." };
        for (int i = 0; i < expect.length; i += 2) {
            assertEquals(expect[i], expect[i + 1], g.getFieldValue(expect[i]));
        }

        // Each modify method returns false when no row has the id, and get returns null for it.
        assertFalse("no row with this id", dao.modGather1(id + 100, "x", "", "", 0, 0, 0));
        assertFalse(dao.modGather2(id + 100, "", "", 0, "", "", "", "", 0, 0));
        assertFalse(dao.modGather3(id + 100, "", "", "", "", "", "", "", ""));
        assertNull(dao.getGather(id + 100));
        String tooLong = new String(new char[300]).replace('\0', 'x'); // Title is VARCHAR(255)
        assertFalse("insert rejected by the database", dao.addGather(tooLong, "", "", 0, 0, 0));
        // The count of one shows the rejected insert added no row.
        assertEquals(1, dao.getTotalCount());
    }

    @Test
    public void countPagedListAndDelete() throws Exception {
        // Ids are kept as strings so they compare directly with the id column that the list rows
        // return.
        Set<String> all = new HashSet<String>();
        for (String t : new String[] { "a", "b", "c" }) {
            all.add("" + add(t));
        }
        assertEquals(3, dao.getTotalCount());
        Set<String> seen = new HashSet<String>();
        assertEquals(2, dao.getGatherList_Limit(1, 2).size());
        assertEquals(1, dao.getGatherList_Limit(2, 2).size());
        // Walking both pages of size two collects every id. Equality with the inserted set shows
        // no row is lost across the pages.
        for (int page = 1; page <= 2; page++) {
            for (Object o : dao.getGatherList_Limit(page, 2)) {
                DataField df = (DataField) o;
                assertFalse(df.getFieldValue("Title").isEmpty());
                assertTrue(df.getFieldValue("Url").startsWith("http://src/"));
                seen.add(df.getFieldValue("id"));
            }
        }
        assertEquals("pages cover every row once", all, seen);

        // Deletes an arbitrary one of the three. With two rows left, page 2 of size two is empty.
        int id = Integer.parseInt(all.iterator().next());
        assertTrue(dao.delGather(id));
        assertNull(dao.getGather(id));
        assertEquals(2, dao.getTotalCount());
        assertTrue(dao.getGatherList_Limit(2, 2).isEmpty());
    }
}
