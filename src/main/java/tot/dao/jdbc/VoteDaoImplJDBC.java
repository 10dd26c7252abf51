/*
 * Stores polls in t_vote and their options in t_voteitem, linked by VoteId, with options read in
 * ascending id order so an option's position is stable. Votes are added and edited with their own
 * prepared statements; options are added with zero hits and counted one hit at a time by
 * updateHits. modVoteItem rebuilds the option list and carries hits over by position, using
 * getVoteItemHits. Listing pages chooses its SQL by the database type reported by DBUtils, and
 * isExpired compares a vote's expiry time with the clock.
 */
package tot.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;
import tot.dao.AbstractDao;
import tot.db.DBUtils;
import tot.exception.DatabaseException;
import tot.exception.ObjectNotFoundException;

public class VoteDaoImplJDBC extends AbstractDao{
	private static Log log=LogFactory.getLog(VoteDaoImplJDBC.class);

	public VoteDaoImplJDBC()
	{}
	/**
	 * Same next-id rule as for news: highest id plus one, or 1 when t_vote is empty. addVote
	 * inserts whatever id its caller passes rather than letting the database assign one.
	 */
	public int getLastId()
	{
		DataField df=null;
		int returnValue=0;
		String sql=null;
		sql="select id from t_vote order by id desc";
		Collection lists=getDataList_Limit_Normal(sql,"id",1,0);
		Iterator iter=lists.iterator();
		if(iter.hasNext())
		{
			df=(DataField)iter.next();
		}
		if(df!=null)
			returnValue=Integer.parseInt(df.getFieldValue("id"))+1;
		else
			returnValue=1;
		return returnValue;
	}
	public boolean addVote(int id,String title,int optionnum,int optiontype,int status,Timestamp expirestime,Timestamp moditime)
	{
		Connection conn=null;
		PreparedStatement ps=null;
		boolean returnValue=true;
		String sql="insert into t_vote(id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime) values(?,?,?,?,?,?,?)";
		try
		{
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, title);
			ps.setInt(3,optionnum);
			ps.setInt(4,optiontype);
			ps.setInt(5,status);
			ps.setTimestamp(6,expirestime);
			ps.setTimestamp(7, moditime);
			if(ps.executeUpdate()!=1)
				returnValue=false;
		}
		catch(SQLException e)
		{
			log.error("add Vote error",e);
			returnValue=false;
		}
		finally
		{
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	public boolean modVote(int id,String title,int optionnum,int optiontype,int status,Timestamp expirestime,Timestamp moditime)
	{
		Connection conn=null;
		PreparedStatement ps=null;
		boolean returnValue=true;
		String sql="update t_vote set Title=?,OptionNum=?,OptionType=?,Status=?,ExpiresTime=?,ModiTime=? where id=?";
		try
		{
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement(sql);
			ps.setString(1, title);
			ps.setInt(2,optionnum);
			ps.setInt(3,optiontype);
			ps.setInt(4,status);
			ps.setTimestamp(5,expirestime);
			ps.setTimestamp(6, moditime);
			// The id is bound seventh, after the six column values, because its placeholder is the
			// one in the where clause.
			ps.setInt(7,id);
			if(ps.executeUpdate()!=1)
				returnValue=false;
		}
		catch(SQLException e)
		{
			log.error("mod vote error",e);
			returnValue=false;
		}
		finally
		{
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	/**
	 * Inserts one row per name, each starting at zero hits, reusing one statement by rebinding
	 * both placeholders on every pass. An empty array inserts nothing and still returns true;
	 * per-row update counts are not checked, so only an SQLException makes the result false.
	 */
	public boolean addVoteItem(int voteid,String[] items)
	{
		Connection conn=null;
		PreparedStatement ps=null;
		boolean returnValue=true;
		String sql="insert into t_voteitem(VoteId,ItemName,Hits) values(?,?,0)";
		try
		{
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement(sql);
			for(int i=0;i<items.length;i++)
			{
				ps.setInt(1,voteid);
				ps.setString(2, items[i]);
				ps.executeUpdate();
			}
		}
		catch(SQLException e)
		{
			log.error("add Vote Item error",e);
			returnValue=false;
		}
		finally
		{
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	/**
	 * Sizes the array with a count query, then fills it from a second query in ascending id order,
	 * so hits[0] belongs to the option with the lowest id. Returns null when an error comes before
	 * the array is created, which modVoteItem treats as a reason to change nothing.
	 */
	public int[] getVoteItemHits(int voteid)
	{
		int[] hits=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="select Hits from t_voteitem where VoteId=? order by id asc";
		try
		{
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement("select count(*) from t_voteitem where VoteId=?");
			ps.setInt(1,voteid);
			rs=ps.executeQuery();
			if(rs.next())
			{
				hits=new int[rs.getInt(1)];
			}
			// The first statement and result set are closed here because the variables are reused
			// for the second query, and finally only closes the last ones.
			ps.close();
			rs.close();
			ps=conn.prepareStatement(sql);
			ps.setInt(1,voteid);
			rs=ps.executeQuery();
			int i=0;
			while(rs.next())
			{
				hits[i]=rs.getInt(1);
				i++;
			}
		}
		catch(SQLException e)
		{
			log.error("getVoteItemHitsm error",e);
		}
		finally
		{
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return hits;
	}
	/**
	 * Rebuilds the option list while keeping hits by position: old hits [5,3] with three new names
	 * give [5,3,0]. Hits are read before the delete, since the old rows are gone after it; when
	 * they cannot be read nothing is changed and false is returned.
	 */
	public boolean modVoteItem(int voteid,String[] items) throws ObjectNotFoundException,DatabaseException
	{
		Connection conn=null;
		PreparedStatement ps=null;
		boolean returnValue=true;
		int[] hits=getVoteItemHits(voteid);
		if(hits==null)
			return false;
		String sql="insert into t_voteitem(VoteId,ItemName,Hits) values(?,?,?)";
		try
		{
			conn=DBUtils.getConnection();
			// The old options are removed in the same transaction as the inserts, so a failed
			// insert rolls back to the old options and their hits.
			conn.setAutoCommit(false);
			ps=conn.prepareStatement("delete from t_voteitem where VoteId=?");
			ps.setInt(1,voteid);
			ps.executeUpdate();
			ps.close();
			ps=conn.prepareStatement(sql);
			int hit=0;
			// Old options beyond the new count lose their hits: old [5,3,2] with two names becomes
			// [5,3].
			for(int i=0;i<items.length;i++)
			{
				if(i<hits.length)
					hit=hits[i];
				else
					hit=0;
				ps.setInt(1,voteid);
				ps.setString(2, items[i]);
				ps.setInt(3,hit);
				ps.executeUpdate();
			}
			conn.commit();
		}
		catch(SQLException e)
		{
			log.error("add Vote Item error",e);
			returnValue=false;
			// Rollback brings back the deleted rows; a failure of the rollback itself is only
			// logged, and the method still returns false.
			try
			{
				if(conn!=null)
					conn.rollback();
			}
			catch(SQLException e1)
			{
				log.error("rollback error",e1);
			}
		}
		finally
		{
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
	/**
	 * Deletes from t_vote only; option rows are removed by delVoteItem with the vote's id.
	 */
	public boolean delVote(int id) throws ObjectNotFoundException,DatabaseException
	{
		return exe("delete from t_vote where id="+id);
	}
	public boolean delVoteItem(int voteid) throws ObjectNotFoundException,DatabaseException
	{
		return exe("delete from t_voteitem where VoteId="+voteid);
	}
	/**
	 * Returns every vote at once, unpaged, in ascending id order.
	 */
	public Collection getVotes()
	{
		String sql="select id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime from t_vote order by id asc";
		return getData(sql,"id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime");
	}
	public Collection getVoteItems(int voteid)
	{
		String sql="select id,ItemName,Hits from t_voteitem where VoteId="+voteid+" order by id asc";
		return getData(sql,"id,ItemName,Hits");
	}
	/**
	 * Page numbers start at 1, giving an offset of (currentpage-1)*pagesize, for example 20 for
	 * page 3 of size 10; the database type code picks which SQL form is used.
	 */
	public Collection getVoteList_Limit(int currentpage,int pagesize)
	{
		// paging via LIMIT
		if(DBUtils.getDatabaseType()==15)
		{
			return getDataList_mysqlLimit("select id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime from t_vote",
					"id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime",pagesize,(currentpage-1)*pagesize);
		}
		else
		// paging via nested SELECT TOP
		if(DBUtils.getDatabaseType()==11)
		{
			// For page 3 of size 10 the inner query takes the 21 highest ids, its MIN is the 21st
			// highest, and the outer query takes the 10 ids at or below it in descending order,
			// that is ranks 21 to 30. This branch orders newest first, while the other two send no
			// ORDER BY.
			String sql="SELECT TOP "+pagesize+" id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime FROM t_vote WHERE (id <=(SELECT MIN(id) FROM (SELECT TOP "
				+((currentpage-1)*pagesize+1)+" id  FROM t_vote ORDER BY id DESC) AS t)) ORDER BY id DESC";
			return getData(sql,"id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime");
		}
		else
		{
			return getDataList_Limit_Normal("select id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime from t_vote",
					"id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime",pagesize,(currentpage-1)*pagesize);
		}
	}
	public DataField getVote(int id)
	{
		return getFirstData("select id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime from t_vote where id="+id,
				"id,Title,OptionNum,OptionType,Status,ExpiresTime,ModiTime");
	}
	public int getTotalCount()
	{
		return getDataCount("select count(*) from t_vote");
	}
	/**
	 * The id here is an option row id from t_voteitem, not a vote id; the increment happens inside
	 * the update statement, so no hit count is read into Java first.
	 */
	public boolean updateHits(int id) throws ObjectNotFoundException,DatabaseException
	{
		return exe("update t_voteitem set Hits=Hits+1 where id="+id);
	}
	/**
	 * True when the expiry time has passed, when no vote has this id or when a query error
	 * occurs; false for a vote with no expiry time.
	 */
	public boolean isExpired(int id)
	{
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		// Starting at true makes a missing row count as expired, since only a found row can set
		// false.
		boolean returnValue=true;
		String sql="select ExpiresTime from t_vote where id=?";
		try
		{
			conn=DBUtils.getConnection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1,id);
			rs=ps.executeQuery();
			if(rs.next())
			{
				Timestamp expiresTime=rs.getTimestamp(1);
				// A null expiry maps to Long.MAX_VALUE, so the comparison below never passes and
				// such a vote stays open.
				long expire=expiresTime==null?Long.MAX_VALUE:expiresTime.getTime();
				// The test uses >=, so a vote is already expired at the exact millisecond of its
				// expiry time.
				if(System.currentTimeMillis()>=expire)
				{
					returnValue=true;
				}
				else
				{
					returnValue=false;
				}
			}
		}
		catch(SQLException e)
		{
			returnValue=true;
		}
		finally
		{
			DBUtils.closeResultSet(rs);
			DBUtils.closePrepareStatement(ps);
			DBUtils.closeConnection(conn);
		}
		return returnValue;
	}
}
