/*
 * Copies rows from an external database table into t_article as described by a stored import task.
 * run reads the task and builds a select over the mapped source fields. It also builds a
 * parameterised insert into the matching article columns plus category, template, status, save
 * path and date. It then inserts each source row in its own transaction, so a failing row is
 * rolled back and skipped. Every connection and statement is released in the finally block.
 */
package tot.gather;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.DaoFactory;
import tot.db.DBUtils;
import tot.exception.ObjectNotFoundException;
import tot.util.DateUtil;

public class DbImportTask {
    private static Log log = LogFactory.getLog(DbImportTask.class);

    /**
     * Imports the rows of a source database table into t_article.
     * 
     * @param taskid
     * @throws ObjectNotFoundException
     */
    public static void run(int taskid) throws ObjectNotFoundException {
        DataField tasks = DaoFactory.getDbimportDAO().getDbImport(taskid);
        int db_type = 0;
        String db_driver = "";
        String db_host = "";
        String db_ip = "";
        String db_port = "";
        String db_name = "";// 源数据库名称
        String db_username = "";
        String db_password = "";
        String db_table = "";// 源文章表
        String db_key = ""; // 主键
        String db_order = "";
        String db_sql = "";
        int categoryid = 0;// 导入到的栏目
        int templateid = 0;// 栏目使用的模板
        int default_status = 0; // 默认采集到的数据的状态
        String fields_map = "";// 字段映射

        if (tasks == null) {
            throw new ObjectNotFoundException("Not found task by id:" + taskid);
        }
        // Numeric settings go through Integer.parseInt, so a non-numeric value aborts with
        // NumberFormatException before any connection opens.
        db_type = Integer.parseInt(tasks.getFieldValue("db_type"));
        db_driver = tasks.getFieldValue("db_driver");
        db_host = tasks.getFieldValue("db_host");
        // Host reads address or address:port, so "srv:3306" gives db_ip srv and db_port 3306, and
        // no colon leaves db_port empty.
        String[] hostParts = db_host.split(":");
        if (hostParts != null) {
            db_ip = hostParts[0];
            if (hostParts.length == 2) {
                db_port = hostParts[1];
            }
        }
        db_name = tasks.getFieldValue("db_name");// 源数据库名称
        db_username = tasks.getFieldValue("db_username");

        db_password = tasks.getFieldValue("db_password");
        db_table = tasks.getFieldValue("db_table");// 源文章表
        db_key = tasks.getFieldValue("db_key"); // 主键
        db_order = tasks.getFieldValue("db_order");
        db_sql = tasks.getFieldValue("db_sql");
        categoryid = Integer.parseInt(tasks.getFieldValue("categoryid"));// 导入到的栏目
        templateid = Integer.parseInt(tasks.getFieldValue("templateid"));// 栏目使用的模板
        default_status = Integer.parseInt(tasks.getFieldValue("default_status"));
        fields_map = tasks.getFieldValue("fields_map");// 字段映射
        // Pairs are joined by ",," and written sourceField<>articleColumn, as in
        // "title<>Title,,body<>Content".
        String[] maps = fields_map.split(",,");
        HashMap article_fileds = new HashMap();
        article_fileds.put("Title", 1);
        article_fileds.put("SubHeading", 1);
        article_fileds.put("TitleColor", 1);
        article_fileds.put("KeyWords", 1);
        article_fileds.put("RelateKey", 1);
        article_fileds.put("RelateNum", 0);
        article_fileds.put("Content", 1);
        article_fileds.put("IsOutLink", 0);
        article_fileds.put("OutLinkUrl", 1);
        article_fileds.put("ParentId", 0);
        article_fileds.put("CategoryId", 0);
        article_fileds.put("TemplateId", 0);
        article_fileds.put("SpecialId", 0);
        article_fileds.put("Top1", 0);
        article_fileds.put("ToTop", 0);
        article_fileds.put("ToHot", 0);
        article_fileds.put("Recommend", 0);
        article_fileds.put("Images", 0);
        article_fileds.put("Checked", 0);
        article_fileds.put("Author", 1);
        article_fileds.put("SourceFrom", 1);
        article_fileds.put("Editor", 1);
        article_fileds.put("UserName", 1);
        article_fileds.put("Photo", 1);
        article_fileds.put("Hits", 0);
        article_fileds.put("SavePath", 1);
        article_fileds.put("ModiTime", 1);
        article_fileds.put("IsSlide", 0);
        article_fileds.put("Summary", 1);
        article_fileds.put("ModDate", 1);

        StringBuffer froms = new StringBuffer(1024);
        StringBuffer tos = new StringBuffer(1024);
        StringBuffer querySql = new StringBuffer(1024);
        int[] needQuotes = new int[maps.length];
        // Each pair splits at its first "<>", so that example yields froms title,body and tos
        // Title,Content in matching order. A pair without "<>" fails in substring. An
        // articleColumn missing from article_fileds makes the intValue call throw
        // NullPointerException, and so does one mapped twice, since it is removed after first use.
        for (int i = 0; i < maps.length; i++) {
            String items = maps[i];
            int ofset = items.indexOf("<>");
            String getfields = items.substring(0, ofset);
            String articleColumn = items.substring(ofset + 2);
            froms.append(getfields);
            tos.append(articleColumn);
            if (i < maps.length - 1) {
                froms.append(",");
                tos.append(",");
            }
            // 是否需要加引号
            needQuotes[i] = ((Integer) article_fileds.get(articleColumn)).intValue();
            // 去除已经查询完的字段
            article_fileds.remove(articleColumn);
        }

        // 构建查询语句
        querySql.append("select ");
        // With db_table news, db_sql " where state=1", db_key id and db_order desc this gives
        // select title,body from news where state=1 order by id desc; db_sql is appended as is, so
        // it needs its own leading space.
        querySql.append(froms.toString());
        querySql.append(" from ");
        querySql.append(db_table).append(db_sql);
        querySql.append(" order by ");
        querySql.append(db_key).append(" " + db_order);

        log.info("import data from database by sql:" + querySql.toString());

        Connection conn = null;
        Statement stmt = null;
        Connection cms_conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Splitting froms again gives the placeholder count, which equals the pair count only if
        // no source field contains a comma.
        String[] fromsArr = froms.toString().split(",");
        try {
            // A null connection is reported as ObjectNotFoundException, which still passes through
            // the finally block.
            conn = DbImport.getNewConnection(db_type, db_driver, db_ip,
                    db_port, db_name, db_username, db_password, "utf-8");
            if (conn == null) {
                throw new ObjectNotFoundException(
                        "cant't connect to database");
            }
            stmt = conn.createStatement();
            rs = stmt.executeQuery(querySql.toString());
            // 开始写入数据
            Random random = new Random();
            // One random number in 0..9998 per run, combined with the row counter j, so a run with
            // rand 42 writes gather_42_1.html, gather_42_2.html and so on.
            String rand = String.valueOf(random.nextInt(9999));
            // Auto-commit is off so each row commits or rolls back alone; it is switched back on
            // only when the loop ends without an SQLException.
            cms_conn = DBUtils.getConnection();
            cms_conn.setAutoCommit(false);
            StringBuffer inSql = new StringBuffer(1024);
            // For the two-pair example the values list is (?,?,?,?,?,0,'','',?,'',?): the mapped
            // values, CategoryId, TemplateId and Checked, then fixed IsOutLink, OutLinkUrl and
            // UserName, then SavePath, fixed Summary and ModiTime.
            inSql.append("insert into t_article(");
            inSql.append(tos.toString());
            inSql
                    .append(",CategoryId,TemplateId,Checked,IsOutLink,OutLinkUrl,UserName,SavePath,Summary,ModiTime) values(");
            for (int i = 0; i < fromsArr.length; i++) {
                inSql.append("?,");
            }
            inSql.append("?,?,?"); // CategoryId,TemplateId,Checked
            inSql.append(",0,'',''");
            inSql.append(",?");
            inSql.append(",''");
            inSql.append(",?");
            inSql.append(")");
            ps = cms_conn.prepareStatement(inSql.toString());
            int j = 1;
            while (rs.next()) {
                String dateStr = DateUtil.getStringDateShort();
                int idx = 1;
                // Columns are read by position, so select item i+1 is bound to the i-th tos
                // column.
                for (int i = 0; i < fromsArr.length; i++) {
                    String val = rs.getString(i + 1);
                    ps.setString(idx++, val);
                }
                ps.setInt(idx++, categoryid);
                ps.setInt(idx++, templateid);
                ps.setInt(idx++, default_status); // checked
                // Combines today's short date string, the run's random number and row counter j,
                // which advances even when the row's insert fails.
                ps.setString(idx++, "/html/" + dateStr + "/gather_" + rand + "_" + j
                        + ".html");
                ps.setString(idx++, dateStr);
                // A failed insert is printed and rolled back without rethrowing, so the import
                // continues and the caller is not told.
                try {
                    ps.executeUpdate();
                    cms_conn.commit();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    if (cms_conn != null) {
                        try {
                            cms_conn.rollback();
                        } catch (SQLException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                j++;
            }
            cms_conn.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
            // Any other SQL failure ends the import as ObjectNotFoundException; rows committed
            // before it remain.
            throw new ObjectNotFoundException("import error:" + e.getMessage());
        } finally {
            // Runs on success and failure alike.
            DbImport.closeResultSet(rs);
            DbImport.closeStmt(stmt);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(cms_conn);
            DbImport.close();
        }
    }

}
