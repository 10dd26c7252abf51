/*
 * Indexes four articles into a temporary directory through ArticleIndex's scheduled tasks. Each
 * filter is then checked against both query classes, which must return the same ids: word scope,
 * category, user, hits, date range, sort order and paging. Further tests cover index updates and
 * deletes, the order in which index tasks run, and the HTML that getRelate renders. Indexing runs
 * in the background, so await polls the hit count of a word until it reaches the expected value.
 * Articles added by later tests contain no apple, so the four shared articles' results stay as
 * they are; Q holds one search's settings and the hit count of its last query.
 */
package tot.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.dao.jdbc.ArticleDaoImplJDBC;
import tot.global.Sysconfig;

/**
 * Full-text search (issue 4): articles go into a temporary index through the scheduled tasks of
 * ArticleIndex and are searched with SearchQuery (records from the database) and SearchQueryNoSql
 * (records built from the index); every search check runs against both.
 */
public class SearchTest {

    private static final ArticleDaoImplJDBC dao = DaoFactory.getArticleDAO();
    /**
     * Ids of the shared articles in insertion order; their times also rise in that order, which
     * the date and sort checks rely on.
     */
    private static int a1, a2, a3, a4;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.reset();
        // Set before any index task is scheduled, so the index is written to a fresh temporary
        // directory.
        System.setProperty("tot.IndexDir", TestDb.tempDir("index").getPath());
        // "apple" is in every body; 全文检索 and zebra are in the title of a1 and the body of a2
        a1 = add("全文检索入门 zebra", "apple 介绍倒排索引", 5, "alice", 10, "2024-01-10 08:00:00");
        a2 = add("数据库优化", "apple 结合全文检索与 zebra 数据库", 6, "bob", 11, "2024-02-10 08:00:00");
        a3 = add("缓存设计", "apple 缓存", 5, "bob", 50, "2024-03-10 08:00:00");
        a4 = add("网络编程", "apple 网络", 5, "alice", 0, "2024-04-10 08:00:00");
        // Each article is awaited before the next is scheduled: the apple count grows by one each
        // time, and id - a1 + 1 holds because add confirms each predicted id.
        for (int id : new int[] { a1, a2, a3, a4 }) {
            ArticleIndex.scheduleAddArticleTask(dao.getArticle(id));
            await("apple", id - a1 + 1);
        }
    }

    @AfterClass
    public static void tearDown() {
        // Removed so the setting does not carry into other test classes run in the same JVM.
        System.clearProperty("tot.IndexDir");
    }

    @Test
    public void findsWordsOfTitleBodyOrEither() throws Exception {
        for (boolean noSql : new boolean[] { false, true }) {
            for (String word : new String[] { "全文检索", "zebra" }) {
                // The scope constants restrict the search to title or to body, while Q's default
                // scope 3 finds both articles, whose order is not checked, hence sorted().
                assertEquals(ids(a1), new Q(word).scope(SearchQuery.SEARCH_ONLY_TITLE).run(noSql));
                assertEquals(ids(a2), new Q(word).scope(SearchQuery.SEARCH_ONLY_BODY).run(noSql));
                assertEquals(ids(a1, a2), sorted(new Q(word).run(noSql)));
            }
            DataField hit = (DataField) new Q("缓存").query(noSql, 0, 10).get(0);
            assertEquals("缓存设计", hit.getFieldValue("Title"));
            // SavePath is /html/<id>.htm because add builds it from the id it predicts.
            assertEquals("/html/" + a3 + ".htm", hit.getFieldValue("SavePath"));
        }
        // SearchQuery hands out the whole database record
        DataField rec = (DataField) new Q("缓存").query(false, 0, 10).get(0);
        assertEquals("apple 缓存", rec.getFieldValue("Content"));
    }

    @Test
    public void limitsToCategoryMemberAndMoreThanNHits() throws Exception {
        for (boolean noSql : new boolean[] { false, true }) {
            // Category 5 holds a1, a3 and a4, and category 0 sets no category limit; a2 and a3
            // share one user, and a3 is the only article in both sets.
            assertEquals(ids(a1, a3, a4), sorted(new Q("apple").cat(5).run(noSql)));
            assertEquals(ids(a1, a2, a3, a4), sorted(new Q("apple").cat(0).run(noSql)));
            assertEquals(ids(a2, a3), sorted(new Q("apple").user("bob").run(noSql)));
            assertEquals(ids(a3), new Q("apple").cat(5).user("bob").run(noSql));
            // strictly more than 10 hits: a1 with exactly 10 is left out
            assertEquals(ids(a2, a3), sorted(new Q("apple").hits(10).run(noSql)));
        }
    }

    @Test
    public void limitsToDateRangeWithInclusiveBounds() throws Exception {
        Timestamp feb10 = Timestamp.valueOf("2024-02-10 08:00:00");
        Timestamp mar10 = Timestamp.valueOf("2024-03-10 08:00:00");
        for (boolean noSql : new boolean[] { false, true }) {
            // from and to both take a2's own time, and a2 appears in both results, so both bounds
            // are inclusive.
            assertEquals(ids(a2, a3, a4), sorted(new Q("apple").from(feb10).run(noSql)));
            assertEquals(ids(a1, a2), sorted(new Q("apple").to(feb10).run(noSql)));
            assertEquals(ids(a2, a3), sorted(new Q("apple").from(feb10).to(mar10).run(noSql)));
            // date and hits filters together
            assertEquals(ids(a3), new Q("apple").from(feb10).hits(11).run(noSql));
        }
    }

    @Test
    public void sortsByTimeBothWaysAlsoWithFilters() throws Exception {
        Timestamp feb1 = Timestamp.valueOf("2024-02-01 00:00:00");
        for (boolean noSql : new boolean[] { false, true }) {
            // Times rise from a1 to a4, so descending starts at a4; no sorted() here, since the
            // order is what is checked.
            assertEquals(ids(a4, a3, a2, a1), new Q("apple").sort(SearchQuery.SEARCH_SORT_TIME_DESC).run(noSql));
            assertEquals(ids(a1, a2, a3, a4), new Q("apple").sort(SearchQuery.SEARCH_SORT_TIME_ASC).run(noSql));
            // More than 5 hits drops a4 with 0 and keeps a1 with 10, a2 with 11 and a3 with 50,
            // newest first.
            assertEquals(ids(a3, a2, a1), new Q("apple").hits(5).sort(SearchQuery.SEARCH_SORT_TIME_DESC).run(noSql));
            // The start lies between a1 and a2, so only a1 drops out; adding more than 5 hits also
            // drops a4, leaving a2 and a3 in ascending order.
            assertEquals(ids(a4, a3, a2), new Q("apple").from(feb1).sort(SearchQuery.SEARCH_SORT_TIME_DESC).run(noSql));
            assertEquals(ids(a2, a3), new Q("apple").from(feb1).hits(5).sort(SearchQuery.SEARCH_SORT_TIME_ASC).run(noSql));
        }
    }

    @Test
    public void pagesWithCountOfAllMatchesAndRefusesBadInput() throws Exception {
        for (boolean noSql : new boolean[] { false, true }) {
            Q q = new Q("apple").sort(SearchQuery.SEARCH_SORT_TIME_ASC);
            // In ascending time, offset 1 with 2 rows gives the second and third matches, while
            // hitCount counts every match, not the page.
            assertEquals(ids(a2, a3), ids(q.query(noSql, 1, 2)));
            assertEquals(4, q.hitCount);
            assertEquals(ids(a4), ids(q.query(noSql, 3, 2)));
            // An offset past the last match gives an empty page, and hitCount stays at 4.
            assertEquals(ids(), ids(q.query(noSql, 10, 2)));
            assertEquals(4, q.hitCount);

            // An empty search string gives no records and a hit count of 0, not an exception.
            Q empty = new Q("");
            assertEquals(ids(), ids(empty.query(noSql, 0, 10)));
            assertEquals(0, empty.hitCount);
            try {
                // Both classes must refuse a negative offset.
                q.query(noSql, -1, 10);
                fail("negative offset accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void editedArticleIsFoundByNewWordsOnlyAndDeletedOneIsGone() throws Exception {
        // kiwi and mango appear in no other article, so the counts awaited here belong to this
        // article alone.
        int id = add("kiwi 旧标题", "kiwi body", 7, "carol", 0, "2024-05-01 08:00:00");
        ArticleIndex.scheduleAddArticleTask(dao.getArticle(id));
        await("kiwi", 1);
        // Title and body are replaced by mango words, and SavePath keeps the /html/<id>.htm form
        // that add uses.
        assertTrue(dao.modArticle(id, "mango 新标题", "", "", "", "", 0, "mango body", 0, "", 0, 7, 0, 0, 0, 0, 0,
                0, 0, 1, "", "", "", "carol", "", 0, "/html/" + id + ".htm", null, 0, "", 0, "2024-05-02 08:00:00"));
        // The update must replace the indexed document rather than add another: the old words in
        // title and body stop matching in both classes.
        ArticleIndex.scheduleUpdateArticleTask(dao.getArticle(id));
        await("mango", 1);
        for (boolean noSql : new boolean[] { false, true }) {
            assertEquals(ids(id), new Q("mango").run(noSql));
            assertEquals(ids(id), new Q("新标题").run(noSql));
            assertEquals(ids(), new Q("kiwi").run(noSql));
            assertEquals(ids(), new Q("旧标题").run(noSql));
        }

        // The row goes right after the delete is scheduled; waiting for zero mango hits waits on
        // the index, after which both classes must return nothing.
        ArticleIndex.scheduleDeleteArticleTask(id);
        TestDb.exec("delete from t_article where id=" + id);
        await("mango", 0);
        for (boolean noSql : new boolean[] { false, true }) {
            assertEquals(ids(), new Q("mango").run(noSql));
        }
    }

    @Test
    public void indexTasksRunInTheOrderTheyWereScheduled() throws Exception {
        // Each article has one unique title word, so that word's hit count tells whether the
        // article is in the index.
        DataField y = dao.getArticle(add("guava", "x", 7, "dan", 0, "2024-06-01 08:00:00"));
        DataField m = dao.getArticle(add("melon", "x", 7, "dan", 0, "2024-06-01 08:00:00"));
        DataField x = dao.getArticle(add("papaya", "x", 7, "dan", 0, "2024-06-01 08:00:00"));
        DataField z = dao.getArticle(add("lemon", "x", 7, "dan", 0, "2024-06-01 08:00:00"));
        ArticleIndex.scheduleDeleteArticleTask(-1); // loads the task classes before the timed part
        Thread.sleep(100);
        // Holding the lock of addToIndex stands for a slow index write: the index thread waits in
        // the first task while the next ones queue up behind it.
        synchronized (ArticleIndex.class) {
            // The sleep gives the index thread time to take up this first task, so the next three
            // queue behind it instead of running before it.
            ArticleIndex.scheduleAddArticleTask(y);
            Thread.sleep(200);
            long now = System.currentTimeMillis();
            while (System.currentTimeMillis() == now) {
                // start at a fresh millisecond, so the three tasks are queued within the same one
            }
            ArticleIndex.scheduleAddArticleTask(m);
            ArticleIndex.scheduleAddArticleTask(x);
            // x is added and then deleted, so papaya stays in the index if these two tasks run the
            // other way round.
            ArticleIndex.scheduleDeleteArticleTask(Integer.parseInt(x.getFieldValue("id")));
        }
        Thread.sleep(20);
        // z is scheduled last, after the lock is released; waiting for lemon waits until the queue
        // has reached it before the earlier results are read.
        ArticleIndex.scheduleAddArticleTask(z);
        await("lemon", 1);
        // count searches through SearchQueryNoSql.
        assertEquals(1, count("guava"));
        assertEquals(1, count("melon"));
        assertEquals("papaya was deleted after it was added", 0, count("papaya"));
    }

    @Test
    public void getRelateListsRelatedArticlesNewestFirst() throws Exception {
        // zebra matches a1 and a2, the limit of 10 admits both, and true adds the date span.
        String html = dao.getRelate("zebra", 10, true);
        String site = Sysconfig.getSiteUrl() + Sysconfig.getContextPath();
        int li2 = html.indexOf("<a href=\"" + site + "/html/" + a2 + ".htm\" target=\"_blank\" title=\"数据库优化\">");
        int li1 = html.indexOf("<a href=\"" + site + "/html/" + a1 + ".htm\" target=\"_blank\" title=\"全文检索入门 zebra\">");
        assertTrue(html, li2 >= 0 && li1 > li2);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of <li> tags.
        assertEquals(html, 2, html.split("<li>", -1).length - 1);
        // the date shown is month-day of ModiTime
        assertTrue(html, html.contains("<span class=\"col_right\">02-10</span>"));
        assertTrue(html, html.contains("<span class=\"col_right\">01-10</span>"));

        // With limit 1 only a4, the newest apple article, is listed, and false leaves out the date
        // span.
        String one = dao.getRelate("apple", 1, false);
        assertEquals(one, 1, one.split("<li>", -1).length - 1);
        assertTrue(one, one.contains("网络编程") && !one.contains("col_right"));
        // An empty keyword renders as an empty string.
        assertEquals("", dao.getRelate("", 10, true));
    }

    // ---- helpers

    private static int add(String title, String content, int cat, String user, int hits, String time) {
        // getLastId gives the id the next insert gets, so it can go into SavePath before the row
        // exists; the assertion after the insert confirms the prediction.
        int id = dao.getLastId();
        assertTrue(dao.addArticle(title, "", "", "", "", 0, content, 0, "", 0, cat, 1, 0, 0, 0, 0, 0, 0, 1,
                "", "", "", user, "", hits, "/html/" + id + ".htm", Timestamp.valueOf(time), 0, ""));
        assertEquals(id, dao.getLastId() - 1);
        return id;
    }

    /**
     * Returns the total hit count of a SearchQueryNoSql search, which counts all matches and not
     * only the first 10.
     */
    private static int count(String text) throws IOException {
        Q q = new Q(text);
        q.query(true, 0, 10);
        return q.hitCount;
    }

    /** Waits (at most 10 s) for the background index tasks to give this many hits. */
    private static void await(String text, int expected) throws Exception {
        // Polls every 20 ms; an IOException while no index exists yet counts as -1, so the loop
        // keeps waiting, and after the deadline the last count is asserted to give a readable
        // failure.
        long end = System.currentTimeMillis() + 10000;
        int n = -1;
        while (System.currentTimeMillis() < end) {
            try {
                n = count(text);
            } catch (IOException noIndexYet) {
                n = -1;
            }
            if (n == expected) {
                return;
            }
            Thread.sleep(20);
        }
        assertEquals("hits of " + text, expected, n);
    }

    private static List<Integer> ids(int... ids) {
        List<Integer> list = new ArrayList<Integer>();
        for (int id : ids) {
            list.add(id);
        }
        return list;
    }

    /**
     * Reads each record's id field, whichever class built the record.
     */
    private static List<Integer> ids(List<?> records) {
        List<Integer> list = new ArrayList<Integer>();
        for (Object r : records) {
            list.add(Integer.valueOf(((DataField) r).getFieldValue("id")));
        }
        return list;
    }

    /**
     * Sorts in place, for checks that ignore the order in which the classes return results.
     */
    private static List<Integer> sorted(List<Integer> list) {
        Collections.sort(list);
        return list;
    }

    /** One search, run through either query class. */
    private static class Q {
        String text, user;
        /**
         * Scope 3 searches title and body, and -1 for category and hits sets no limit, as the
         * default runs in the tests find all four apple articles.
         */
        int scope = 3, cat = -1, hits = -1, sort = SearchQuery.SEARCH_SORT_DEFAULT;
        Timestamp from, to;
        /**
         * Stays -1 until a query has run.
         */
        int hitCount = -1;

        Q(String text) { this.text = text; }
        Q scope(int v) { scope = v; return this; }
        Q cat(int v) { cat = v; return this; }
        Q user(String v) { user = v; return this; }
        Q hits(int v) { hits = v; return this; }
        Q from(Timestamp v) { from = v; return this; }
        Q to(Timestamp v) { to = v; return this; }
        Q sort(int v) { sort = v; return this; }

        List<Integer> run(boolean noSql) throws IOException {
            return ids(query(noSql, 0, 10));
        }

        /**
         * Both branches set the same filters, only the sort setter is named differently; results
         * are copied into a new list, and hitCount is kept for the caller.
         */
        List<?> query(boolean noSql, int offset, int rows) throws IOException {
            if (noSql) {
                SearchQueryNoSql q = new SearchQueryNoSql();
                q.setSearchString(text);
                q.setScopeInArticle(scope);
                q.setCatalogId(cat);
                q.setUserName(user);
                q.setArticleHitsLimit(hits);
                q.setFromDate(from);
                q.setToDate(to);
                q.setSort(sort);
                q.searchDocuments(offset, rows);
                hitCount = q.getHitCount();
                return new ArrayList<Object>(q.getArticleResult());
            }
            SearchQuery q = new SearchQuery();
            q.setSearchString(text);
            q.setScopeInArticle(scope);
            q.setCatalogId(cat);
            q.setUserName(user);
            q.setArticleHitsLimit(hits);
            q.setFromDate(from);
            q.setToDate(to);
            q.setSortType(sort);
            q.searchDocuments(offset, rows);
            hitCount = q.getHitCount();
            return new ArrayList<Object>(q.getArticleResult());
        }
    }
}
