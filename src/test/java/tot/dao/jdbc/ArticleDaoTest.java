/*
 * Runs the article DAO through adding, reading, modifying, batch flag changes, the recycle bin,
 * category moves, deletes that remove saved page files, filtered counts and paged lists.
 * Categories 10 and 11 are seeded once, with 11 a child of 10. Each test starts from an empty
 * article table. The helpers hide addArticle's long positional argument list, so a test only
 * varies title, category, checked state, recommend, special, slide, out-link, hits, save path and
 * time. Some list and id queries are repeated under OtherDb to cover other database kinds.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.OtherDb;
import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class ArticleDaoTest {

    private static ArticleDaoImplJDBC dao;
    /**
     * Captured once when the class loads, so every article added with NOW carries the same
     * timestamp.
     */
    private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDb.reset();
        TestDb.exec("insert into t_category(id,Title,ParentId,SavePath) values(10,'News',0,'/news'),(11,'Sport',10,'/news/sport')");
        dao = DaoFactory.getArticleDAO();
    }

    @Before
    public void clear() throws Exception {
        // Empties t_article before each test while keeping the seeded categories.
        TestDb.exec("delete from t_article");
    }

    /**
     * Puts the chosen values into their positions in addArticle and fills the other positions with
     * fixed values. The out-link URL is set only when outLink is 1. Content and summary are built
     * from the title so tests can check them later.
     */
    private static boolean insert(String title, int cat, int checked, int rec, int special, int slide,
            int outLink, int hits, String path, Timestamp time) {
        return dao.addArticle(title, "sub", "", "kw", "", 0, "body " + title, outLink,
                outLink == 1 ? "http://out/" : "", 0, cat, 1, special, 0, 0, 0, rec, 0, checked,
                "author", "src", "ed", "user", "", hits, path, time, slide, "sum " + title);
    }

    /** Adds an article and returns its id. */
    private static int add(String title, int cat, int checked, int rec, int special, int slide,
            int outLink, int hits, String path, Timestamp time) {
        assertTrue(insert(title, cat, checked, rec, special, slide, outLink, hits, path, time));
        // Treats getLastId as the id the next insert will get, so the row just added has that
        // value minus one.
        return dao.getLastId() - 1;
    }

    private static int add(String title, int cat, int checked) {
        // Gives an article with no recommend, special, slide or out-link flag, zero hits, a save
        // path built from the title, and the time NOW.
        return add(title, cat, checked, 0, 0, 0, 0, 0, "/html/" + title + ".htm", NOW);
    }

    private static String field(int id, String name) {
        // Rereads the article on every call, so the assertion sees the row as it is after the
        // batch operations.
        return dao.getArticle(id).getFieldValue(name);
    }

    /**
     * Keeps the DAO's row order, because the list assertions compare the titles in that order.
     */
    private static List<String> titles(Collection rows) {
        List<String> list = new ArrayList<String>();
        for (Object o : rows) {
            list.add(((DataField) o).getFieldValue("Title"));
        }
        return list;
    }

    @Test
    public void addGetModifyAndHits() {
        int id = add("first", 10, 0, 0, 0, 0, 0, 7, "/html/first.htm", NOW);
        DataField a = dao.getArticle(id);
        assertEquals("first", a.getFieldValue("Title"));
        assertEquals("body first", a.getFieldValue("Content"));
        assertEquals("10", a.getFieldValue("CategoryId"));
        assertEquals("0", a.getFieldValue("Checked"));
        assertEquals("/html/first.htm", a.getFieldValue("SavePath"));
        assertEquals("sum first", a.getFieldValue("Summary"));
        assertFalse("ModDate is set on add", a.getFieldValue("ModDate").isEmpty());
        assertEquals(7, dao.getHits(id));
        // An unknown id reads as 0 hits, while getArticle returns null for that same id.
        assertEquals(0, dao.getHits(id + 100));
        assertNull(dao.getArticle(id + 100));

        // The two trailing arguments are the sort id (42) and the modification date as text, as
        // the assertions below read them back.
        assertTrue(dao.modArticle(id, "changed", "sub2", "red", "kw2", "", 0, "new body", 0, "", 0, 11,
                1, 0, 0, 0, 0, 1, 0, 1, "a2", "s2", "e2", "u2", "", 9, "/html/c.htm", NOW, 1, "sum2",
                42, "2020-01-02 03:04:05"));
        a = dao.getArticle(id);
        assertEquals("changed", a.getFieldValue("Title"));
        assertEquals("new body", a.getFieldValue("Content"));
        assertEquals("11", a.getFieldValue("CategoryId"));
        assertEquals("1", a.getFieldValue("Checked"));
        assertEquals("1", a.getFieldValue("Recommend"));
        assertEquals("1", a.getFieldValue("IsSlide"));
        assertEquals("42", a.getFieldValue("SortId"));
        // startsWith allows the database to render fractional seconds after the given date.
        assertTrue(a.getFieldValue("ModDate").startsWith("2020-01-02 03:04:05"));
        assertEquals(9, dao.getHits(id));
        assertFalse("no row with this id", dao.modArticle(id + 100, "x", "", "", "", "", 0, "", 0, "", 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "", "", 0, "", NOW, 0, "", 0, "2020-01-01"));
    }

    @Test
    public void addAndModifyReportFailureOfTheStatement() {
        String tooLong = new String(new char[300]).replace('\0', 'x'); // Title is VARCHAR(255)
        int id = add("keep", 10, 0);
        // Both the insert and the update must return false rather than throw. The count of one and
        // the unchanged title show that neither statement left data behind.
        boolean added = insert(tooLong, 10, 0, 0, 0, 0, 0, 0, "/a.htm", NOW);
        boolean modified = dao.modArticle(id, tooLong, "", "", "", "", 0, "", 0, "", 0, 10, 0, 0, 0, 0,
                0, 0, 0, 0, "", "", "", "", "", 0, "", NOW, 0, "", 0, "2020-01-01");
        assertEquals(1, dao.getTotalCount(0));
        assertEquals("keep", field(id, "Title"));
        // Joining the two results into one string lets a single failure report both of them.
        assertEquals("statements rejected by the database: add, modify", "false,false", added + "," + modified);
    }

    @Test
    public void checkRecommendRecycleAndResume() throws Exception {
        // a and b start unchecked and c starts checked, so each batch call below changes exactly
        // the ids it is given.
        int a = add("a", 10, 0), b = add("b", 10, 0), c = add("c", 10, 1);
        dao.batCheck(new String[] { "" + a, "" + b });
        assertEquals("1", field(a, "Checked"));
        assertEquals("1", field(b, "Checked"));
        dao.batUncheck(new String[] { "" + b });
        assertEquals("0", field(b, "Checked"));
        assertEquals("1", field(a, "Checked"));

        dao.batRecommend(new String[] { "" + a, "" + c });
        assertEquals("1", field(a, "Recommend"));
        assertEquals("0", field(b, "Recommend"));
        dao.batUnrecommend(new String[] { "" + c });
        assertEquals("0", field(c, "Recommend"));
        assertEquals("1", field(a, "Recommend"));

        dao.sendToRecycle(new String[] { "" + a });
        assertTrue(dao.moveToRecycle(b));
        dao.batDelete(new String[] { "" + c });
        // sendToRecycle, moveToRecycle and batDelete all keep the row in the table, and all three
        // rows count towards getTotalCount_delete.
        assertEquals(3, dao.getTotalCount_delete(0));
        // resumes sets Checked back to 1 for a and b. c keeps Checked 2, so it is the only
        // recycled row left in category 10.
        dao.resumes(new String[] { "" + a, "" + b });
        assertEquals("1", field(a, "Checked"));
        assertEquals("1", field(b, "Checked"));
        assertEquals("2", field(c, "Checked"));
        assertEquals(1, dao.getTotalCount_delete(10));
    }

    @Test
    public void moveToAnotherCategorySetsItsParent() {
        int a = add("a", 10, 1), b = add("b", 10, 1), c = add("c", 10, 1);
        // Moving a and b to category 11 also copies that category's ParentId (10) into the
        // articles. c is not in the id list, so it is left alone.
        dao.removeArticle(new String[] { "" + a, "" + b }, 11);
        assertEquals("11", field(a, "CategoryId"));
        assertEquals("11", field(b, "CategoryId"));
        assertEquals("10", field(c, "CategoryId"));
        assertEquals("parent of category 11", "10", field(a, "ParentId"));
        assertEquals("10", field(b, "ParentId"));
    }

    @Test
    public void deleteRemovesRowAndSavedPageButNotForOutLinks() throws Exception {
        File dir = TestDb.tempDir("articles");
        File page = new File(dir, "html" + File.separator + "p.htm");
        page.getParentFile().mkdirs();
        assertTrue(page.createNewFile());
        File other = new File(dir, "html" + File.separator + "o.htm");
        assertTrue(other.createNewFile());
        // The trailing separator makes base the root directory that each SavePath such as
        // /html/p.htm is resolved under.
        String base = dir.getAbsolutePath() + File.separator;

        int id = add("p", 10, 1, 0, 0, 0, 0, 0, "/html/p.htm", NOW);
        assertTrue(dao.delArticle(id, base));
        assertNull(dao.getArticle(id));
        assertFalse("saved page deleted", page.exists());

        // Passing outLink 1 marks this article as an out-link. Deleting it removes the row, and
        // the assertion below shows the file at its path survives.
        int out = add("o", 10, 1, 0, 0, 0, 1, 0, "/html/o.htm", NOW);
        assertTrue(dao.delArticle(out, base));
        assertNull(dao.getArticle(out));
        assertTrue("an out-link article has no page of its own", other.exists());

        int missing = add("m", 10, 1, 0, 0, 0, 0, 0, "/html/missing.htm", NOW);
        assertTrue("a missing file does not stop the delete", dao.delArticle(missing, base));
        assertNull(dao.getArticle(missing));
    }

    @Test
    public void countsWithFilters() {
        // Ten days ago, which places b outside the five-day window checked below.
        Timestamp old = new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        // Traced rows. a: category 10, checked, recommended, special 3, slide. b: category 10,
        // unchecked, recommended, old. c: category 11, checked, special 3, out-link. d: category
        // 11, recycled (Checked 2), slide.
        add("a", 10, 1, 1, 3, 1, 0, 0, "/a.htm", NOW);
        add("b", 10, 0, 1, 0, 0, 0, 0, "/b.htm", old);
        add("c", 11, 1, 0, 3, 0, 1, 0, "/c.htm", NOW);
        add("d", 11, 2, 0, 0, 1, 0, 0, "/d.htm", NOW);
        // Category 0 means any category, and the plain total includes the recycled d.
        assertEquals(4, dao.getTotalCount(0));
        assertEquals(2, dao.getTotalCount(10));
        // Only a and c have Checked 1. b alone is unchecked, and category 11 has no unchecked row.
        assertEquals(2, dao.getCheckedTotalCount(0));
        assertEquals(1, dao.getCheckedTotalCount(11));
        assertEquals(1, dao.getNoCheckedTotalCount(0));
        assertEquals(0, dao.getNoCheckedTotalCount(11));
        assertEquals(2, dao.getTotalCount_Special(3));
        // The slide count includes the recycled d: a and d over all categories, and only d in
        // category 11.
        assertEquals(2, dao.getTotalCount_Slide(0));
        assertEquals(1, dao.getTotalCount_Slide(11));
        assertEquals(1, dao.getTotalCount_delete(0));
        // Category 10 holds only a and b, so the first call matches both. The third call matches a
        // and c, the two rows with special 3 across both categories.
        assertEquals(2, dao.getTotalCount(10, 0, 0, 0, 0, 0, 0, 0, 1));
        assertEquals(1, dao.getTotalCount(10, 3, 1, 1, 0, 0, 0, 0, 1));
        assertEquals(2, dao.getTotalCount(0, 3, 0, 0, 0, 0, 0, 0, 0));
        // With 0 days, only the out-link c is dropped (a, b and d remain). With 5 days, b also
        // falls out by age, leaving a and d.
        assertEquals("out-links excluded", 3, dao.getTotalCount_Date(0));
        assertEquals("older than 5 days excluded", 2, dao.getTotalCount_Date(5));
    }

    @Test
    public void pagedLists() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // n1, n3 and n5 are recommended (i % 2 is 1). Hits run from 10 to 50, so the hits
            // ranking follows n5 down to n1.
            add("n" + i, 10, 1, i % 2, 0, 0, 0, i * 10, "/n" + i + ".htm", NOW);
        }
        // These three rows are distractors: an unchecked article in category 10, a recycled one in
        // 11, and an out-link in 11 with the highest hits.
        add("u", 10, 0);
        add("d", 11, 2);
        add("o", 11, 1, 0, 0, 0, 1, 999, "/o.htm", NOW);

        // checked articles of a category, newest first
        assertEquals(List.of("n5", "n4"), titles(dao.getArticleList_Limit(10, 1, 2)));
        assertEquals(List.of("n3", "n2"), titles(dao.getArticleList_Limit(10, 2, 2)));
        assertEquals(List.of("n1"), titles(dao.getArticleList_Limit(10, 3, 2)));

        // attribute filter (recommended and checked) with a second page
        assertEquals(List.of("n5", "n3"), titles(dao.getArticleList_Limit(10, 0, 0, 1, 0, 0, 0, 0, 1, 1, 2)));
        assertEquals(List.of("n1"), titles(dao.getArticleList_Limit(10, 0, 0, 1, 0, 0, 0, 0, 1, 2, 2)));

        // The delete list with category 0 returns only the recycled d.
        assertEquals(List.of("d"), titles(dao.getArticleDeleteList_Limit(0, 1, 10)));
        // Traced: mode 2 within category 10 returns only the unchecked u. Mode 1 returns the six
        // checked rows, n1 to n5 and o. Mode 0 returns seven of the eight rows.
        assertEquals(List.of("u"), titles(dao.getArticleAuditingList_Limit(2, 10, 1, 10)));
        assertEquals(6, dao.getArticleAuditingList_Limit(1, 0, 1, 10).size());
        assertEquals(7, dao.getArticleAuditingList_Limit(0, 0, 1, 10).size());

        // hits ranking and index leave out-links aside
        assertEquals(List.of("n5", "n4"), titles(dao.getArticleHits_Limit(0, 1, 2)));
        assertEquals(List.of("n3", "n2"), titles(dao.getArticleHits_Limit(0, 2, 2)));
        // The index of category 11 lists the recycled d but not the out-link o. Over all
        // categories it returns seven of the eight rows.
        assertEquals(List.of("d"), titles(dao.getArticleIndex_Limit(11, 1, 10)));
        assertEquals(7, dao.getArticleIndex_Limit(0, 1, 10).size());

        // the page builders read the list's date under ModiTime
        DataField first = (DataField) dao.getArticleList_Limit(10, 1, 2).iterator().next();
        assertEquals("n5", first.getFieldValue("Title"));
        assertFalse(first.getFieldValue("ModiTime").isEmpty());

        // on other databases too, and the next id; Oracle cuts the rows after the ordering
        int next = dao.getLastId();
        OtherDb.as("generic", () -> {
            assertFalse(((DataField) dao.getArticleList_Limit(10, 1, 2).iterator().next()).getFieldValue("ModiTime").isEmpty());
            assertEquals(next, dao.getLastId());
        });
        OtherDb.as("oracle", () -> {
            assertEquals(next, dao.getLastId());
            String div = dao.getArticlesDiv(10, 1, "Hits", 20, "", 0, 0, 0, "");
            assertTrue(div, div.contains("n5") && !div.contains("n1"));
        });
    }

    @Test
    public void slideAndSpecialLists() throws Exception {
        add("s1", 10, 1, 0, 4, 1, 0, 0, "/s1.htm", NOW);
        int child = add("s2", 11, 1, 0, 4, 1, 0, 0, "/s2.htm", NOW);
        add("s3", 11, 0, 0, 4, 1, 0, 0, "/s3.htm", NOW);
        // Setting s2's ParentId to 10 lets the category-10 slide list reach it through its parent.
        // s3 is unchecked and stays out of both slide lists.
        TestDb.exec("update t_article set ParentId=10 where id=" + child);
        assertEquals(List.of("s2", "s1"), titles(dao.getSlideArticleList_Limit(10, 1, 10)));
        assertEquals(List.of("s2"), titles(dao.getSlideArticleList_Limit(11, 1, 10)));
        // With a page size of one, page 2 of special 4 is s1 and page 1 is s2. This matches the
        // s2-then-s1 order seen in the slide list.
        assertEquals(List.of("s1"), titles(dao.getArticleListBySpecial_Limit(4, 2, 1)));
        assertEquals(List.of("s2"), titles(dao.getArticleSpecialList_Limit(4, 1, 1)));
    }
}
