/*
 * Tests the download DAO on t_download, with two category titles seeded once and the table
 * truncated before each test so ids start at 1. It checks a full add, get and modify round trip,
 * the show view with the category title and time, hit counting, and the list and count filters on
 * category, recommend flag and keyword. It also checks hit ordering, batch recommend and delete,
 * and runs part of the list checks again under OtherDb as a generic database.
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

public class DownloadDaoTest {
    /**
     * A fixed time lets the test compare ModiTime as text.
     */
    private static final Timestamp T = Timestamp.valueOf("2024-04-01 08:00:00");
    private final DownloadDaoImplJDBC dao = DaoFactory.getDownloadDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
        TestDb.exec("insert into t_category(id,Title) values(1,'Soft'),(2,'Game')");
    }

    @Before
    public void clean() throws Exception {
        // Truncating resets ids, so the first add gets id 1 and getLastId starts at 1.
        TestDb.exec("truncate table t_download");
    }

    private boolean add(String title, int cat, int rec) {
        // Every download is added with the same values except title, category and recommend flag.
        // The 4 is read back as Stars.
        return dao.add(title, "v.png", cat, "short", "long", "zip", "en", 4, "http://x/f", T, "Ann", "2MB", rec);
    }

    /**
     * Reads Hits through get, so each call sees the stored value.
     */
    private int hits(int id) {
        return Integer.parseInt(dao.get(id).getFieldValue("Hits"));
    }

    @Test
    public void addGetShowModifyHitsDelete() throws Exception {
        assertEquals(1, dao.getLastId());
        assertTrue(add("Editor", 1, 0));
        assertEquals(2, dao.getLastId());
        DataField d = dao.get(1);
        assertEquals("Editor", d.getFieldValue("Title"));
        assertEquals("v.png", d.getFieldValue("ViewImg"));
        assertEquals("1", d.getFieldValue("CategoryId"));
        assertEquals("short", d.getFieldValue("Fdesc"));
        assertEquals("long", d.getFieldValue("Content"));
        assertEquals("zip", d.getFieldValue("Vtype"));
        assertEquals("en", d.getFieldValue("SoftLan"));
        assertEquals("4", d.getFieldValue("Stars"));
        assertEquals("http://x/f", d.getFieldValue("Vurl"));
        assertEquals("Ann", d.getFieldValue("Author"));
        assertEquals("2MB", d.getFieldValue("FileLen"));
        assertEquals("0", d.getFieldValue("IsRecommend"));
        // The show view gives the category title under CategoryId and the time under ModiTime.
        DataField s = dao.getShow(1);
        assertEquals("Soft", s.getFieldValue("CategoryId"));
        assertEquals("Editor", s.getFieldValue("Title"));
        assertTrue(s.getFieldValue("ModiTime").startsWith("2024-04-01 08:00:00"));

        // The check is relative to the stored value, so it holds whatever Hits started at.
        int h = hits(1);
        dao.upHits(1);
        assertEquals(h + 1, hits(1));

        assertTrue(dao.mod(1, "Editor 2", "w.png", 2, "s2", "l2", "exe", "cn", 5, "http://y", T, "Bob", "3MB", 1));
        d = dao.get(1);
        assertEquals("Editor 2", d.getFieldValue("Title"));
        assertEquals("2", d.getFieldValue("CategoryId"));
        assertEquals("exe", d.getFieldValue("Vtype"));
        assertEquals("5", d.getFieldValue("Stars"));
        assertEquals("3MB", d.getFieldValue("FileLen"));
        assertEquals("1", d.getFieldValue("IsRecommend"));
        assertEquals("Game", dao.getShow(1).getFieldValue("CategoryId"));
        assertFalse("no such download", dao.mod(99, "t", "", 1, "", "", "", "", 0, "", T, "", "", 0));

        dao.del(1);
        assertNull(dao.get(1));
    }

    @Test
    public void listAndCountFiltersOrderAndBatchFlags() throws Exception {
        add("Editor Pro", 1, 0);
        add("Paint it's", 1, 1);
        add("Racing", 2, 0);
        // The count and list filters take category, then recommend flag, then keyword. 0 and null
        // leave a filter off.
        assertEquals(3, dao.getTotalCount(0, 0, null));
        Collection all = dao.getList_Limit(0, 0, null, 0, 1, 10);
        // Rows come newest id first, with the joined category title under CategoryTitle.
        assertEquals(of("3", "2", "1"), col(all, "id"));
        assertEquals(of("Game", "Soft", "Soft"), col(all, "CategoryTitle"));
        // With a size of 2, page 2 holds only the oldest row.
        assertEquals(of("1"), col(dao.getList_Limit(0, 0, null, 0, 2, 2), "id"));
        assertEquals(2, dao.getTotalCount(1, 0, null));
        assertEquals(of("2", "1"), col(dao.getList_Limit(1, 0, null, 0, 1, 10), "id"));
        assertEquals(1, dao.getTotalCount(0, 1, null));
        assertEquals(of("2"), col(dao.getList_Limit(0, 1, null, 0, 1, 10), "id"));
        // The keyword contains a quote and matches only Paint it's.
        assertEquals(1, dao.getTotalCount(0, 0, "it's"));
        assertEquals(of("2"), col(dao.getList_Limit(0, 0, "it's", 0, 1, 10), "id"));
        // a database that is neither MySQL nor SQL Server gets the same filtered page
        OtherDb.as("generic", () -> {
            assertEquals(of("Game", "Soft"), col(dao.getList_Limit(0, 0, null, 0, 1, 2), "CategoryTitle"));
            // Category 1, recommended, with the quoted keyword: all three filters together leave
            // only id 2.
            assertEquals(of("2"), col(dao.getList_Limit(1, 1, "it's", 0, 1, 10), "id"));
        });

        dao.upHits(1);
        dao.upHits(1);
        // All rows start with the same hits, so two upHits calls on id 1 put it first when the
        // hits ordering (mode 1) is used.
        assertEquals("1", col(dao.getList_Limit(0, 0, null, 1, 1, 10), "id").get(0));
        OtherDb.as("generic", () -> assertEquals("1", col(dao.getList_Limit(0, 0, null, 1, 1, 10), "id").get(0)));

        dao.batRecommend(new String[] {"1", "3"}, 1);
        // Download 2 was already recommended, so recommending 1 and 3 makes all three count.
        assertEquals(3, dao.getTotalCount(0, 1, null));
        dao.batDel(new String[] {"1", "2"});
        assertEquals(of("3"), col(dao.getList_Limit(0, 0, null, 0, 1, 10), "id"));
    }
}
