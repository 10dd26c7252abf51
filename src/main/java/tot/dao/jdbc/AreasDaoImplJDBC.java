/*
 * Looks up province and city names and builds HTML option markup from the t_province and t_citys
 * tables, reading and querying through the query helpers inherited from AbstractDao. Each string
 * argument is passed through escapeSql before it is placed inside a quoted SQL literal. Names are
 * read back by the field name given as the second argument of each query call.
 */
package tot.dao.jdbc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.db.DBUtils;

public class AreasDaoImplJDBC extends AbstractDao {
    
    private static Log log = LogFactory.getLog(AreasDaoImplJDBC.class);

    /**
     * Doubles every single quote so the value stays inside a quoted SQL literal, and doubles
     * backslashes only when the database type is 15 (MySQL). For example, O'Neil becomes O''Neil,
     * and a\b becomes a\\b on MySQL only. A null input returns null.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        boolean mysql = DBUtils.getDatabaseType() == 15;
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            } else if (c == '\\' && mysql) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Returns an empty string for a null id, but returns null when no row matches.
     */
    public String getProvinceName(String id){
		if(id==null){
			return "";
		}
		DataField df = getFirstData("select ZName from t_province where ZID='"+ escapeSql(id) +"'",
				"Title");
		String returnValue = null;
		if(df!=null){
			returnValue = df.getFieldValue("Title");
		}
		return returnValue;
	}
    public String getCityName(String id){
		if(id==null){
			return "";
		}
		DataField df = getFirstData("select ZName from t_citys where ZID='"+ escapeSql(id) +"'",
				"Title");
		String returnValue = null;
		if(df!=null){
			returnValue = df.getFieldValue("Title");
		}
		return returnValue;
	}
	/**
	 * Rows come back ordered by ZID ascending, and each row is read by the names ZID and ZName.
	 */
	public Collection getCitysByProvince(String parid){
		String fieldArr = "ZID,ZName";
        String sql = "select " + fieldArr + " from t_citys where ZUP='"+ escapeSql(parid) 
        	+ "' order by ZID asc";
        
        return getData(sql,fieldArr);
	}
	
	/**
	 * Builds one option element per province row, in the order the query returns them. A null
	 * provinceId is treated as empty, so no option is marked unless a row's ZID is empty.
	 */
	public String getProinceOption(String provinceId){
		StringBuffer returnStr = new StringBuffer(512);
		String ifSele = "";
	    if (provinceId == null){
	        provinceId="";
	    }
	    ArrayList provinceList = getData("select ZID,ZName from t_province","ZID,ZName");
	    Iterator iter = provinceList.iterator();
	    while(iter.hasNext()){
	        DataField df = (DataField)iter.next();
	        if (provinceId.equals(df.getFieldValue("ZID"))) {
	            ifSele = " selected";
	            
	        } else {
	            // The flag is reset on each row, so at most the matching rows carry " selected".
	            ifSele = "";
	        }
	        returnStr.append("<option value=\"" + df.getFieldValue("ZID") + "\"" +ifSele+">"
			            			+ df.getFieldValue("ZName")+"</option>" +"\n" );
	    }
	    return returnStr.toString();
	}
	
	

}
