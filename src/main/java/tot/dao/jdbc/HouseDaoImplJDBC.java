/*
 * Adds, changes, deletes, checks and lists house-listing rows in the t_2house table over JDBC. The
 * insert, update, password or owner deletes and ownership checks bind every value through a
 * PreparedStatement. Each of them gets a connection from DBUtils and closes it before returning,
 * so no connection or statement is kept between calls. Single-row lookups, counts, list pages, hit
 * counts and batch changes instead build SQL text and hand it to helpers inherited from
 * AbstractDao. Integer filters are appended directly and string filters go through escapeSql
 * first. Paging SQL is chosen on every call from DBUtils.getDatabaseType(): type 11 gets a nested
 * TOP query, type 15 gets LIMIT, and any other type gets an ordered query plus a page size and
 * offset for getDataList_Limit_Normal.
 */
package tot.dao.jdbc;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.db.DBUtils;
import tot.exception.DatabaseException;
import tot.exception.ObjectNotFoundException;

/**
 * Declares no instance fields; its only field is the static logger, and all row access goes
 * through DBUtils and the inherited AbstractDao helpers.
 */
public class HouseDaoImplJDBC extends AbstractDao {
	
	/**
	 * Shared class logger; the insert, update and the two argument deletes log their SQLException
	 * here before returning false, while the two ownership checks print the stack trace instead.
	 */
	private static Log log = LogFactory.getLog(HouseDaoImplJDBC.class);
	
	/**
	 * 转义拼接进SQL字符串字面量的值
	 */
	private static String escapeSql(String value) {
		// Null comes back unchanged, and the callers test for null first so a null argument drops
		// that filter; any other value is made ready to sit between single quotes in SQL text.
		if (value == null) {
			return null;
		}
		String escaped = value;
		// Only for database type 15 each backslash is doubled as well, e.g. a\b becomes a\\b, so
		// that a backslash in the value stays a literal character on that type.
		if (DBUtils.getDatabaseType() == 15) {
			escaped = escaped.replace("\\", "\\\\");
		}
		// Every single quote is doubled, e.g. O'Hara becomes O''Hara, which SQL reads as one quote
		// inside the literal instead of its end.
		return escaped.replace("'", "''");
	}
	
