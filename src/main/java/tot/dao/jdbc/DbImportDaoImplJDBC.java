/*
 * Reads one import task from t_dbimport by id. The same comma list serves as both select list and
 * field names, so each value keeps its column's name.
 */
package tot.dao.jdbc;

import tot.bean.DataField;
import tot.dao.AbstractDao;

/**
 * 数据库导入任务 (t_dbimport)
 */
public class DbImportDaoImplJDBC extends AbstractDao {

	/**
	 * 取得一个导入任务, 没有时返回 null
	 */
	public DataField getDbImport(int id) {
		String fieldArr = "id,db_type,db_driver,db_host,db_name,db_username,db_password,db_table,db_key,db_order,db_sql,categoryid,templateid,default_status,fields_map";
		return getFirstData("select " + fieldArr + " from t_dbimport where id=" + id, fieldArr);
	}
}
