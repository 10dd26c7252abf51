/*
 * Checks that DbImportTask.run reads a task row from t_dbimport and connects to a second MariaDB
 * database, which is prepared once for the class. It selects source rows by the task's key, order
 * and where clause, and inserts them into t_article under the task's category, template and
 * status. Each test inserts its own task through task() and hands the returned id to run. Both
 * tables are emptied before each test, so counts start at zero. Failures reach the test as
 * ObjectNotFoundException from run.
 */
package tot.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.exception.ObjectNotFoundException;
import tot.send.SendCategory;
import tot.util.DateUtil;

/**
 * Database import (issue 5): DbImportTask copies the rows of a table in a second MariaDB
 * database into t_article through the field map of a t_dbimport task.
 */
public class DbImportTaskTest {

    /**
     * Name of the source database: setUp qualifies the source table with it, and task() stores it
     * as db_name.
     */
    private static final String SRC = "tot_import_src";

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.reset();
        // The source database sits beside the reset main database, and its table is dropped first
        // so a rerun starts from the same four rows.
        TestDb.createDatabase(SRC);
        TestDb.exec("drop table if exists " + SRC + ".src_news");
        TestDb.exec("create table " + SRC + ".src_news (nid int primary key, headline varchar(400),"
                + " body text, writer varchar(50)) character set utf8mb4");
        // Row 1 is left out by every where clause used below, and row 3's headline is 300
        // characters long.
        TestDb.exec("insert into " + SRC + ".src_news values (1, '不导入', 'b1', 'w1'),"
                + " (2, '导入标题二', '正文二', '乙'), (3, '" + "x".repeat(300) + "', 'b3', 'w3'),"
                + " (4, 'Fourth import', 'Body four', 'Dora')");
    }

    @Before
    public void clean() throws Exception {
        // Emptied before each test, so counts and the max(id) that task() reads refer only to this
        // test's rows.
        TestDb.exec("delete from t_article");
        TestDb.exec("delete from t_dbimport");
    }

    @Test
    public void copiesSelectedRowsInOrderThroughTheFieldMap() throws Exception {
        // The where clause keeps rows 2 to 4, and db_order desc on key nid hands them over as 4,
        // 3, 2.
        DbImportTask.run(task("org.mariadb.jdbc.Driver", "127.0.0.1:3306", " where nid>1"));

        // nid 4 and 2, in the task's order; nid 3 has a title too long for t_article and is
        // skipped without stopping the import
        List<?> rows = DaoFactory.getArticleDAO().getData("select Title,Content,Author,CategoryId,TemplateId,"
                + "Checked,SavePath,ModiTime from t_article order by id",
                "Title,Content,Author,CategoryId,TemplateId,Checked,SavePath,ModiTime");
        assertEquals(2, rows.size());
        DataField first = (DataField) rows.get(0);
        DataField second = (DataField) rows.get(1);
        // Title, Content and Author come from headline, body and writer, as the task's fields map
        // pairs them.
        assertEquals("Fourth import|Body four|Dora", field(first, "Title|Content|Author"));
        assertEquals("导入标题二|正文二|乙", field(second, "Title|Content|Author"));
        String today = DateUtil.getStringDateShort();
        for (DataField a : new DataField[] { first, second }) {
            // These come from the task's categoryid 8, templateid 2 and default_status 1, never
            // from the source row.
            assertEquals("8|2|1", field(a, "CategoryId|TemplateId|Checked"));
            assertTrue(a.getFieldValue("SavePath"),
                    a.getFieldValue("SavePath").matches("/html/" + today + "/gather_\\d+_\\d\\.html"));
            assertTrue(a.getFieldValue("ModiTime"), a.getFieldValue("ModiTime").startsWith(today));
        }
        // Two articles saved on the same day still get different generated file names.
        assertNotEquals(first.getFieldValue("SavePath"), second.getFieldValue("SavePath"));
    }

    @Test
    public void hostWithoutPortUsesTheDefaultPort() throws Exception {
        // The host carries no port, yet run connects and imports the single row with nid 4.
        DbImportTask.run(task("org.mariadb.jdbc.Driver", "127.0.0.1", " where nid=4"));
        assertEquals(1, DaoFactory.getArticleDAO().getDataCount("select count(*) from t_article"));
    }

    @Test
    public void importedArticlesAreListedOnTheCategoryPage() throws Exception {
        DbImportTask.run(task("org.mariadb.jdbc.Driver", "127.0.0.1:3306", " where nid=4"));
        File dir = TestDb.tempDir("imported");
        File template = new File(dir, "list.tpl");
        Files.write(template.toPath(), "$ArticleList$".getBytes(StandardCharsets.UTF_8));
        // The page is built for category 8, the one the task assigned, at ten articles a page,
        // from a template holding only the article list placeholder, so index_1.htm must link the
        // imported title.
        new SendCategory().createCategoryListDesc(Locale.ENGLISH, 8, 10, dir.getPath(), template.getPath(), "/imported");
        String page = new String(Files.readAllBytes(new File(dir, "index_1.htm").toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(">Fourth import</a>"));
    }

    @Test
    public void refusesMissingTaskAndBadConnection() throws Exception {
        // max(id) plus 100 is above every existing task id, so no row has it.
        int missing = task("org.mariadb.jdbc.Driver", "127.0.0.1:3306", "") + 100;
        // The other tasks fail in three ways: nothing listens on port 1, the driver class does not
        // exist, and the where clause names a column the source table lacks.
        int[] tasks = { missing, task("org.mariadb.jdbc.Driver", "127.0.0.1:1", ""),
                task("no.such.Driver", "127.0.0.1:3306", ""),
                task("org.mariadb.jdbc.Driver", "127.0.0.1:3306", " where nosuch=1") };
        for (int id : tasks) {
            try {
                DbImportTask.run(id);
                fail("task " + id + " ran");
            } catch (ObjectNotFoundException expected) {
            }
        }
        // No failing task may leave a partly imported article behind.
        assertEquals(0, DaoFactory.getArticleDAO().getDataCount("select count(*) from t_article"));
    }

    /**
     * fields_map pairs a source column with a target column as source<>Target, with two commas
     * between pairs.
     */
    private static int task(String driver, String host, String where) throws Exception {
        TestDb.exec("insert into t_dbimport(db_type,db_driver,db_host,db_name,db_username,db_password,"
                + "db_table,db_key,db_order,db_sql,categoryid,templateid,default_status,fields_map) values (15,'"
                + driver + "','" + host + "','" + SRC + "','root','','src_news','nid','desc','" + where
                + "',8,2,1,'headline<>Title,,body<>Content,,writer<>Author')");
        // getDataCount returns the single integer the query yields, here the id of the task just
        // inserted.
        return DaoFactory.getArticleDAO().getDataCount("select max(id) from t_dbimport");
    }

    /**
     * Joins the named values with | in the given order so one assertion covers several fields;
     * split takes a regular expression, hence the escaped bar.
     */
    private static String field(DataField df, String names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names.split("\\|")) {
            sb.append(sb.length() == 0 ? "" : "|").append(df.getFieldValue(name));
        }
        return sb.toString();
    }
}