	/**
	 * 添加一条信息数据
	 */
	public boolean addHouse(int InfoTypeId, int CityId, int AreaId,
			String HasHouse, String Sex, String Position, int RoomTypeId,
			int FloorLevelId, float Area_Start, float Area_End, float Price,
			String OtherDes, String ContactMan, String ContactType,
			String DelePass, String UserName, String UserIp, int ToAgencyId,
			int AgencyId, Timestamp addtime, int ischeck) {
		// Inserts one listing and returns true only when the update count is exactly 1; an
		// SQLException is logged and turned into false, never thrown. The finally block releases
		// the statement and connection on every path, including failure.
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		// The 21 placeholders follow the column list in order, so the setXxx indexes below must
		// stay aligned with it; addtime fills Moditime at index 20 and ischeck fills IsCheck at
		// index 21.
		String sql = "insert into t_2house("
				+ "InfoTypeId,CityId,AreaId,HasHouse,Sex,Position,RoomTypeId,FloorLevelId,"
				+ "Area_Start,Area_End,Price,OtherDes,ContactMan,ContactType,DelePass,UserName,"
				+ "UserIp,ToAgencyId,AgencyId,Moditime,IsCheck) values("
				+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, InfoTypeId);
			ps.setInt(2, CityId);
			ps.setInt(3, AreaId);
			ps.setString(4, HasHouse);
			ps.setString(5, Sex);
			ps.setString(6, Position);	
			ps.setInt(7, RoomTypeId);
			ps.setInt(8, FloorLevelId);			
			ps.setFloat(9, Area_Start);
			ps.setFloat(10, Area_End);
			ps.setFloat(11, Price);
			// For database type 10 the OtherDes text is bound as a character stream of its own
			// length rather than as a string; this path needs a non-null OtherDes, since its
			// length() is read and no NullPointerException is caught here.
			if (DBUtils.getDatabaseType() == 10) {
				ps.setCharacterStream(12, new StringReader(OtherDes), OtherDes.length());
			} else {
				ps.setString(12, OtherDes);
			}
			ps.setString(13, ContactMan);
			ps.setString(14, ContactType);
			ps.setString(15, DelePass);
			ps.setString(16, UserName);
			ps.setString(17, UserIp);
			ps.setInt(18, ToAgencyId);
			ps.setInt(19, AgencyId);
			ps.setTimestamp(20, addtime);
			ps.setInt(21, ischeck);
			// returnValue starts true, so success needs no assignment; any count other than 1
			// marks the call as failed.
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}	
		} catch (SQLException e) {
			log.error("add house error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * 修改一条信息数据
	 */
	public boolean modHouse(int id, int InfoTypeId, int CityId, int AreaId,
			String HasHouse, String Sex, String Position, int RoomTypeId,
			int FloorLevelId, float Area_Start, float Area_End, float Price,
			String OtherDes, String ContactMan, String ContactType,
			String DelePass, String UserName, String UserIp, int ToAgencyId,
			int AgencyId, Timestamp addtime, int ischeck) {
		// Rewrites every column of the row with the given id, with the same binding order as
		// addHouse. It returns false when the update count is not exactly 1, for example for an id
		// with no row, and also on a logged SQLException.
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		// The where clause comes after all SET columns, so id is the last placeholder and is bound
		// at index 22; adding a column to SET shifts it by one.
		String sql = "update t_2house set InfoTypeId=?,CityId=?,AreaId=?,HasHouse=?,Sex=?,Position=?,"
				+ "RoomTypeId=?,FloorLevelId=?,Area_Start=?,Area_End=?,Price=?,OtherDes=?,"
				+ "ContactMan=?,ContactType=?,DelePass=?,UserName=?,UserIp=?,ToAgencyId=?,"
				+ "AgencyId=?,Moditime=?,IsCheck=? where id=?";
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, InfoTypeId);
			ps.setInt(2, CityId);
			ps.setInt(3, AreaId);
			ps.setString(4, HasHouse);
			ps.setString(5, Sex);
			ps.setString(6, Position);	
			ps.setInt(7, RoomTypeId);
			ps.setInt(8, FloorLevelId);			
			ps.setFloat(9, Area_Start);
			ps.setFloat(10, Area_End);
			ps.setFloat(11, Price);
			// Same type-10 character-stream binding as in addHouse, so OtherDes must again be
			// non-null on that path.
			if (DBUtils.getDatabaseType() == 10) {
				ps.setCharacterStream(12, new StringReader(OtherDes), OtherDes.length());
			} else {
				ps.setString(12, OtherDes);
			}
			ps.setString(13, ContactMan);
			ps.setString(14, ContactType);
			ps.setString(15, DelePass);
			ps.setString(16, UserName);
			ps.setString(17, UserIp);
			ps.setInt(18, ToAgencyId);
			ps.setInt(19, AgencyId);
			ps.setTimestamp(20, addtime);
			ps.setInt(21, ischeck);
			ps.setInt(22, id);
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}	
		} catch (SQLException e) {
			log.error("mod house error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * 删除一条信息记录
	 */
	public boolean delHouse(int id) throws ObjectNotFoundException, DatabaseException {
		// The int id is appended straight into the text, so the statement stays numeric; the
		// statement runs through the inherited exe helper and its result is returned unchanged.
		String sql = "delete from t_2house where id=" + id;
		return exe(sql);
	}
	
	
	/**
	 * 更新点击率
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public void updateHits(int id) throws ObjectNotFoundException, DatabaseException {
		// The UPDATE adds one to the stored Hits value itself, so no read of the current count is
		// needed first; whatever exe returns is discarded.
		String sql = "update t_2house set Hits=Hits+1 where id=" + id;
		exe(sql);
	}
	
	/**
	 * 根据id获得一条房屋信息(表字段全部)
	 */
	public DataField getHouse(int id) {
		// The same comma list is used both in the SELECT and as the field names given to
		// getFirstData, so one string keeps the two in step; it includes DelePass and AgencyCheck,
		// which getShowHouse leaves out.
		String fields = "id,InfoTypeId,CityId,AreaId,HasHouse,Sex,Position,RoomTypeId"
			+ ",FloorLevelId,Area_Start,Area_End,Price,OtherDes,ContactMan,ContactType"
			+ ",DelePass,UserName,UserIp,ToAgencyId,Moditime,AgencyId,Hits,IsCheck"
			+ ",AgencyCheck";
		String sql = "select " + fields + " from t_2house where id=" + id;
		return getFirstData(sql, fields);
	}
	
	/**
	 * 根据ID获得大部分信息数据，用于显示
	 */
	public DataField getShowHouse(int id) {
		// Builds a view for display: the type, city, area, room type and floor level ids are
		// replaced by the Title of the matching lookup row. Each Title is aliased back to the
		// original column name, so the field list below uses the same names as getHouse.
		StringBuffer sql = new StringBuffer("");
		sql.append("select t_2infotype.Title AS InfoTypeId,t_city.Title AS CityId,");
		sql.append("t_area.Title as AreaId,t_2house.HasHouse,t_2house.Sex,t_2house.Position,");
		sql.append("t_2roomtype.Title AS RoomTypeId,t_2floorlevel.Title AS FloorLevelId,");
		sql.append("t_2house.Area_Start,t_2house.Area_End,");
		sql.append("t_2house.Price,t_2house.OtherDes,t_2house.ContactMan,t_2house.ContactType,");
		sql.append("t_2house.Moditime,t_2house.UserName,t_2house.UserIp,t_2house.AgencyId,t_2house.Hits");
		sql.append(" from t_2house,t_2infotype,t_city,t_area,t_2roomtype,t_2floorlevel");
		// The joins are written as WHERE equalities, so a listing with no matching row in any one
		// of the five lookup tables is not returned.
		sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id");
		sql.append(" and t_2house.AreaId=t_area.id and t_2house.RoomTypeId=t_2roomtype.id");
		sql.append(" and t_2house.FloorLevelId=t_2floorlevel.id");
		// Only checked rows (IsCheck=1) qualify, so an unchecked id gives the same outcome from
		// getFirstData as an unknown id.
		sql.append(" and t_2house.IsCheck=1 and t_2house.id=");
		sql.append(id);
		String fields = "InfoTypeId,CityId,AreaId,HasHouse,Sex,Position,RoomTypeId"
			+ ",FloorLevelId,Area_Start,Area_End,Price,OtherDes,ContactMan,ContactType"
			+ ",Moditime,UserName,UserIp,AgencyId,Hits";
		return getFirstData(sql.toString(), fields);
	}
	
	
	
	/**
	 * 获得某会员的房屋信息总记录(已审核)
	 */
	public int getCount_Member(String userid) {
		// Counts only checked listings whose UserName equals userid; the name is escaped before it
		// is placed between quotes.
		String sql = "select count(*) from t_2house where UserName='" + escapeSql(userid) + "' and IsCheck=1";
		return getDataCount(sql);
	}
	
	
	/**
	 * 根据条件组成SQL语句，返回总记录
	 * @param ischeck 审核
	 * @param infotypeid 信息类别
	 * @param cityid 城市
	 * @param areaid 区域
	 * @param floorlevelid 楼层
	 * @param roomtypeid 房间类型
	 * @param agencyid 中介机构
	 * @param toagencyid 发送到的中介机构
	 */
	public int getTotalCount(int ischeck, int infotypeid, int cityid,
			int areaid, int floorlevelid, int roomtypeid, int agencyid,
			int toagencyid) {
		// IsCheck is always filtered, even when ischeck is 0; every other id argument equal to 0
		// means no filter on that column. For example, ischeck 1 and cityid 3 with all the others
		// 0 gives "where IsCheck=1 and CityId=3".
		String sql = "select count(*) from t_2house where IsCheck=" + ischeck;
		if (infotypeid != 0) {
			sql += " and InfoTypeId=" + infotypeid;
		}
		if (cityid != 0) {
			sql += " and CityId=" + cityid;
		}
		if (areaid != 0) {
			sql += " and AreaId=" + areaid;
		}
		if (floorlevelid != 0) {
			sql += " and FloorLevelId=" + floorlevelid;
		}
		if (roomtypeid != 0) {
			sql += " and RoomTypeId=" + roomtypeid;
		}
		if (agencyid != 0) {
			sql += " and AgencyId=" + agencyid;
		}		
		if (toagencyid != 0) {
			sql += " and ToAgencyId=" + toagencyid;
		}					
		return getDataCount(sql);
	}
	
	
	/**
	 * 根据要求组成SQL语句，返回所要查询的多字段
	 */
	public Collection getHouseList(int ischeck, int infotypeid, int cityid,
			int areaid, int floorlevelid, int roomtypeid, int agencyid,
			int toagencyid, int currentpage, int pagesize) {
		// fieldArr names the result fields handed to getData or getDataList_Limit_Normal, while
		// the SELECT itself aliases t_2house.id as hid.
		StringBuffer sql = new StringBuffer(512);
		String fieldArr = "id,Position,Price,Moditime,InfoTypeId,RoomTypeId,CityId";
		// Type 11 pages by id in descending order. The inner query takes the first
		// (currentpage-1)*pagesize+1 matching ids, newest first, and their MIN is the first id of
		// the wanted page; the outer TOP pagesize then takes matching rows at or below it. For
		// example, page 3 of size 10 makes the inner TOP 21, so the outer query starts at the
		// 21st-highest id and returns rows 21 to 30.
		if (DBUtils.getDatabaseType() == 11) { // Using Top
			// 取前N条记录
			sql.append("select top ");
			sql.append(pagesize);
			sql.append(" t_2house.id AS hid,t_2house.Position,t_2house.Price,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" WHERE (t_2house.id <=(SELECT MIN(id) FROM (SELECT TOP "
					+ ((currentpage - 1) * pagesize + 1)
					+ " id "
					+ " FROM t_2house where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
					.append(ischeck);
			// Each filter is appended twice, once inside the subquery and once in the outer query,
			// so both parts select the same rows; a new filter must be added in both places.
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}		
			if (toagencyid != 0) {
				sql.append(" and t_2house.ToAgencyId=").append(toagencyid);
			}					
			sql.append("ORDER BY id DESC) AS t))");
			sql.append(" and t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
				.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}		
			if (toagencyid != 0) {
				sql.append(" and t_2house.ToAgencyId=").append(toagencyid);
			}					
			// Unlike the LIMIT branch and the default branch, which order by Moditime, this branch
			// orders by id.
			sql.append(" ORDER BY t_2house.id DESC");			
			return getData(sql.toString(),fieldArr);
		} else if (DBUtils.getDatabaseType() == 15) { // Using LIMIT
			// 分页sql
			sql.append("select t_2house.id AS hid,t_2house.Position,t_2house.Price,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
				.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}		
			if (toagencyid != 0) {
				sql.append(" and t_2house.ToAgencyId=").append(toagencyid);
			}					
			sql.append(" order by t_2house.Moditime desc");
			sql.append(" limit ");
			// The offset is (currentpage-1)*pagesize, so page 3 of size 10 gives "limit 20,10":
			// skip 20 rows and return the next 10, newest Moditime first. Pages are counted from
			// 1.
			sql.append((currentpage - 1) * pagesize);
			sql.append(",");
			sql.append(pagesize);
			return getData(sql.toString(),fieldArr);
		} else {
			sql.append("select t_2house.id AS hid,t_2house.Position,t_2house.Price,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
				.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}		
			if (toagencyid != 0) {
				sql.append(" and t_2house.ToAgencyId=").append(toagencyid);
			}					
			sql.append(" order by t_2house.Moditime desc");
			// The page size and the row offset, e.g. 10 and 20 for page 3, go to the inherited
			// getDataList_Limit_Normal and are not written into the SQL.
			return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
	}
	
	
	/**
	 * 获得某会员的房屋信息列表
	 */
	public Collection getHouseList_Member(String userid, int currentpage,
			int pagesize) {
		// Lists one member's listings with the same three database-type paging branches as
		// getHouseList, but with no IsCheck condition. A null userid drops the UserName filter, so
		// every owner's rows are listed.
		StringBuffer sql = new StringBuffer(512);
		String fieldArr = "id,Position,Moditime,InfoTypeId,RoomTypeId,CityId";
		if (DBUtils.getDatabaseType() == 11) { // Using Top
			// 取前N条记录
			sql.append("select top ");
			sql.append(pagesize);
			sql.append(" t_2house.id AS hid,t_2house.Position,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" WHERE (t_2house.id <=(SELECT MIN(id) FROM (SELECT TOP "
					+ ((currentpage - 1) * pagesize + 1)
					+ " id "
					+ " FROM t_2house where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id");
			// The escaped, quoted userid is added to both the subquery and the outer query so the
			// two select the same rows.
			if (userid != null) {
				sql.append(" and t_2house.UserName='").append(escapeSql(userid)).append("'");
			}
			sql.append(" ORDER BY id DESC) AS t))");
			sql.append(" and t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id");
			if (userid != null) {
				sql.append(" and t_2house.UserName='").append(escapeSql(userid)).append("'");
			}
			sql.append(" ORDER BY t_2house.id DESC");			
			return getData(sql.toString(),fieldArr);		
		} else if (DBUtils.getDatabaseType() == 15) { // Using LIMIT
			// 分页sql
			sql.append("select t_2house.id AS hid,t_2house.Position,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id");
			if (userid != null) {
				sql.append(" and t_2house.UserName='").append(escapeSql(userid)).append("'");
			}
			sql.append(" order by t_2house.Moditime desc");
			sql.append(" limit ");
			sql.append((currentpage - 1) * pagesize);
			sql.append(",");
			sql.append(pagesize);
			return getData(sql.toString(),fieldArr);	
		} else {
			sql.append("select t_2house.id AS hid,t_2house.Position,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id");
			if (userid != null) {
				sql.append(" and t_2house.UserName='").append(escapeSql(userid)).append("'");
			}
			sql.append(" order by t_2house.Moditime desc");
			return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
	}
	
	/**
	 * 根据条件组成SQL语句，返回总记录
	 * @param ischeck 审核
	 * @param infotypeid 信息类别
	 * @param cityid 城市
	 * @param areaid 区域
	 * @param floorlevelid 楼层
	 * @param roomtypeid 房间类型
	 * @param agencyid 中介机构
	 */
	public int getTotalCount(int ischeck, int infotypeid, int cityid,
			int areaid, int floorlevelid, int roomtypeid, int agencyid,
			int area_start, int area_end, int price_start, int price_end, String pos) {
		// Counts with the same id filters as the first overload, except that toagencyid is absent
		// here, plus area, price and position filters. It uses exactly the conditions of the
		// matching getHouseList overload, so a count and its pages agree.
		String sql = "select count(*) from t_2house where IsCheck=" + ischeck;
		if (infotypeid != 0) {
			sql += " and InfoTypeId=" + infotypeid;
		}
		if (cityid != 0) {
			sql += " and CityId=" + cityid;
		}
		if (areaid != 0) {
			sql += " and AreaId=" + areaid;
		}
		if (floorlevelid != 0) {
			sql += " and FloorLevelId=" + floorlevelid;
		}
		if (roomtypeid != 0) {
			sql += " and RoomTypeId=" + roomtypeid;
		}
		if (agencyid != 0) {
			sql += " and AgencyId=" + agencyid;
		}
		// The area range applies only when both bounds are nonzero and start is less than end. For
		// example, 50 and 120 give Area_Start>=50 and Area_End<=120, so a listing's whole range
		// must lie inside; 120 and 50, or any 0 bound, add no area filter.
		if (area_start != 0 && area_end != 0 && area_start < area_end) {
			sql += " and Area_Start>=" + area_start + " and Area_End<=" + area_end;
		}
		// Price follows the same rule, but both bounds are compared with the single Price column,
		// e.g. 1000 and 3000 keep prices from 1000 to 3000 inclusive.
		if (price_start != 0 && price_end != 0 && price_start < price_end) {
			sql += " and Price>=" + price_start + " and Price<=" + price_end;
		}
		// A non-null pos becomes a substring match on Position; escapeSql doubles quotes, while %
		// and _ in pos keep their LIKE meaning.
		if (pos != null) {
			sql += " and Position like '%" + escapeSql(pos) + "%'";
		}
		return getDataCount(sql);
	}
	
	
	/**
	 * 根据条件分页返回信息列表
	 */
	public Collection getHouseList(int ischeck, int infotypeid, int cityid,
			int areaid, int floorlevelid, int roomtypeid, int agencyid,
			int area_start, int area_end, int price_start, int price_end, String pos, int currentpage,
			int pagesize) {
		StringBuffer sql = new StringBuffer(512);
		// This overload has no Price in its field list, unlike the first getHouseList, while its
		// filters match the getTotalCount overload with the same arguments.
		String fieldArr = "id,Position,Moditime,InfoTypeId,RoomTypeId,CityId";
		if (DBUtils.getDatabaseType() == 11) { // Using Top
			// 取前N条记录
			sql.append("select top ");
			sql.append(pagesize);
			sql.append(" t_2house.id AS hid,t_2house.Position,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" WHERE (t_2house.id <=(SELECT MIN(id) FROM (SELECT TOP "
					+ ((currentpage - 1) * pagesize + 1)
					+ " id "
					+ " FROM t_2house where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
					.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}
			// The range and position filters use the same guards as in getTotalCount and, like the
			// id filters, are repeated in the outer query.
			if (area_start != 0 && area_end != 0 && area_start < area_end) {
				sql.append(" and t_2house.Area_Start>=" + area_start + " and t_2house.Area_End<=" + area_end);
			}
			if (price_start != 0 && price_end != 0 && price_start < price_end) {
				sql.append(" and t_2house.Price>=" + price_start + " and t_2house.Price<=" + price_end);
			}
			if (pos != null) {
				sql.append(" and t_2house.Position like '%" + escapeSql(pos) + "%'");
			}
			sql.append("ORDER BY id DESC) AS t))");
			sql.append(" and t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
				.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}
			if (area_start != 0 && area_end != 0 && area_start < area_end) {
				sql.append(" and t_2house.Area_Start>=" + area_start + " and t_2house.Area_End<=" + area_end);
			}
			if (price_start != 0 && price_end != 0 && price_start < price_end) {
				sql.append(" and t_2house.Price>=" + price_start + " and t_2house.Price<=" + price_end);
			}
			if (pos != null) {
				sql.append(" and t_2house.Position like '%" + escapeSql(pos) + "%'");
			}
			sql.append(" ORDER BY t_2house.id DESC");			
			return getData(sql.toString(),fieldArr);
		} else if (DBUtils.getDatabaseType() == 15) { // Using LIMIT
			// 分页sql
			sql.append("select t_2house.id AS hid,t_2house.Position,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
				.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}
			if (area_start != 0 && area_end != 0 && area_start < area_end) {
				sql.append(" and t_2house.Area_Start>=" + area_start + " and t_2house.Area_End<=" + area_end);
			}
			if (price_start != 0 && price_end != 0 && price_start < price_end) {
				sql.append(" and t_2house.Price>=" + price_start + " and t_2house.Price<=" + price_end);
			}
			if (pos != null) {
				sql.append(" and t_2house.Position like '%" + escapeSql(pos) + "%'");
			}			
			sql.append(" order by t_2house.Moditime desc");
			sql.append(" limit ");
			// Same offset as the other LIMIT branches: (currentpage-1)*pagesize rows skipped,
			// pagesize rows returned.
			sql.append((currentpage - 1) * pagesize);
			sql.append(",");
			sql.append(pagesize);
			return getData(sql.toString(),fieldArr);
		} else {
			sql.append("select t_2house.id AS hid,t_2house.Position,t_2house.Moditime,");
			sql.append("t_2infotype.Title AS InfoTypeId,t_2roomtype.Title AS RoomTypeId,t_city.Title AS CityId");
			sql.append(" from t_2house,t_2infotype,t_2roomtype,t_city");
			sql.append(" where t_2house.InfoTypeId=t_2infotype.id and t_2house.CityId=t_city.id and t_2house.RoomTypeId=t_2roomtype.id and t_2house.IsCheck=")
				.append(ischeck);
			if (infotypeid != 0) {
				sql.append(" and t_2house.InfoTypeId=").append(infotypeid);
			}
			if (cityid != 0) {
				sql.append(" and t_2house.CityId=").append(cityid);
			}
			if (areaid != 0) {
				sql.append(" and t_2house.AreaId=").append(areaid);
			}
			if (floorlevelid != 0) {
				sql.append(" and t_2house.FloorLevelId=").append(floorlevelid);
			}
			if (roomtypeid != 0) {
				sql.append(" and t_2house.RoomTypeId=").append(roomtypeid);
			}
			if (agencyid != 0) {
				sql.append(" and t_2house.AgencyId=").append(agencyid);
			}
			if (area_start != 0 && area_end != 0 && area_start < area_end) {
				sql.append(" and t_2house.Area_Start>=" + area_start + " and t_2house.Area_End<=" + area_end);
			}
			if (price_start != 0 && price_end != 0 && price_start < price_end) {
				sql.append(" and t_2house.Price>=" + price_start + " and t_2house.Price<=" + price_end);
			}
			if (pos != null) {
				sql.append(" and t_2house.Position like '%" + escapeSql(pos) + "%'");
			}			
			sql.append(" order by t_2house.Moditime desc");
			// The default branch leaves paging to the inherited helper, with the offset computed
			// as in the LIMIT branch.
			return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
		}
	}
	
	
	
	
	
	/**
	 * 根据信息删除密码，删除一条信息
	 * @return boolean
	 */
	public boolean delHouse(int id, String delepass) {
		// Deletes only when both id and DelePass match the row. A wrong password, an unknown id or
		// an SQLException, which is logged, all give false, and nothing is deleted.
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql = "delete from t_2house where id=? and DelePass=?";
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, delepass);
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}	
		} catch (SQLException e) {
			log.error("add delHouse error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	
	/**
	 * 删除信息中属于自己的信息
	 */
	public boolean delHouse_Member(int id, String userid) {
		// Like the password delete, but the row must carry userid in UserName, so a member can
		// only remove rows stored under their own name.
		Connection conn = null;
		PreparedStatement ps = null;
		boolean returnValue = true;
		String sql = "delete from t_2house where id=? and UserName=?";
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, userid);
			if (ps.executeUpdate() != 1) {
				returnValue = false;
			}	
		} catch (SQLException e) {
			log.error("add delHouse error", e);
			returnValue = false;
		} finally {
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}	
	
	
	
	/**
	 * 判断是否属于某个会员的房屋信息
	 */
	public boolean checkMemberOwn(int id, String userid) {
		// Reports whether any row has both this id and this UserName; only rs.next() is used, and
		// no columns are read. On SQLException the catch returns false, and the finally block
		// still closes the result set, statement and connection first.
		boolean returnValue = false;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select * from t_2house where id=? and UserName=?"); 			
			ps.setInt(1, id);
			ps.setString(2, userid);
			rs = ps.executeQuery();
			if (rs.next()) {
				returnValue = true;
			} else {
				returnValue = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);	
		}
		return returnValue;
	}
	
	
	/**
	 * 判断是否属于某个中介的房屋信息
	 */
	public boolean checkAgencyOwn(int id, int agencyid) {
		// Same existence test as checkMemberOwn, matching AgencyId instead of UserName and binding
		// it as an int.
		boolean returnValue = false;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select * from t_2house where id=? and AgencyId=?"); 			
			ps.setInt(1, id);
			ps.setInt(2, agencyid);
			rs = ps.executeQuery();
			if (rs.next()) {
				returnValue = true;
			} else {
				returnValue = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);	
		}
		return returnValue;
	}	
	
	
	
	
	/**
	 * 批量删除
	 */
	public void batDel(String[] s) {
		// The statement has one placeholder, for the id; the array of id strings goes with it to
		// the inherited bat helper.
		String sql = "delete from t_2house where id=?";
		bat(sql, s);
	}
	
	
	/**
	 * 批量审核
	 */
	public void batCheck(String[] s) {
		// Sets IsCheck to 1, the value that getShowHouse and getCount_Member require before a row
		// counts or shows.
		String sql = "update t_2house set IsCheck=1 where id=?";
		bat(sql, s);
	}
	
	/**
	 * 批量取消审核
	 */
	public void batUnCheck(String[] s) {
		// Sets IsCheck back to 0, which hides those rows from getShowHouse, getCount_Member and
		// any list or count called with ischeck 1.
		String sql = "update t_2house set IsCheck=0 where id=?";
		bat(sql, s);
	}
	
	
}
