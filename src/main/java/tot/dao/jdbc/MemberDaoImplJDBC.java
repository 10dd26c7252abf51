/*
 * Reads and writes member rows in the t_member table, and most failures come back as false, zero
 * or empty results rather than exceptions. Single-row lookups and updates bind values through
 * PreparedStatement. Each of them opens its own connection and closes the result set, statement
 * and connection in finally. Bulk and admin operations build SQL text and pass it to the inherited
 * exe, bat, getData, getFirstData, getDataCount and getDataList_Limit_Normal helpers, with string
 * values run through escapeSql first. A member moves from reg, which stores the password through
 * getMD5of32 together with the caller's IsVerified and VerifyCode, through memberVerify and
 * modVerify, to memberLogin, which transforms the input the same way and succeeds only when
 * IsVerified is 1 and IsLock is 0. getMemberList and getMemberNum apply the same lock, vip and uid
 * filters, so a count can be paired with its pages.
 */
package tot.dao.jdbc;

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
import tot.util.MD5;

/**
 * 实现会员DAO接口
 * @see tot.dao.AbstractDao（DAO的基类）
 * @see tot.util.*
 * @see tot.db.*
 * @see java.sql.*
 * @see java.util.Collection
 * <p/>
 * 用于操作查询数据
 */

public class MemberDaoImplJDBC extends AbstractDao {
  /**
   * Shared logger; only some methods report SQL errors through it, while the others print stack
   * traces instead.
   */
  private static Log log = LogFactory.getLog(MemberDaoImplJDBC.class);

  /**
   * 转义拼接进SQL字符串字面量的值
   * @param value 原始值
   * @return 转义后的值，null原样返回
   */
  private static String escapeSql(String value) {
    if (value == null) {
      return null;
    }
    String escaped = value;
    // For database type 15, the type getMemberList pages with limit, backslashes are doubled so a
    // backslash in the value stays a literal character instead of acting as an escape inside the
    // quoted literal.
    if (DBUtils.getDatabaseType() == 15) {
      escaped = escaped.replace("\\", "\\\\");
    }
    // Single quotes are doubled for every database type; for example it's becomes it''s, which the
    // quoted SQL literal reads back as it's.
    return escaped.replace("'", "''");
  }

