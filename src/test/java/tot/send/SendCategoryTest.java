/*
 * Checks SendCategory's category page builders against one database set up for the whole class.
 * Category 10 holds five published articles and one unpublished one, category 11 holds none, and
 * the template uses the category name, article list and pager placeholders. Each builder writes
 * index_N.htm files into a temporary directory. Tests cap the number of pages through
 * tot.PageSendMaxNum and switch on posting of written pages through the tot.Distribute properties,
 * which clear() removes after each test. Two builders are expected to throw BadInputException
 * without writing anything.
 */
package tot.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tot.TestDb;
import tot.dao.DaoFactory;
import tot.exception.BadInputException;

public class SendCategoryTest {

	/**
	 * What the last written page shows where the pager would be: a link back to page 1 and a MORE
	 * link to the dynamic list of category 10.
	 */
	private static final String MORE = "[<a href=\"index_1.htm\">&lt;&lt;</a>]&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"/list_more.jsp?CatalogId=10\">MORE=></a>";
	private static String template;
	private final SendCategory send = new SendCategory();

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.reset();
		TestDb.exec("insert into t_category(id,Title,ParentId,SavePath,IsChannel) values(10,'Listing',0,'/list',0),(11,'Nothing',0,'/none',0)");
		for (int i = 1; i <= 5; i++) {
			article("A" + i, 1);
		}
		article("Draft", 0);
		template = new File(TestDb.tempDir("tpl"), "list.htm").getPath();
		Files.write(new File(template).toPath(), "<title>$CategoryName$</title>\n<dl>$ArticleList$</dl>\n<p>$ShowPage$</p>".getBytes(StandardCharsets.UTF_8));
	}

	private static void article(String title, int checked) {
		// The title without its first letter names image, page and summary, so A5 gives
		// /img/5.jpg, /list/5.htm and S 5; checked 0 keeps Draft off every page.
		String n = title.substring(1);
		DaoFactory.getArticleDAO().addArticle(title, "", "", "", "", 0, "body", 0, "", 0, 10, 0, 0, 0, 0, 0, 0, 0,
				checked, "", "", "", "", "/img/" + n + ".jpg", 0, "/list/" + n + ".htm",
				Timestamp.valueOf("2024-03-05 10:00:00"), 0, "S " + n);
	}

	@After
	public void clear() {
		// Removed after each test, so a page cap or distribution setting does not reach the next
		// one.
		for (String name : new String[] { "PageSendMaxNum", "DistributeActive", "DistributeIp", "DistributeKey" }) {
			System.clearProperty("tot." + name);
		}
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Five articles, two a page, at most two pages: newest first, pager on 1, MORE on 2, no page 3. */
	private static String[] twoPages(File dir) throws Exception {
		String p1 = read(dir, "index_1.htm");
		String p2 = read(dir, "index_2.htm");
		assertFalse(new File(dir, "index_3.htm").exists());
		assertTrue(p1.startsWith("<title>Listing</title>"));
		assertTrue(p1.contains("<p>[Previous]&nbsp;&nbsp;&nbsp;[<a href='index_2.htm'>Next</a>]&nbsp;&nbsp;&nbsp;&nbsp;Total:5&nbsp;1/2&nbsp;&nbsp;GO&gt;&gt;<select size=1 "));
		// The selector offers only pages 1 and 2, matching the cap and not the three pages five
		// articles would fill.
		assertTrue(p1.contains("<option value=\"1\" selected=\"selected\">1</option>\n<option value=\"2\">2</option>\n</select>&nbsp;&nbsp;</p>"));
		assertTrue(p1.contains("A5") && p1.contains("A4") && !p1.contains("A3"));
		assertTrue(p2.contains("A3") && p2.contains("A2") && !p2.contains("A1") && !p2.contains("Draft"));
		assertTrue(p2.contains("<p>" + MORE) && !p2.contains("<select"));
		return new String[] { p1, p2 };
	}

	@Test
	public void listDescWritesCappedPages() throws Exception {
		// Set before the call, so this builder writes at most two pages.
		System.setProperty("tot.PageSendMaxNum", "2");
		File dir = TestDb.tempDir("listdesc");
		send.createCategoryListDesc(Locale.ENGLISH, 10, 2, dir.getPath(), template, "/dist");
		// Each entry links the site URL plus the article's SavePath, with the summary underneath.
		assertTrue(twoPages(dir)[0].contains("·<a href=\"http://127.0.0.1:8080/list/5.htm\" target=\"_blank\">A5</a></dt>\n<dd>S 5</dd>"));
	}

	@Test
	public void imgAndGridBuildersPageAlike() throws Exception {
		System.setProperty("tot.PageSendMaxNum", "2");
		File dir = TestDb.tempDir("imgdesc");
		// 80 and 60 come back as the image's width and height, and the paging must match the text
		// list's.
		send.createCategoryImgListDesc(Locale.ENGLISH, 10, 80, 60, 2, dir.getPath(), template, "/dist");
		assertTrue(twoPages(dir)[0].contains("<img src=\"/img/5.jpg\" border=\"0\" width=\"80\" height=\"60\" alt=\"A5\" /></a></li>"));
		dir = TestDb.tempDir("multi");
		send.createCategoryMultiList(Locale.ENGLISH, 10, 1, 2, dir.getPath(), template, "/dist");
		assertTrue(twoPages(dir)[0].contains("<div class=\"rows_list\">\n<div class=\"div_cols\">\n<a href=\"http://127.0.0.1:8080/list/5.htm\" target=\"_blank\">A5</a></div>\n"
				+ "<div class=\"div_cols\">\n<a href=\"http://127.0.0.1:8080/list/4.htm\" target=\"_blank\">A4</a></div>\n</div>"));
		dir = TestDb.tempDir("pic");
		// 120 and 90 become each picture's width and height.
		send.createCategoryPicList(Locale.ENGLISH, 10, 1, 2, 120, 90, dir.getPath(), template, "/dist");
		assertTrue(twoPages(dir)[0].startsWith("<title>Listing</title>\n<dl><div class=\"photo_list\"><ul>\n<li>\n"
				+ "<a href=\"http://127.0.0.1:8080/list/5.htm\" target=\"_blank\"><img width=\"120\" height=\"90\" src=\"/img/5.jpg\" alt=\"A5\""));
	}

	@Test
	public void categoryWithoutArticlesGetsOneEmptyPage() throws Exception {
		File[] dirs = { TestDb.tempDir("e1"), TestDb.tempDir("e2"), TestDb.tempDir("e3"), TestDb.tempDir("e4") };
		send.createCategoryListDesc(Locale.ENGLISH, 11, 2, dirs[0].getPath(), template, "/dist");
		send.createCategoryImgListDesc(Locale.ENGLISH, 11, 80, 60, 2, dirs[1].getPath(), template, "/dist");
		send.createCategoryMultiList(Locale.ENGLISH, 11, 1, 2, dirs[2].getPath(), template, "/dist");
		send.createCategoryPicList(Locale.ENGLISH, 11, 1, 2, 120, 90, dirs[3].getPath(), template, "/dist");
		for (File dir : dirs) {
			// With no articles, every builder writes exactly one page with an empty list and
			// pager, and no other file.
			assertEquals("<title>Nothing</title>\n<dl></dl>\n<p></p>", read(dir, "index_1.htm"));
			assertEquals(1, dir.list().length);
		}
	}

	@Test
	public void missingTemplateLeavesTheWrittenPageAsItWas() throws Exception {
		File dir = TestDb.tempDir("keep");
		send.createCategoryListDesc(Locale.ENGLISH, 11, 2, dir.getPath(), template, "/dist");
		// A template path that does not exist must leave the page from the first call untouched.
		send.createCategoryListDesc(Locale.ENGLISH, 11, 2, dir.getPath(), template + ".missing", "/dist");
		assertEquals("<title>Nothing</title>\n<dl></dl>\n<p></p>", read(dir, "index_1.htm"));
	}

	@Test
	public void indexAndListRefusedWhenExpired() throws Exception {
		// The output directory does not exist beforehand, so its absence after each call shows the
		// refusal came before anything was written.
		File dir = new File(TestDb.tempDir("expired"), "out");
		try {
			send.createCategoryIndex(Locale.ENGLISH, 10, dir.getPath(), template, "/dist");
			fail("index written after the expiry date");
		} catch (BadInputException e) {
			assertFalse(dir.exists());
		}
		try {
			send.createCategoryList(Locale.ENGLISH, 10, 2, dir.getPath(), template, "/dist");
			fail("list written after the expiry date");
		} catch (BadInputException e) {
			assertFalse(dir.exists());
		}
	}

	@Test
	public void writtenPagesArePostedOnlyWhenDistributionIsOn() throws Exception {
		// The handler runs on the server's own thread, so received bodies go into a synchronized
		// list.
		List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/recv", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		try {
			System.setProperty("tot.DistributeActive", "true");
			System.setProperty("tot.DistributeIp", "http://127.0.0.1:" + server.getAddress().getPort() + "/recv");
			System.setProperty("tot.DistributeKey", "k1");
			File dir = TestDb.tempDir("dist");
			// With these arguments all five articles fit on one page, so one file is written and
			// one post is expected.
			send.createCategoryMultiList(Locale.ENGLISH, 10, 5, 2, dir.getPath(), template, "/remote/list");
			assertEquals(1, dir.list().length);
			// The body is form-encoded: FilePath is the remote path passed to the builder plus the
			// file name, Content is the page as written locally, and Key is tot.DistributeKey.
			assertEquals(Collections.singletonList("FilePath=" + URLEncoder.encode("/remote/list/index_1.htm", "UTF-8") + "&Content="
					+ URLEncoder.encode(read(dir, "index_1.htm"), "UTF-8") + "&Key=k1"), bodies);

			System.setProperty("tot.DistributeActive", "false");
			// With distribution off, the builder still writes its page, but no further body
			// reaches the server.
			send.createCategoryMultiList(Locale.ENGLISH, 10, 5, 2, TestDb.tempDir("nodist").getPath(), template, "/remote/list");
			assertEquals(1, bodies.size());
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			server.stop(0);
		}
	}
}
