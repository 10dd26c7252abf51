/*
 * Runs the same steps against seven DAOs. An accepted add becomes row 1, and an add with the
 * over-long text must return false. A modify of row 1 with that text must also return false. A
 * read then shows that row 1 kept its first value and that no row 2 exists. The tables are reset
 * once before the single test, so the id checks assume each table starts empty.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.dao.DaoFactory;

/** A row the database refuses (a text longer than its column) is not stored, and add and modify say so. */
public class RefusedRowTest {
    /**
     * One fixed timestamp for every date argument, so only the long text can cause a refusal.
     */
    private static final Timestamp T = Timestamp.valueOf("2024-07-01 08:00:00");
    /**
     * The single over-long value. Each DAO gets it in one text argument, while the other arguments
     * stay short or empty.
     */
    private static final String LONG = "x".repeat(300);

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
    }

    @Test
    public void refusedAddAndModifyReturnFalseAndStoreNothing() {
        AskDaoImplJDBC ask = DaoFactory.getAskDAO();
        assertTrue(ask.add(1, 1, 1, "u", "Q", "c", "", T, 0, 0, 0));
        assertFalse(ask.add(1, 1, 1, "u", LONG, "c", "", T, 0, 0, 0));
        assertFalse(ask.mod(1, 1, 1, 1, "u", LONG, "c", "", T, 0, 0, 0));
        // Title still holds the accepted value, so the refused modify changed nothing.
        assertEquals("Q", ask.get(1).getFieldValue("Title"));
        // No row 2 exists, so the refused add left nothing behind.
        assertNull(ask.get(2));

        DownloadDaoImplJDBC down = DaoFactory.getDownloadDAO();
        assertTrue(down.add("D", "", 1, "", "", "", "", 0, "", T, "", "", 0));
        assertFalse(down.add(LONG, "", 1, "", "", "", "", 0, "", T, "", "", 0));
        assertFalse(down.mod(1, LONG, "", 1, "", "", "", "", 0, "", T, "", "", 0));
        assertEquals("D", down.get(1).getFieldValue("Title"));
        assertNull(down.get(2));

        TeacherDaoImplJDBC teacher = DaoFactory.getTeacherDAO();
        assertTrue(teacher.add("u1", 1, 1, 1, "", "", "", "", "", "", "", "", "", "", "", "", T));
        // For teachers the long text goes into the user id, so that field is the one checked
        // afterwards.
        assertFalse(teacher.add(LONG, 1, 1, 1, "", "", "", "", "", "", "", "", "", "", "", "", T));
        assertFalse(teacher.mod(1, LONG, 1, 1, 1, "", "", "", "", "", "", "", "", "", "", "", "", T, "", ""));
        assertEquals("u1", teacher.get(1).getFieldValue("UserId"));
        assertNull(teacher.get(2));

        StarTeachDaoImplJDBC star = DaoFactory.getStarTeachDAO();
        assertTrue(star.add("S", "", "", "", "", "", "", "", 1, T, ""));
        assertFalse(star.add(LONG, "", "", "", "", "", "", "", 1, T, ""));
        assertFalse(star.mod(1, LONG, "", "", "", "", "", "", "", 1, T, ""));
        assertEquals("S", star.get(1).getFieldValue("Title"));
        assertNull(star.get(2));

        NetOfficeDaoImplJDBC office = DaoFactory.getNetOfficeDAO();
        assertTrue(office.addNetOffice(1, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        assertFalse(office.addNetOffice(1, LONG, "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        assertFalse(office.modNetOffice(1, 1, LONG, "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        assertEquals("N", office.getNetOffice(1).getFieldValue("Title"));
        assertNull(office.getNetOffice(2));

        TutorNewsDaoImplJDBC news = DaoFactory.getTutorNewsDAO();
        assertTrue(news.add(1, "T", "", "", "", T, 0, ""));
        assertFalse(news.add(1, LONG, "", "", "", T, 0, ""));
        assertFalse(news.mod(1, 1, LONG, "", "", "", T, 0, ""));
        assertEquals("T", news.get(1).getFieldValue("Title"));
        assertNull(news.get(2));

        VoteDaoImplJDBC vote = DaoFactory.getVoteDAO();
        // addVote takes the vote id first. The refused add therefore uses id 2, and the read of id
        // 2 shows that nothing was stored.
        assertTrue(vote.addVote(1, "V", 1, 0, 1, T, T));
        assertFalse(vote.addVote(2, LONG, 1, 0, 1, T, T));
        assertFalse(vote.modVote(1, LONG, 1, 0, 1, T, T));
        assertEquals("V", vote.getVote(1).getFieldValue("Title"));
        assertNull(vote.getVote(2));
    }
}