  /**
   * 用户id查询成员信息
   * @param userid 成员用户id
   * @return 是否正确查询信息
   */
  public boolean findByUserId(String userid) {
    boolean returnValue = false;

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      conn = DBUtils.getConnection();
      // Any matching row counts; none of the selected columns are read.
      ps = conn.prepareStatement("select * from t_member where UserId=?");
      ps.setString(1, userid);
      rs = ps.executeQuery();

      if (rs.next()) {
        returnValue = true;
      } else {
        returnValue = false;
      }

    } catch (SQLException e) {
      // A SQL error is printed and the method returns false, so callers cannot tell a failed query
      // from an unknown user.
      e.printStackTrace();

    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 根据成员邮箱查询成员信息
   * @param email 成员邮箱
   * @return 是否正确查询信息
   */
  public boolean findByEmail(String email) {
    boolean returnValue = false;

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      conn = DBUtils.getConnection();
      // Same existence test as findByUserId but on Email; several members sharing one address
      // still yield true.
      ps = conn.prepareStatement("select * from t_member where Email=?");
      ps.setString(1, email);
      rs = ps.executeQuery();

      if (rs.next()) {
        returnValue = true;
      } else {
        returnValue = false;
      }

    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 用过成员用户id查询VIP
   * @param uid
   * @return 成员VIP
   */
  public boolean isVip(String uid) {
    boolean returnValue = false;

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      conn = DBUtils.getConnection();
      // Both conditions must hold, so an unknown user and a non-VIP user both return false; only a
      // Vip value of exactly 1 counts.
      ps = conn.prepareStatement("select * from t_member where Vip=1 and UserId=?");
      ps.setString(1, uid);
      rs = ps.executeQuery();

      if (rs.next()) {
        returnValue = true;
      } else {
        returnValue = false;
      }

    } catch (SQLException e) {
      e.printStackTrace();

    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 用过成员用户id查询锁定成员
   * @param uid
   * @return 成员是否被锁定
   */
  public boolean isLocked(String uid) {
    boolean returnValue = false;

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      conn = DBUtils.getConnection();
      // Only IsLock equal to 1 counts as locked here, while memberLogin requires IsLock equal to
      // 0.
      ps = conn.prepareStatement("select * from t_member where IsLock=1 and UserId=?");
      ps.setString(1, uid);
      rs = ps.executeQuery();

      if (rs.next()) {
        returnValue = true;
      } else {
        returnValue = false;
      }

    } catch (SQLException e) {
      e.printStackTrace();

    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 查询会员钱款
   * @param uid 会员用户id
   * @return 会员用户钱款
   */
  public float getMoney(String uid) {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Stays 0 when no row matches or the query fails, so both cases look the same as a member
    // whose balance really is zero.
    float returnValue = 0;

    try {
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement("select Money from t_member where UserId=?");
      ps.setString(1, uid);
      rs = ps.executeQuery();

      if (rs.next()) {
        // Money is read as a float; updateMoney changes it in the database, not here.
        returnValue = rs.getFloat(1);
      }

    } catch (SQLException e) {
      e.printStackTrace();

    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 通过会员用户id查询会员积分
   * @param uid
   * @return 查询会员积分
   */
  public int getScore(String uid) {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Defaults to 0 for a missing user or a SQL error, as in getMoney.
    int returnValue = 0;

    try {
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement("select Score from t_member where UserId=?");
      ps.setString(1, uid);
      rs = ps.executeQuery();

      if (rs.next()) {
        returnValue = rs.getInt(1);
      }

    } catch (SQLException e) {
      e.printStackTrace();

    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 测试密码安全问题和答案
   * @param userid     安全提问用户id
   * @param passask    安全问题
   * @param passanswer 安全答案
   * @return 正确密码安全问题和答案
   */
  public boolean checkPassAsk(String userid, String passask, String passanswer) {
    boolean returnValue = false;

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      conn = DBUtils.getConnection();
      // The question is part of the WHERE clause, so a wrong question finds no row and returns
      // false before any answer is compared.
      ps = conn.prepareStatement("select PassAnswer from t_member where UserId=? and PassAsk=?");
      ps.setString(1, userid);
      ps.setString(2, passask);
      rs = ps.executeQuery();

      if (rs.next()) {
        // The stored answer is compared with equals, so the match is exact and case-sensitive, and
        // the answer is not passed through getMD5of32 the way the login password is.
        if (rs.getString(1).equals(passanswer)) {
          returnValue = true;
        } else {
          returnValue = false;
        }
      } else {
        returnValue = false;
      }

    } catch (SQLException e) {
      e.printStackTrace();
      // Returning from the catch block still runs finally, so the resources are closed on this
      // path as well.
      return false;
    } finally {
      DBUtils.closeResultSet(rs);
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 会员注册
   * @param userid      用户id
   * @param passwd      密码
   * @param passask     密码安全问题
   * @param passanswer  密码安全答案
   * @param sex         性别
   * @param area        所在地
   * @param address     联系地址
   * @param email       邮箱
   * @param tel         电话
   * @param mobile      手机
   * @param realname    姓名
   * @param im          IM
   * @param homepage    主页
   * @param regip       注册IP
   * @param regtime     注册时间
   * @param isverified  是否已验证
   * @param verifycode  验证码
   * @return 会员正确注册信息
   */
  public boolean reg(String userid,
                     String passwd,
                     String passask,
                     String passanswer,
                     String sex,
                     String area,
                     String address,
                     String email,
                     String tel,
                     String mobile,
                     String realname,
                     String im,
                     String homepage,
                     String regip,
                     Timestamp regtime,
                     int isverified,
                     String verifycode) {

    Connection conn = null;
    PreparedStatement ps = null;
    // Starts true and is cleared only if the insert does not report exactly one row.
    boolean returnValue = true;

    String sql = "insert into t_member(UserId,UserPass,PassAsk,PassAnswer,Sex,Area,Address,Email,Tel,Mobile,RealName,Im,HomePage,RegIp,RegTime,IsVerified,VerifyCode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    try {
      MD5 md5 = new MD5();
      // The password is replaced by the result of getMD5of32 before binding; memberLogin and
      // changePass transform their input the same way, so the stored value and the login
      // comparison agree.
      passwd = md5.getMD5of32(passwd);
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement(sql);
      ps.setString(1, userid);
      ps.setString(2, passwd);
      ps.setString(3, passask);
      ps.setString(4, passanswer);
      ps.setString(5, sex);
      ps.setString(6, area);
      ps.setString(7, address);
      ps.setString(8, email);
      ps.setString(9, tel);
      ps.setString(10, mobile);
      ps.setString(11, realname);
      ps.setString(12, im);
      ps.setString(13, homepage);
      ps.setString(14, regip);
      ps.setTimestamp(15, regtime);
      // IsVerified comes from the caller; when it is not 1 the member cannot log in until
      // modVerify sets it, and memberVerify is what checks the VerifyCode bound next.
      ps.setInt(16, isverified);
      ps.setString(17, verifycode);

      if (ps.executeUpdate() != 1) {
        returnValue = false;
      }
    } catch (SQLException e) {
      e.printStackTrace();
      // Any SQLException, such as a rejected insert, is printed and reported as false.
      return false;
    } finally {
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 会员信息修改
   * @param userid      用户id
   * @param sex         性别
   * @param age         年龄
   * @param province    省
   * @param city        城市
   * @param area        所在地
   * @param address     联系地址
   * @param email       邮箱
   * @param tel         电话
   * @param mobile      手机
   * @param realname    姓名
   * @param im          IM
   * @param homepage    主页
   * @param nation      国籍
   * @param polityface  政治面貌
   * @param edudegree   学历
   * @param edusubject  专业
   * @param postcode    邮政编码
   * @param finishschool  毕业学校
   * @return 正确会员信息修改
   */
  public boolean mod(String userid,
                     String sex,
                     String age,
                     String province,
                     String city,
                     String area,
                     String address,
                     String email,
                     String tel,
                     String mobile,
                     String realname,
                     String im,
                     String homepage,
                     String nation,
                     String polityface,
                     String edudegree,
                     String edusubject,
                     String postcode,
                     String finishschool) {

    Connection conn = null;
    PreparedStatement ps = null;
    boolean returnValue = true;

    // Every listed column is overwritten, so a null argument stores NULL; callers must pass the
    // current values for fields they do not mean to change. Only UserId selects the row.
    String sql = "update t_member set Sex=?,Age=?,Province=?,City=?,Area=?,Address=?,Email=?,Tel=?,Mobile=?,RealName=?,Im=?,HomePage=?,Nation=?,PolityFace=?,EduDegree=?,EduSubject=?,PostCode=?,FinishSchool=? where UserId=?";

    try {
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement(sql);
      ps.setString(1, sex);
      ps.setString(2, age);
      ps.setString(3, province);
      ps.setString(4, city);
      ps.setString(5, area);
      ps.setString(6, address);
      ps.setString(7, email);
      ps.setString(8, tel);
      ps.setString(9, mobile);
      ps.setString(10, realname);
      ps.setString(11, im);
      ps.setString(12, homepage);
      ps.setString(13, nation);
      ps.setString(14, polityface);
      ps.setString(15, edudegree);
      ps.setString(16, edusubject);
      ps.setString(17, postcode);
      ps.setString(18, finishschool);
      ps.setString(19, userid);

      // Zero rows (unknown user) and more than one row both give false, although in the second
      // case the rows were changed.
      if (ps.executeUpdate() != 1) {
        returnValue = false;
      }
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    } finally {
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 修改银行
   * @param userid       用户id
   * @param bankid       银行id
   * @param bankprovince 银行省级
   * @param bankcity     银行所在的城市
   * @param banktype     银行类型
   * @param bankname     银行名称
   * @param idcard       卡证件
   * @return 正确修改的银行
   */
  public boolean modBank(String userid, String bankid, String bankprovince, String bankcity, int banktype, String bankname, String idcard) {
    Connection conn = null;
    PreparedStatement ps = null;
    boolean returnValue = true;

    String sql = "update t_member set BankId=?,BankProvince=?,BankCity=?,BankType=?,BankName=?,IDCard=? where UserId=?";

    try {
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement(sql);
      ps.setString(1, bankid);
      ps.setString(2, bankprovince);
      ps.setString(3, bankcity);
      // BankType is the only numeric column in this update and is bound with setInt.
      ps.setInt(4, banktype);
      ps.setString(5, bankname);
      ps.setString(6, idcard);
      ps.setString(7, userid);

      if (ps.executeUpdate() != 1) {
        returnValue = false;
      }
    } catch (SQLException e) {
      // Errors here go to the class logger instead of standard error.
      log.error("mod error ", e);
      return false;
    } finally {
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 修改提现密码
   *
   * @param userid 用户ID
   * @param pass 密码
   * @param oldpass 旧密码
   * @return 操作成功返回true
   */
  public boolean modBankPass(String userid, String pass, String oldpass) {
    Connection conn = null;
    PreparedStatement ps = null;
    boolean returnValue = true;

    // The old password is part of the WHERE clause, so the row changes only when it matches the
    // stored WithdrawalsPass; a wrong old password and an unknown user both give false.
    String sql = "update t_member set WithdrawalsPass=? where UserId=? and WithdrawalsPass=?";

    try {
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement(sql);
      // Both withdrawal passwords are bound exactly as given, without the getMD5of32 step used for
      // UserPass.
      ps.setString(1, pass);
      ps.setString(2, userid);
      ps.setString(3, oldpass);

      if (ps.executeUpdate() != 1) {
        returnValue = false;
      }
    } catch (SQLException e) {
      log.error("mod error ", e);
      return false;
    } finally {
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 修改用户密码
   * @param userid   用户id
   * @param passwd   密码
   * @return 正确更改密码
   */
  public boolean changePass(String userid, String passwd) {
    Connection conn = null;
    PreparedStatement ps = null;
    boolean returnValue = true;

    // No old password is checked here, unlike modBankPass; whatever UserId is given gets the new
    // password.
    String sql = "update t_member set UserPass=? where UserId=?";

    try {
      MD5 md5 = new MD5();
      // Transformed the same way as in reg, so memberLogin keeps matching after the change.
      passwd = md5.getMD5of32(passwd);
      conn = DBUtils.getConnection();
      ps = conn.prepareStatement(sql);
      ps.setString(1, passwd);
      ps.setString(2, userid);
      if (ps.executeUpdate() != 1) {
        returnValue = false;
      }
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    } finally {
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }

    return returnValue;
  }

  /**
   * 验证用户实例
   * @param userid  用户id
   * @param vcode   验证代码
   * @return 用户和验证代码是否正确
   * @throws ObjectNotFoundException
   * @throws DatabaseException
   */
  public boolean memberVerify(String userid, String vcode) throws ObjectNotFoundException, DatabaseException {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    boolean returnValue = false;

    // A null user id or code returns false without opening a connection.
    if (userid != null && vcode != null) {
      try {
        conn = DBUtils.getConnection();
        // Only checks that the code matches the stored VerifyCode; it does not set IsVerified,
        // which modVerify does separately.
        ps = conn.prepareStatement("select * from t_member where UserId=? and VerifyCode=?");
        ps.setString(1, userid);
        ps.setString(2, vcode);
        rs = ps.executeQuery();

        if (rs.next()) {
          returnValue = true;
        }

      } catch (SQLException e) {
        log.error("Sql Execution Error!", e);
        return false;
      } finally {
        DBUtils.closeResultSet(rs);
        DBUtils.closePrepareStatement(ps);
        DBUtils.closeConnection(conn);
      }
      return returnValue;
    } else {
      return false;
    }
  }

  /**
   * 验证用户可否登录
   * @param userid 用户ID
   * @param passwd 密码
   * @return 用户ID密码是不是正确
   * @throws ObjectNotFoundException
   *          DatabaseException
   */
  public boolean memberLogin(String userid, String passwd) throws ObjectNotFoundException, DatabaseException {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    boolean returnValue = false;

    // Null credentials return false before any hashing or database access.
    if (userid == null || passwd == null) {
      return false;
    } else {
      try {
        MD5 md5 = new MD5();
        passwd = md5.getMD5of32(passwd);
        conn = DBUtils.getConnection();
        // The transformed input is compared with UserPass, and the row must also be unlocked and
        // verified, so a wrong password, a locked member and an unverified member all give the
        // same false.
        ps = conn.prepareStatement("select * from t_member where UserId=? and UserPass=? and IsLock=0 and IsVerified=1");
        ps.setString(1, userid);
        ps.setString(2, passwd);
        rs = ps.executeQuery();

        if (rs.next()) {
          returnValue = true;
        }

      } catch (SQLException e) {
        log.error("Sql Execution Error!", e);
        return false;
      } finally {
        DBUtils.closeResultSet(rs);
        DBUtils.closePrepareStatement(ps);
        DBUtils.closeConnection(conn);
      }
      return returnValue;
    }
  }

  /**
   * 通过用户ID删除会员
   * @param userid 用户ID
   * @return 删除会员信息
   * @throws ObjectNotFoundException
   * 			 DatabaseException
   */
  public boolean deleMember(String userid) throws ObjectNotFoundException, DatabaseException {
	  // The user id is escaped and quoted into the SQL text; the result is whatever exe reports.
	  return exe("delete from t_member where UserId='" + escapeSql(userid) + "'");
  }

  /**
   * 获取会员信息列表
   *
   * @param lock 会员锁
   * @param vip  VIP
   * @param uid  用户ID
   * @param currentpage 当前页面
   * @param pagesize    页面大小
   * @return 正确获得会员信息
   */
  public Collection getMemberList(int lock, int vip, String uid, int currentpage, int pagesize) {
    StringBuffer sql = new StringBuffer(512);

    // The same column list serves as the select list and as the field names handed to getData, so
    // the two stay in the same order.
    String fieldArr = "id,UserId,Sex,Email,Mobile,Tel,RealName,Score,Money,IsChecked,IsLock,RegTime,Vip";

    //SQL Server分页处理
    if (DBUtils.getDatabaseType() == 11) {
      // Pages without limit: the inner query takes the top (currentpage-1)*pagesize+1 matching ids
      // in descending order, and their MIN is the first id of the wanted page. For page 3 of size
      // 10, TOP 21 ids are taken, the smallest is the 21st-highest id, and the outer TOP 10
      // returns rows at or below it, that is rows 21 to 30.
      sql.append("select top ").append(pagesize).append(" ").append(fieldArr).append(" from t_member WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP " + ((currentpage - 1) * pagesize + 1) + " id  FROM t_member where 1=1");

      // A zero lock or vip means no filter, so this method cannot select only unlocked or only
      // non-VIP members.
      if (lock != 0) {
        sql.append(" and IsLock=").append(lock);
      }
      if (vip != 0) {
        sql.append(" and Vip=").append(vip);
      }
      // A null uid skips the filter; an empty string yields like '%%', which matches every
      // non-null UserId.
      if (uid != null) {
        sql.append(" and UserId like '%").append(escapeSql(uid)).append("%'");
      }

      sql.append(" ORDER BY id DESC) AS t))");

      // The filters are repeated on the outer query because the id bound alone would also admit
      // non-matching rows below the page start.
      if (lock != 0) {
        sql.append(" and IsLock=").append(lock);
      }
      if (vip != 0) {
        sql.append(" and Vip=").append(vip);
      }
      if (uid != null) {
        sql.append(" and UserId like '%").append(escapeSql(uid)).append("%'");
      }

      // The outer order must match the inner descending order, or the page would not begin at the
      // bound id.
      sql.append(" ORDER BY id DESC");

      return getData(sql.toString(), fieldArr);
    }

    //MySQL分页处理
    else if (DBUtils.getDatabaseType() == 15) {
      sql.append("select ").append(fieldArr).append(" from t_member where 1=1");

      if (lock != 0) {
        sql.append(" and IsLock=").append(lock);
      }
      if (vip != 0) {
        sql.append(" and Vip=").append(vip);
      }
      if (uid != null) {
        sql.append(" and UserId like '%").append(escapeSql(uid)).append("%'");
      }

      // Uses the offset,count form of limit: page 3 of size 10 gives limit 20,10, which is rows 21
      // to 30, and page 1 gives offset 0.
      sql.append(" order by id desc limit ");
      sql.append((currentpage - 1) * pagesize);
      sql.append(",").append(pagesize);

      return getData(sql.toString(), fieldArr);
    }

    else {
      sql.append("select ").append(fieldArr).append(" from t_member where 1=1");

      if (lock != 0) {
        sql.append(" and IsLock=").append(lock);
      }
      if (vip != 0) {
        sql.append(" and Vip=").append(vip);
      }
      if (uid != null) {
        sql.append(" and UserId like '%").append(escapeSql(uid)).append("%'");
      }

      sql.append(" order by id desc");

      // Other database types get an ordered query with no paging clause; the page size and the
      // offset (currentpage-1)*pagesize are passed to getDataList_Limit_Normal instead, for
      // example offset 20 for page 3 of size 10.
      return getDataList_Limit_Normal(sql.toString(), fieldArr, pagesize, (currentpage - 1) * pagesize);
    }
  }

  /**
   * 指定积分数更新用户积分
   * @param userid  用户ID
   * @param num     数量
   * @throws ObjectNotFoundException
   *						DatabaseException
   */
  public void updateScore(String userid, int num) throws ObjectNotFoundException, DatabaseException {
    // Adds num to the stored score in a single statement without reading it first, so a negative
    // num lowers the score.
    exe("update t_member set Score=Score+" + num + " where UserId='" + escapeSql(userid) + "'");
  }

  /**
   * 指定金钱数更新用户金钱
   * @param userid  用户ID
   * @param num     数量
   * @throws ObjectNotFoundException
   *						DatabaseException
   */
  public void updateMoney(String userid, float num) throws ObjectNotFoundException, DatabaseException {
    Connection conn = null;
    PreparedStatement ps = null;
    boolean returnValue = true;

    try {
      conn = DBUtils.getConnection();
      // Auto-commit is switched off so that the update is either committed explicitly or rolled
      // back on error.
      conn.setAutoCommit(false);
      // Unlike updateScore, the amount and the id are bound as parameters; a negative num deducts
      // money.
      ps = conn.prepareStatement("update t_member set Money=Money+? where UserId=?");
      ps.setFloat(1, num);
      ps.setString(2, userid);

      if (ps.executeUpdate() != 1) {
        returnValue = false;
      } else {
        returnValue = true;
      }

      conn.commit();

    } catch (SQLException e) {
      // conn is still null if the failure came before a connection was obtained, and then there is
      // nothing to roll back.
      if (conn != null) {
        try {
          conn.rollback();
        } catch (SQLException rollbackError) {
          rollbackError.printStackTrace();
        }
      }
      log.error("Sql Exception Error:", e);
      // The SQLException is logged and replaced by a DatabaseException, so callers get a checked
      // exception here instead of a false result.
      throw new DatabaseException("Got Exception on Call Medthod exeTransaction in tot.dao.AbstractDao");

    } finally {
      if (conn != null) {
        try {
          conn.rollback();
        } catch (SQLException rollbackError) {
          rollbackError.printStackTrace();
        }
      }
      DBUtils.closePrepareStatement(ps);
      DBUtils.closeConnection(conn);
    }
  }

  /**
   * 更改用户积分
   * @param userid 用户ID
   * @param score  积分
   * @throws ObjectNotFoundException
   *						DatabaseException
   */
  public void modScore(String userid, int score) throws ObjectNotFoundException, DatabaseException {
    // Sets an absolute score, whereas updateScore adds to the current one.
    exe("update t_member set Score=" + score + " where UserId='" + escapeSql(userid) + "'");
  }

  /**
   * 查看或更改会员的审核状态
   * @param userid  用户ID
   * @param val     审核状态
   * @throws ObjectNotFoundException
   *						DatabaseException
   */
  public void modCheck(String userid, int val) throws ObjectNotFoundException, DatabaseException {
    // val is written as given, with no range check.
    exe("update t_member set IsChecked=" + val + " where UserId='" + escapeSql(userid) + "'");
  }

  /**
   * 查看或更改会员验证状态
   * @param userid 用户ID
   * @throws ObjectNotFoundException
   *						DatabaseException
   */
  public void modVerify(String userid) throws ObjectNotFoundException, DatabaseException {
    // Sets the flag memberLogin requires; VerifyCode is neither checked nor cleared here.
    exe("update t_member set IsVerified=1 where UserId='" + escapeSql(userid) + "'");
  }

  /**
   * 锁定会员
   * @param s 存储ID
   */
  public void lockMember(String[] s) {
    // Targets rows by the numeric id column rather than UserId; the ids in s are passed to bat for
    // the placeholder. memberLogin rejects these members afterwards.
    bat("update t_member set IsLock=1 where id=?", s);
  }

  /**
   * 解除会员锁定
   * @param s 存储ID
   */
  public void unlockMember(String[] s) {
    // Sets IsLock back to 0, the value memberLogin requires.
    bat("update t_member set IsLock=0 where id=?", s);
  }

  /**
   * 设置会员VIP
   * @param s 存储ID
   */
  public void setVip(String[] s) {
    // Sets Vip to 1, the only value isVip accepts.
    bat("update t_member set Vip=1 where id=?", s);
  }

  /**
   * 取消VIP
   * @param s 存储ID
   */
  public void cancelVip(String[] s) {
    // Sets Vip to 0, which isVip reports as false.
    bat("update t_member set Vip=0 where id=?", s);
  }

  /**
   * 查看或取消会员审核状态
   * @param s   存储ID
   * @param val 审核状态
   */
  public void batCheck(String[] s, int val) {
    // val is concatenated into the text while the id stays a placeholder, so a single statement
    // text serves every id in s.
    bat("update t_member set IsChecked=" + val + " where id=?", s);
  }

  /**
   * 批量删除会员
   * @param s 批处理数组
   */
  public void batDelMember(String[] s) {
    // Deletes by the numeric id; deleMember is the counterpart that deletes by UserId.
    bat("delete from t_member where id=?", s);
  }

  /**
   * 根据ID获取会员信息
   * @param id ID
   * @return 会员信息
   */
  public DataField getMember(int id) {
    // Looks up by the numeric id and returns UserId among the fields; the int is concatenated
    // directly and needs no escaping.
    String fields = "UserId,UserPass,PassAsk,PassAnswer,Sex,Age,Area,Address,Email,Tel,Mobile,RealName,Im,HomePage,Nation,PolityFace,EduDegree,EduSubject,PostCode,FinishSchool,IsLock,Vip,RegIp,RegTime,Province,City,IsChecked,Score,Money,IDCard,BankId,BankProvince,BankCity,BankType,BankName,WithdrawalsPass";
    // The same string serves as the select list and as the field names for getFirstData.
    return getFirstData("select " + fields + " from t_member where id=" + id, fields);
  }

  /**
   * 根据用户ID获取会员信息
   * @param userid 用户ID
   * @return 会员信息
   */
  public DataField getMember(String userid) {
    // Mirror of the int overload: it is keyed by UserId and returns id in place of UserId.
    String fields = "id,UserPass,PassAsk,PassAnswer,Sex,Age,Area,Address,Email,Tel,Mobile,RealName,Im,HomePage,Nation,PolityFace,EduDegree,EduSubject,PostCode,FinishSchool,IsLock,Vip,RegIp,RegTime,Province,City,IsChecked,Score,Money,IDCard,BankId,BankProvince,BankCity,BankType,BankName,WithdrawalsPass";
    return getFirstData("select " + fields + " from t_member where UserId='" + escapeSql(userid) + "'", fields);
  }

  /**
   * 统计会员数
   * @param lock 会员锁
   * @param vip  VIP
   * @param uid  用户ID
   * @return count 返回会员数
   */
  public int getMemberNum(int lock, int vip, String uid) {
    int returnValue = 0;

    // The where 1=1 stub lets each optional filter be appended with and.
    String sql = "select count(*) from t_member where 1=1";

    if (lock != 0) {
      sql += " and IsLock=" + lock;
    }

    if (vip != 0) {
      sql += " and Vip=" + vip;
    }

    // Uses the same filters as getMemberList, so this count fits its pages; for example 25 matches
    // at page size 10 make three pages.
    if (uid != null) {
      sql += " and UserId like '%" + escapeSql(uid) + "%'";
    }

    returnValue = getDataCount(sql);

    return returnValue;
  }
}
