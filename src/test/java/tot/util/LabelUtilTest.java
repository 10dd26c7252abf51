/*
 * Checks LabelUtil's template expansion against one database that is reset and seeded once for the
 * whole class. The seed covers categories, articles, specials, friend links, education downloads,
 * videos, a stored query and label definitions. Each test passes a template or a comma-joined
 * label call and compares the exact HTML returned. The expected strings therefore fix row order,
 * filtering on the Checked flag, title truncation and links built from the tot.SiteUrl property.
 * Rows a test inserts stay for every test that runs after it. The last tests write real files to
 * check file imports.
 */
package tot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.logging.LogFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.dao.DaoFactory;

public class LabelUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.reset();
		// Every expected link below starts with this site URL.
		System.setProperty("tot.SiteUrl", "http://site");
		// Builds two trees: 1 News (the only channel) with children 2 Sports and 3 Tech, and 4
		// Learn with children 5 Math and 6 Empty.
		TestDb.exec("insert into t_category(id,Title,ParentId,SavePath,IsChannel,Desrb,Keywords,SortId) values"
				+ "(1,'News',0,'/news',1,'All news','news',0),(2,'Sports',1,'/news/sports',0,'Sport pages','ball',2),"
				+ "(3,'Tech',1,'/news/tech',0,'','',1),(4,'Learn',0,'/learn',0,'','',0),"
				+ "(5,'Math',4,'/learn/math',0,'','',0),(6,'Empty',4,'/learn/empty',0,'','',0)");
		// Two checked articles and one unchecked draft; the draft must never show up in any list.
		article("Match report one", 2, 1, "/news/sports/1.htm");
		article("Chip news", 3, 1, "/news/tech/2.htm");
		article("Draft sport", 2, 0, "/news/sports/3.htm");
		// The unchecked special has the highest SortId, so a SortId ordering would pick it first
		// if unchecked rows leaked through.
		TestDb.exec("insert into t_special(Title,SavePath,SortId,Checked) values('Olympics','/sp/olympics',1,1),"
				+ "('Hidden special','/sp/hidden',5,0),('Expo','/sp/expo',2,1)");
		// Only "Logo site" has a Logo, so it is expected to render as an image rather than as
		// text.
		TestDb.exec("insert into t_flink(Title,Url,Logo,SortId,Checked) values('Partner site','http://partner.example','',1,1),"
				+ "('Logo site','http://logo.example','/logo.png',2,1),('Hidden link','http://hidden.example','',3,0)");
		TestDb.exec("insert into t_edu_grade(id,Title) values(1,'Grade7')");
		TestDb.exec("insert into t_edu_subject(id,Title) values(1,'Algebra')");
		// The unchecked download has the most hits and a NULL ModiTime. "Old notes" has no grade
		// or subject and is not recommended.
		TestDb.exec("insert into t_edu_download(Title,CategoryId,ParentId,GradeId,SubjectId,Photo,SavePath,Summary,Hits,Checked,IsRecommend,ModiTime) values"
				+ "('Worksheet one',5,4,1,1,'/p1.jpg','/learn/math/1.htm','Practice sheet',7,1,1,'2024-03-05 10:00:00'),"
				+ "('Old notes',5,4,0,0,'/p2.jpg','/learn/math/2.htm','notes',3,1,0,'2024-03-04 10:00:00'),"
				+ "('Unchecked doc',5,4,1,1,'','/learn/math/3.htm','',9,0,1,NULL)");
		TestDb.exec("insert into t_video(Title,CategoryId,ParentId,Photo,SavePath,Checked,ModiTime) values"
				+ "('Goal video',2,1,'/v1.jpg','/video/1.htm',1,'2024-03-05 10:00:00'),('Hidden video',2,1,'','/video/2.htm',0,NULL)");
		// The stored query named "titles" is what $Sub[titles]$ runs in the template test.
		TestDb.exec("insert into t_function(Name,Content) values('titles','select Title,SavePath from t_article where Checked=1 order by id')");
		// {who} is defined twice, site-wide (CategoryId 0) and for category 2. {tech} exists only
		// for category 3. {bad} passes two arguments to GetSpecials where the others pass four.
		// {out} points one folder above the classes folder.
		TestDb.exec("insert into t_label(Title,Content,CategoryId) values"
				+ "('{arts}','GetArticleDiv(2,5,\"id\",20,\"·\",1,0,1,\"\")',0),"
				+ "('{cats}','GetCategory(1,\"SortId\",10,4,\"-\")',0),"
				+ "('{who}','GetSpecials(\"id\",1,20,\"site:\")',0),('{who}','GetSpecials(\"id\",1,20,\"sports:\")',2),"
				+ "('{tech}','GetSpecials(\"id\",1,20,\"tech:\")',3),"
				+ "('{bad}','GetSpecials(\"id\",10)',0),"
				+ "('{inc}','ImportUri(0,\"UTF-8\",\"labelutil_inc.html\")',0),"
				+ "('{out}','ImportUri(0,\"UTF-8\",\"../labelutil_out.html\")',0)");
	}

	@AfterClass
	public static void tearDown() {
		// Clears the property so later test classes in the same JVM do not inherit the fake site
		// URL.
		System.clearProperty("tot.SiteUrl");
	}

	/**
	 * Only title, category, checked flag and path vary. The shared timestamp is where the "03-05"
	 * dates in list output come from.
	 */
	private static void article(String title, int categoryId, int checked, String savePath) {
		DaoFactory.getArticleDAO().addArticle(title, "", "", "", "", 0, "body", 0, "", 1, categoryId, 0, 0,
				0, 0, 0, 0, 0, checked, "", "", "", "", "", 0, savePath,
				Timestamp.valueOf("2024-03-05 10:00:00"), 0, "");
	}

	/**
	 * Callers append "</li>\n" themselves because some lists put a count before it. For example,
	 * li("»", u, "Math", "Math") + "(2)</li>\n".
	 */
	private static String li(String prefix, String link, String title, String text) {
		return "<li>" + prefix + "<a href=\"" + link + "\" title=\"" + title + "\" target=\"_blank\">" + text + "</a>";
	}

	@Test
	public void fillsTemplateOfCategoryPage() {
		// Expanded for category 2 (Sports). $GetBrothers$ yields only Tech, so a category is not
		// its own sibling. [f(1-5)|f(2)] repeats per query row: column 1 cut to five characters
		// ("Chip news" becomes "Chip ") and column 2 whole. {cats} cuts titles to four characters
		// ("Spor").
		String page = LabelUtil.replaceAllLabel("$Year$ $SiteName$ $SiteUrl$|$CategoryName$|$LinkUrl$|$Description$|$Keywords$|$CategoryId$\n"
				+ "$Position$\n$GetBrothers$$Sub[titles]$[f(1-5)|f(2)]$End$\n{arts}{cats}", 2);
		String sports = "http://site/news/sports/index_1.htm";
		// In the breadcrumb, News (IsChannel 1) links to its bare save path, while Sports gets
		// index_1.htm appended.
		assertEquals(DateUtil.getYear() + " My Site http://site|Sports|" + sports + "|Sport pages|ball|2\n"
				+ "<a href=\"http://site/news\">News</a>&gt;<a href=\"" + sports + "\">Sports</a>\n"
				+ li("", "http://site/news/tech/index_1.htm", "Tech", "Tech") + "</li>\n"
				+ "[Match|/news/sports/1.htm][Chip |/news/tech/2.htm]\n"
				+ "<li>\n<span class=\"col_right\">03-05</span><a href=\"" + sports + "\"  target=\"_blank\">[Sports]</a>\n"
				+ "·<a href=\"http://site/news/sports/1.htm\" title=\"Match report one\" target=\"_blank\">Match report one</a></li>\n"
				+ li("-", sports, "Sports", "Spor") + "</li>\n"
				+ li("-", "http://site/news/tech/index_1.htm", "Tech", "Tech") + "</li>\n", page);
	}

	@Test
	public void staticLabelsOfMissingAndTopCategory() {
		// For a category that does not exist, $CategoryName$ stays literal, the id is still
		// written out, and position and sibling labels become empty.
		assertEquals("$CategoryName$|99||", LabelUtil.replaceStaticLabel("$CategoryName$|$CategoryId$|$Position$|$GetBrothers$", 99));
		// the top categories, SortId then newest first
		assertEquals(li("", "http://site/learn/index_1.htm", "Learn", "Learn") + "</li>\n"
				+ li("", "http://site/news", "News", "News") + "</li>\n", LabelUtil.replaceStaticLabel("$GetChilds$", 0));
	}

	@Test
	public void unknownFunctionBlockStays() {
		// An unknown function name leaves the whole $Sub…$End$ block untouched rather than
		// emptying it.
		assertEquals("a$Sub[nothing]$f(1)$End$b", LabelUtil.replaceFunction("a$Sub[nothing]$f(1)$End$b", 0));
	}

	@Test
	public void categoryLabelWinsOverSiteLabel() {
		String site = li("site:", "http://site/sp/expo/index_1.htm", "Expo", "Expo") + "</li>\n";
		// With category 0 the site-wide {who} applies, and {tech} stays literal because it only
		// exists for category 3. Count 1 with id ordering picks Expo, the highest checked id.
		assertEquals(site + "{tech}", LabelUtil.replaceAllLabel("{who}{tech}", 0));
		// For category 2 its own {who} replaces the site-wide one.
		assertEquals(site.replace("site:", "sports:") + "{tech}", LabelUtil.replaceAllLabel("{who}{tech}", 2));
	}

	@Test
	public void listsShowCheckedRowsInCheckedSortOrder() {
		String expo = li("*", "http://site/sp/expo/index_1.htm", "Expo", "Expo") + "</li>\n";
		// Under SortId, Expo (2) comes before Olympics (1). A count of 10 still yields two items
		// because the hidden special is skipped.
		assertEquals(expo + li("*", "http://site/sp/olympics/index_1.htm", "Olympics", "Olympics") + "</li>\n",
				LabelUtil.getLabelData("GetSpecials,SortId,10,20,*", 0));
		// an unknown sort column falls back to id and never reaches the SQL
		assertEquals(expo, LabelUtil.getLabelData("GetSpecials,Title desc;drop table t_special,1,20,*", 0));
		// Explicit id ordering must give the same single row as the fallback above.
		assertEquals(expo, LabelUtil.getLabelData("GetSpecials,id,1,20,*", 0));
		// The hidden link is left out. "Partner site" is cut to seven characters, and the logo row
		// shows an img tag with the title as alt text.
		assertEquals("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n<tr>\n"
				+ "<td>»<a href=\"http://logo.example\" title=\"Logo site\" target=\"_blank\"><img src=\"/logo.png\" alt=\"Logo site\" border=\"0\" /></a></td>\n"
				+ "<td>»<a href=\"http://partner.example\" title=\"Partner site\" target=\"_blank\">Partner</a></td>\n"
				+ "</tr>\n</table>", LabelUtil.getLabelData("GetFlinks,1,2,7,SortId,»", 0));
	}

	@Test
	public void eduLabels() {
		String math = "http://site/learn/math/";
		// With every display flag on, the item shows the date, a bracketed category link, grade
		// and subject titles, and the hit count in parentheses.
		assertEquals("<li>\n<span class=\"col_right\">03-05</span><a href=\"" + math + "index_1.htm\" target=\"_blank\">[Math]</a>\n"
				+ "[Grade7][Algebra]<a href=\"" + math + "1.htm\" title=\"Worksheet one\" target=\"_blank\">Worksheet one</a>(7)</li>\n",
				LabelUtil.getLabelData("GetEduDownDiv,4,10,id,20,1,1,1,0,1,1,1,1,1", 0));
		// With every flag off, nothing at all is listed.
		assertEquals("", LabelUtil.getLabelData("GetEduDownDiv,4,10,id,20,0,0,0,0,0,0,0,0,0", 0));
		// The image is sized 80×60 and the caption is cut to four characters ("Work").
		String recommended = LabelUtil.getLabelData("GetEduDownImgDiv,5,10,80,60,4,id,1,0,1,0,0,0,0,0", 0);
		assertEquals("<li>\n<a href=\"" + math + "1.htm\" target=\"_blank\"><img src=\"/p1.jpg\" border=\"0\" width=\"80\" height=\"60\" alt=\"Worksheet one\" /></a>"
				+ "<h6><a href=\"" + math + "1.htm\" title=\"Worksheet one\" target=\"_blank\">Work</a></h6></li>\n", recommended);
		String byHits = LabelUtil.getLabelData("GetEduDownImgDiv,5,10,80,60,4,Hits,0,0,0,0,0,0,0,0", 0);
		// Hits ordering puts 7 before 3. The unchecked row is still excluded despite having 9
		// hits.
		assertTrue(byHits.indexOf("/p1.jpg") < byHits.indexOf("/p2.jpg") && !byHits.contains("Unchecked"));
		// With count 1 and id ordering, the newest checked row, "Old notes", is chosen. Its
		// summary is cut to four characters ("note") before the details link.
		assertEquals("<dl>\n<dt><a href=\"" + math + "2.htm\" target=\"_blank\"><img src=\"/p2.jpg\" border=\"0\" width=\"80\" height=\"60\" alt=\"Old notes\" /></a></dt>"
				+ "<dd><h2><a href=\"" + math + "2.htm\" title=\"Old notes\" target=\"_blank\">Old notes</a></h2><p>note"
				+ "<a href=\"" + math + "2.htm\" target=\"_blank\">详细&gt;&gt;</a></p></dd>\n</dl>\n",
				LabelUtil.getLabelData("GetEduDownImgDescDiv,5,1,80,60,4,id,1,0,0,0,0,0,0,0", 0));
		// only categories holding checked downloads, with their count
		assertEquals(li("»", math + "index_1.htm", "Math", "Math") + "(2)</li>\n", LabelUtil.getLabelData("GetEduCategory,4,id,10,20,»", 0));
		// One box is built per child of category 4, even when it is empty like "Empty". The
		// unchecked download is skipped inside Math.
		assertEquals("<div class=\"category_box\">\n<h3><a href=\"http://site/learn/empty/index_1.htm\" target=\"_blank\">Empty</a></h3>\n<ul>\n</ul>\n</div>\n"
				+ "<div class=\"category_box\">\n<h3><a href=\"" + math + "index_1.htm\" target=\"_blank\">Math</a></h3>\n<ul>\n"
				+ "<li>\n<a href=\"" + math + "2.htm\" title=\"Old notes\" target=\"_blank\">Old notes</a></li>\n"
				+ "<li>\n<a href=\"" + math + "1.htm\" title=\"Worksheet one\" target=\"_blank\">Worksheet one</a></li>\n</ul>\n</div>\n",
				LabelUtil.getLabelData("GetCategorysEduDiv,0,10,20,id", 4));
	}

	@Test
	public void videoLabels() {
		// The hidden video is excluded. With the category flag on, a bracketed link to the video's
		// category comes before the title.
		assertEquals("<li>\n<a href=\"http://site/news/sports/index_1.htm\" target=\"_blank\">[Sports]</a>\n"
				+ "<a href=\"http://site/video/1.htm\" title=\"Goal video\" target=\"_blank\">Goal video</a></li>\n",
				LabelUtil.getLabelData("GetVideoTxtDiv,1,10,id,20,0,1,1,0", 0));
		// All flags zero gives an empty result, as for downloads.
		assertEquals("", LabelUtil.getLabelData("GetVideoTxtDiv,1,10,id,20,0,0,0,0", 0));
		// The caption is cut to four characters ("Goal").
		assertEquals("<li>\n<a href=\"http://site/video/1.htm\" target=\"_blank\"><img src=\"/v1.jpg\" border=\"0\" width=\"80\" height=\"60\" alt=\"Goal video\" /></a>"
				+ "<h6><a href=\"http://site/video/1.htm\" title=\"Goal video\" target=\"_blank\">Goal</a></h6></li>\n",
				LabelUtil.getLabelData("GetVideoImgsDiv,2,10,80,60,4,id,1,0,0", 0));
	}

	@Test
	public void categoryArticleBlocks() {
		// First argument 0 takes the parent from the page category (1). The next line passes 1
		// explicitly from category 4 and must match.
		String blocks = LabelUtil.getLabelData("GetCategorysArticleDiv,0,5,id,20,·,0,0,0,all", 1);
		assertEquals(blocks, LabelUtil.getLabelData("GetCategorysArticleDiv,1,5,id,20,·,0,0,0,all", 4));
		assertTrue(blocks.startsWith("<div class=\"category_box\">\n<h3><a href=\"http://site/news/sports/index_1.htm\" target=\"_blank\">Sports</a></h3>\n<ul>\n<li>\n·<a href=\"http://site/news/sports/1.htm\""));
		assertTrue(blocks.indexOf(">Tech</a></h3>") < blocks.indexOf(">Chip news</a>"));
		assertFalse(blocks.contains("Draft"));
	}

	@Test
	public void importUriReadsOnlyInsideClassesFolder() throws Exception {
		// One file is placed inside the classes folder and one in the folder just above it.
		File inside = new File(FileUtil.getServletClassesPath(), "labelutil_inc.html");
		File outside = new File(FileUtil.getServletClassesPath(), "../labelutil_out.html");
		Files.write(inside.toPath(), "<b>inc</b>".getBytes(StandardCharsets.UTF_8));
		Files.write(outside.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
		try {
			// The inside file is copied in verbatim. The outside request yields the error text
			// naming the path instead of the file content.
			assertEquals("<b>inc</b>|无法读取资源文件：/../labelutil_out.html", LabelUtil.replaceAllLabel("{inc}|{out}", 0));
		} finally {
			// Deleting in finally keeps the files from lingering after a failed assertion.
			inside.delete();
			outside.delete();
		}
	}

	@Test
	public void importUriReadsWebApplicationFileWhenLibraryIsAJar() throws Exception {
		// Builds a web application layout in which FileUtil is available only from a jar under
		// WEB-INF/lib, with top.html at the application root.
		File app = TestDb.tempDir("webapp");
		File classes = new File(app, "WEB-INF/classes");
		File jar = new File(app, "WEB-INF/lib/tot.jar");
		classes.mkdirs();
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("tot/util/FileUtil.class"));
			out.write(FileUtil.class.getResourceAsStream("FileUtil.class").readAllBytes());
		}
		Files.write(new File(app, "top.html").toPath(), "<b>top</b>".getBytes(StandardCharsets.UTF_8));
		// FileUtil comes from the jar, LabelUtil and the rest from the folders after it
		URL[] path = { classes.toURI().toURL(), jar.toURI().toURL(),
				LabelUtil.class.getProtectionDomain().getCodeSource().getLocation(),
				LogFactory.class.getProtectionDomain().getCodeSource().getLocation() };
		// The platform loader as parent keeps the test's own copies of these classes out of the
		// new loader.
		try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
			// Reflection is needed because LabelUtil from this loader is a different class from
			// the one the test compiled against.
			Method importFile = loader.loadClass("tot.util.LabelUtil").getMethod("ImportFile", int.class, String.class, String.class);
			// The file two levels above the jar, at the application root, must be found.
			assertEquals("<b>top</b>", importFile.invoke(null, 0, "UTF-8", "top.html"));
		}
	}

	@Test
	public void categoryTextWithDollarAndBackslashIsCopiedAsItIs() throws Exception {
		// The Java literal holds two backslashes in the SQL text, which the database stores as
		// one, giving C:\deals.
		TestDb.exec("insert into t_category(id,Title,ParentId,SavePath,Desrb) values(7,'US$ Deals',6,'/learn/empty/deals','Files in C:\\\\deals')");
		// "$" and "\" mean group references and escapes in a Matcher.replaceAll replacement
		// string, so this checks they reach the output unchanged.
		assertEquals("US$ Deals|Files in C:\\deals", LabelUtil.replaceStaticLabel("$CategoryName$|$Description$", 7));
		// Category 7 stays in the table for tests that run later.
		assertTrue(LabelUtil.replaceStaticLabel("$GetChilds$", 6).contains(">US$ Deals</a>"));
	}

	@Test
	public void wrongArgumentCountGivesErrorText() {
		// The error text echoes the comma-joined call as it was built from the label content.
		assertEquals("error,Please check the label you have made:GetSpecials,id,10", LabelUtil.replaceAllLabel("{bad}", 0));
	}
}
