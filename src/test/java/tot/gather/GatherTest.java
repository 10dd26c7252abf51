/*
 * Checks that GatherThread fetches a page from a local HTTP server and cuts title, content, author
 * and source out between a gather task's begin and end markers. It stores one article with the
 * task's parent, category and template, and records the url in t_gatherhis. The server runs for
 * the whole class and serves its page in GBK, the encoding the task names. Articles and history
 * are cleared before each test. Gathering the same url a second time, or a page that fails to
 * load, stores nothing.
 */
package tot.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.dao.jdbc.GatherDaoImplJdbc;
import tot.util.DateUtil;

/**
 * Gathering (issue 5): GatherThread fetches a page served here, cuts the fields out with the
 * task's markers and stores one article, recording the url.
 */
public class GatherTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String LONG_TEXT = "长文".repeat(150);
    private static final String CONTENT = "<p>第一段 <b>粗体</b>&nbsp;文字</p><script>var x = '<i>';</script>"
            + "<div>" + LONG_TEXT + "</div>";
    private static final String PAGE = "<html><head><title>站点</title></head><body>"
            + "<h1 id=\"t\">采集的标题 Gather</h1>"
            + "<span class=\"a\">作者：<em>张三</em></span><span class=\"f\">来源：<em>新华网</em></span>"
            + "<div id=\"c\">" + CONTENT + "</div><!--end--></body></html>";

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.reset();
        // Port 0 lets the system choose a free port; base is built below from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every other path gets a 404 whose body still holds the title's begin marker, so a
            // gatherer that ignored the status would store a Not Found article.
            boolean found = ex.getRequestURI().getPath().startsWith("/news/");
            // The body is encoded as GBK and the header names that charset, so the Chinese text
            // matches only when the page is decoded as GBK.
            byte[] body = (found ? PAGE : "<h1 id=\"t\">Not Found</h1>").getBytes(GBK);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
            ex.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
    }

    @Before
    public void clean() throws Exception {
        TestDb.exec("delete from t_article");
        TestDb.exec("delete from t_gatherhis");
    }

    @Test
    public void gathersOneArticleByTheMarkersAndNeverTheSameUrlTwice() throws Exception {
        String url = base + "/news/1.html";
        DataField task = task("GBK");
        new GatherThread(url, task).run();

        assertEquals(1, articles());
        // getLastId gives the id the next insert will get, so minus one is the article just
        // stored.
        DataField a = DaoFactory.getArticleDAO().getArticle(DaoFactory.getArticleDAO().getLastId() - 1);
        assertEquals("采集的标题 Gather", a.getFieldValue("Title"));
        // The content end marker includes the end comment, so the div closing inside CONTENT does
        // not cut the content short, and the whole HTML is kept.
        assertEquals(CONTENT, a.getFieldValue("Content"));
        assertEquals("张三", a.getFieldValue("Author"));
        assertEquals("新华网", a.getFieldValue("SourceFrom"));
        assertEquals("3", a.getFieldValue("ParentId"));
        assertEquals("4", a.getFieldValue("CategoryId"));
        assertEquals("9", a.getFieldValue("TemplateId"));
        // summary: the text of the content without HTML (nor script), cut to 250 characters
        String summary = a.getFieldValue("Summary");
        // The stripped text, with the non-breaking space turned into a plain space, is 9
        // characters followed by the 300 of LONG_TEXT, 309 in all, and only the first 250 are
        // kept.
        assertEquals(("第一段 粗体 文字" + LONG_TEXT).substring(0, 250), summary);
        String savePath = a.getFieldValue("SavePath");
        assertTrue(savePath, savePath.matches("/html/" + DateUtil.getStringDateShort() + "/\\d{6,12}\\.htm"));
        assertTrue(DaoFactory.getGatherHisDAO().isGathered(url));
        assertFalse(DaoFactory.getGatherHisDAO().isGathered(base + "/news/2.html"));

        // A second run on the same url adds neither an article nor a second history row.
        new GatherThread(url, task).run();
        assertEquals(1, articles());
        assertEquals(1, count("select count(*) from t_gatherhis"));
    }

    @Test
    public void pageThatCannotBeFetchedStoresNothingAndIsTriedAgain() throws Exception {
        String url = base + "/missing.html";
        new GatherThread(url, task("GBK")).run();
        assertEquals("article stored from a page that answered 404", 0, articles());
        assertFalse("url of a failed page marked as gathered", DaoFactory.getGatherHisDAO().isGathered(url));
    }

    private static DataField task(String encode) {
        GatherDaoImplJdbc dao = DaoFactory.getGatherDAO();
        // Besides name, list url and encoding, the numbers 3, 4 and 9 are stored, and they come
        // back as ParentId, CategoryId and TemplateId.
        assertTrue(dao.addGather("新闻采集", base + "/list.html", encode, 3, 4, 9));
        // getLastId gives the next id here too, so minus one is the task just added.
        int id = dao.getLastId() - 1;
        // Markers go in begin and end pairs: title, content, author, source.
        assertTrue(dao.modGather3(id, "<h1 id=\"t\">", "</h1>", "<div id=\"c\">", "</div><!--end-->",
                "作者：<em>", "</em>", "来源：<em>", "</em>"));
        return dao.getGather(id);
    }

    private static int articles() {
        return count("select count(*) from t_article");
    }

    private static int count(String sql) {
        return DaoFactory.getArticleDAO().getDataCount(sql);
    }
}
