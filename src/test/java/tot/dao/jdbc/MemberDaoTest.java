/*
 * Exercises the member DAO against the test database: registration and lookup, verification and
 * login, bank details, balance and score, and the admin flags, listing and deletion. One DAO
 * instance serves every test. The member table is emptied before each test, so each test registers
 * its own members through reg and reads them back through getMember. Lock, VIP, check and
 * batch-delete calls take numeric row ids as strings, which id() reads from a member's row. Most
 * other calls take the user id.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class MemberDaoTest {

    /**
     * Static because it is set once in setUpClass, after the database reset, and reused by every
     * test method.
     */
    private static MemberDaoImplJDBC dao;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDb.reset();
        dao = DaoFactory.getMemberDAO();
    }

    @Before
    public void clear() throws Exception {
        // With no rows left from earlier tests, counts and list orders depend only on what the
        // running test registers.
        TestDb.exec("delete from t_member");
    }

    private static boolean reg(String uid, String pass, int verified, String code) {
        return dao.reg(uid, pass, "ask", "answer", "m", "area", "addr", uid + "@mail.test", "tel",
                "mobile", "Real " + uid, "im", "http://home", "10.0.0.1",
                Timestamp.valueOf("2021-05-06 07:08:09"), verified, code);
    }

    private static String id(String uid) {
        // getMember returns null for an unknown user id, so this helper only works for members
        // that exist.
        return dao.getMember(uid).getFieldValue("id");
    }

    private static List<String> uids(Collection rows) {
        List<String> list = new ArrayList<String>();
        for (Object o : rows) {
            // Keeps the order the list returned, so assertions on the result check order as well
            // as membership.
            list.add(((DataField) o).getFieldValue("UserId"));
        }
        return list;
    }

    @Test
    public void registerAndFind() {
        assertTrue(reg("alice", "secret", 1, "c1"));
        assertFalse("user id is unique", reg("alice", "other", 1, "c2"));
        assertTrue(dao.findByUserId("alice"));
        assertFalse(dao.findByUserId("bob"));
        assertTrue(dao.findByEmail("alice@mail.test"));
        assertFalse(dao.findByEmail("bob@mail.test"));

        DataField m = dao.getMember("alice");
        assertEquals("Real alice", m.getFieldValue("RealName"));
        assertEquals("alice@mail.test", m.getFieldValue("Email"));
        assertEquals("10.0.0.1", m.getFieldValue("RegIp"));
        assertTrue(m.getFieldValue("RegTime").startsWith("2021-05-06 07:08:09"));
        // getMember is overloaded: an int finds a row by id and a String finds it by user id. This
        // round trip shows both reach the same row.
        DataField byId = dao.getMember(Integer.parseInt(m.getFieldValue("id")));
        assertEquals("alice", byId.getFieldValue("UserId"));
        assertEquals("ask", byId.getFieldValue("PassAsk"));
        assertNull(dao.getMember("nobody"));

        // A user id holding a quote and a backslash must be stored and found again unchanged.
        assertTrue(reg("o'neil\\x", "pw", 1, "c3"));
        assertEquals("Real o'neil\\x", dao.getMember("o'neil\\x").getFieldValue("RealName"));
    }

    @Test
    public void verifyAndLogin() throws Exception {
        // Registered with verified 0 and code code9, so login is refused until the code is checked
        // and the member is marked verified.
        assertTrue(reg("carol", "pw1", 0, "code9"));
        assertEquals("stored as its MD5", "6e6fdf956d04289354dcf1619e28fe77",
                dao.getMember("carol").getFieldValue("UserPass"));
        assertFalse("not verified yet", dao.memberLogin("carol", "pw1"));
        assertFalse(dao.memberVerify("carol", "wrong"));
        assertFalse(dao.memberVerify("carol", null));
        // After memberVerify accepts the code, modVerify is called before any login is expected to
        // pass.
        assertTrue(dao.memberVerify("carol", "code9"));
        dao.modVerify("carol");

        assertTrue(dao.memberLogin("carol", "pw1"));
        assertFalse("wrong password", dao.memberLogin("carol", "pw2"));
        assertFalse("unknown user", dao.memberLogin("dave", "pw1"));
        assertFalse(dao.memberLogin("carol", null));

        // lockMember and unlockMember take row ids, not user ids, so the id is read first.
        String[] ids = { id("carol") };
        dao.lockMember(ids);
        assertTrue(dao.isLocked("carol"));
        assertFalse("locked", dao.memberLogin("carol", "pw1"));
        dao.unlockMember(ids);
        assertFalse(dao.isLocked("carol"));
        assertTrue(dao.memberLogin("carol", "pw1"));

        // changePass replaces the stored digest, so the old password stops working and the new one
        // logs in.
        assertTrue(dao.changePass("carol", "pw3"));
        assertEquals("de1774aac52706b13a39a08ad3ca7dfe", dao.getMember("carol").getFieldValue("UserPass"));
        assertFalse(dao.memberLogin("carol", "pw1"));
        assertTrue(dao.memberLogin("carol", "pw3"));
        assertFalse("no such member", dao.changePass("dave", "x"));
    }

    @Test
    public void bankDetailsAndWithdrawalPassword() {
        // An empty verification code is enough, since the member is registered as already
        // verified.
        assertTrue(reg("erin", "pw", 1, ""));
        assertTrue(dao.modBank("erin", "6222", "Jiangsu", "Nanjing", 3, "ICBC", "ID42"));
        DataField m = dao.getMember("erin");
        assertEquals("6222", m.getFieldValue("BankId"));
        assertEquals("Jiangsu", m.getFieldValue("BankProvince"));
        assertEquals("Nanjing", m.getFieldValue("BankCity"));
        assertEquals("3", m.getFieldValue("BankType"));
        assertEquals("ICBC", m.getFieldValue("BankName"));
        assertEquals("ID42", m.getFieldValue("IDCard"));
        // An unknown user id gives false rather than an exception.
        assertFalse(dao.modBank("nobody", "1", "", "", 0, "", ""));

        assertTrue("first one set over the empty default", dao.modBankPass("erin", "w1", ""));
        assertFalse("old password wrong", dao.modBankPass("erin", "w2", "bad"));
        // The refused change left the first withdrawal password in place.
        assertEquals("w1", dao.getMember("erin").getFieldValue("WithdrawalsPass"));
        assertTrue(dao.modBankPass("erin", "w2", "w1"));
        assertEquals("w2", dao.getMember("erin").getFieldValue("WithdrawalsPass"));
    }

    @Test
    public void moneyAndScore() throws Exception {
        assertTrue(reg("frank", "pw", 1, ""));
        assertTrue(reg("gina", "pw", 1, ""));
        // updateMoney adds a signed amount to the balance: 10.5 then -2.25 gives 8.25.
        dao.updateMoney("frank", 10.5f);
        dao.updateMoney("frank", -2.25f);
        assertEquals(8.25f, dao.getMoney("frank"), 0.001f);
        assertEquals(0f, dao.getMoney("gina"), 0.001f);
        // An unknown user reads as a zero balance, not an error.
        assertEquals(0f, dao.getMoney("nobody"), 0.001f);

        // updateScore adds to the score (5 + 3 = 8), while modScore overwrites it with an absolute
        // value.
        dao.updateScore("frank", 5);
        dao.updateScore("frank", 3);
        assertEquals(8, dao.getScore("frank"));
        dao.modScore("frank", 100);
        assertEquals(100, dao.getScore("frank"));
        assertEquals(0, dao.getScore("gina"));
    }

    @Test
    public void flagsListCountAndDelete() throws Exception {
        for (String u : new String[] { "ann", "ben", "bob", "cid" }) {
            assertTrue(reg(u, "pw", 1, ""));
        }
        // ann and ben both become VIP, then ben is cancelled, which leaves ann as the only VIP.
        dao.setVip(new String[] { id("ann"), id("ben") });
        dao.cancelVip(new String[] { id("ben") });
        assertTrue(dao.isVip("ann"));
        assertFalse(dao.isVip("ben"));
        dao.lockMember(new String[] { id("bob") });
        // batCheck sets the checked flag on several row ids at once. modCheck then sets cid back
        // to 0 by user id.
        dao.batCheck(new String[] { id("ann"), id("cid") }, 1);
        dao.modCheck("cid", 0);
        assertEquals("1", dao.getMember("ann").getFieldValue("IsChecked"));
        assertEquals("0", dao.getMember("cid").getFieldValue("IsChecked"));

        // getMemberNum takes two flags and a user-id text, and 0, 0, null leaves the count
        // unfiltered. The first flag picks the locked bob, the second picks ann alone, and "b"
        // matches ben and bob.
        assertEquals(4, dao.getMemberNum(0, 0, null));
        assertEquals(1, dao.getMemberNum(1, 0, null));
        assertEquals(1, dao.getMemberNum(0, 1, null));
        assertEquals(2, dao.getMemberNum(0, 0, "b"));
        // Lists come newest first and are paged by page number and page size. Page 1 of size 2
        // holds the two latest registrations, cid and bob, and page 2 holds ben and ann.
        assertEquals(List.of("cid", "bob"), uids(dao.getMemberList(0, 0, null, 1, 2)));
        assertEquals(List.of("ben", "ann"), uids(dao.getMemberList(0, 0, null, 2, 2)));
        assertEquals(List.of("bob"), uids(dao.getMemberList(1, 0, null, 1, 10)));
        assertEquals(List.of("ann"), uids(dao.getMemberList(0, 1, null, 1, 10)));
        assertEquals(List.of("bob", "ben"), uids(dao.getMemberList(0, 0, "b", 1, 10)));

        // deleMember works by user id and batDelMember by row ids. After both, only cid remains.
        assertTrue(dao.deleMember("ann"));
        assertFalse(dao.findByUserId("ann"));
        dao.batDelMember(new String[] { id("ben"), id("bob") });
        assertEquals(1, dao.getMemberNum(0, 0, null));
        assertTrue(dao.findByUserId("cid"));
    }
}
