/*
 * Tests the house listing DAO on t_2house. Lookup titles for info type, room type, floor level,
 * city and area are seeded once, and the listing table is truncated before each test so ids start
 * at 1. The tests cover add, raw and shown reads, modify, hits, and the check flag that gates the
 * shown view. They also cover owner and password guarded deletes, the filtered count and list pair
 * with its area, price and position ranges, and the per-member list and count.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;
import static tot.dao.jdbc.Rows.col;
import static tot.dao.jdbc.Rows.of;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class HouseDaoTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own DAO from the factory.
     */
    private final HouseDaoImplJDBC dao = DaoFactory.getHouseDAO();

    @BeforeClass
    public static void db() throws Exception {
        TestDb.reset();
        // These rows let the shown view and the lists turn ids into titles. Every id the helper
        // fixes at 1 has a row here.
        TestDb.exec("insert into t_2infotype(id,Title) values(1,'Rent'),(2,'Sale')");
        TestDb.exec("insert into t_2roomtype(id,Title) values(1,'OneRoom')");
        TestDb.exec("insert into t_2floorlevel(id,Title) values(1,'Low')");
        TestDb.exec("insert into t_city(id,Title) values(1,'CityA'),(2,'CityB')");
        TestDb.exec("insert into t_area(id,Title) values(1,'AreaA')");
    }

    @Before
    public void clean() throws Exception {
        TestDb.exec("truncate table t_2house");
    }

    /**
     * Fills the listing from the chosen values. The remaining lookup ids are fixed to 1, and the
     * time is ten o'clock on the given day of January 2024.
     */
    private boolean add(int info, int city, String pos, float price, float aStart, float aEnd, String user,
            String pass, int agency, int toAgency, String day, int check) {
        // addHouse takes the to-agency id before the agency id, so the helper swaps them. The
        // first test's 7 and 3 come back as AgencyId 7 and ToAgencyId 3.
        return dao.addHouse(info, city, 1, "yes", "any", pos, 1, 1, aStart, aEnd, price, "nice", "Tom", "555",
                pass, user, "1.2.3.4", toAgency, agency, Timestamp.valueOf("2024-01-" + day + " 10:00:00"), check);
    }

    private boolean add(int info, int city, String user, int agency, int toAgency, String day, int check) {
        // Defaults are position St, price 1000, area 50 to 80 and delete password pw.
        return add(info, city, "St", 1000, 50, 80, user, "pw", agency, toAgency, day, check);
    }

    @Test
    public void addShowModifyHitsDelete() throws Exception {
        assertTrue(add(1, 1, "North St", 1500.5f, 50, 80, "alice", "pw", 7, 3, "01", 1));
        DataField h = dao.getHouse(1);
        assertEquals("North St", h.getFieldValue("Position"));
        // The price is read back with two decimals, so 1500.5 reads as 1500.50.
        assertEquals("1500.50", h.getFieldValue("Price"));
        assertEquals("pw", h.getFieldValue("DelePass"));
        assertEquals("7", h.getFieldValue("AgencyId"));
        assertEquals("3", h.getFieldValue("ToAgencyId"));
        assertTrue(h.getFieldValue("Moditime").startsWith("2024-01-01 10:00:00"));
        DataField s = dao.getShowHouse(1);
        assertEquals("Rent", s.getFieldValue("InfoTypeId"));
        assertEquals("CityA", s.getFieldValue("CityId"));
        assertEquals("AreaA", s.getFieldValue("AreaId"));
        assertEquals("Low", s.getFieldValue("FloorLevelId"));
        assertEquals("nice", s.getFieldValue("OtherDes"));

        // modHouse uses the same order as addHouse: to-agency 0 before agency 8, so AgencyId
        // becomes 8.
        assertTrue(dao.modHouse(1, 2, 2, 1, "no", "f", "South St", 1, 1, 60, 90, 900, "d", "Ann", "666", "pw2",
                "alice", "5.6.7.8", 0, 8, Timestamp.valueOf("2024-02-01 10:00:00"), 1));
        h = dao.getHouse(1);
        assertEquals("South St", h.getFieldValue("Position"));
        assertEquals("900.00", h.getFieldValue("Price"));
        assertEquals("8", h.getFieldValue("AgencyId"));
        assertEquals("CityB", dao.getShowHouse(1).getFieldValue("CityId"));
        assertFalse("no such listing", dao.modHouse(99, 1, 1, 1, "", "", "", 1, 1, 0, 0, 0, "", "", "", "", "", "",
                0, 0, null, 1));

        dao.updateHits(1);
        dao.updateHits(1);
        assertEquals("2", dao.getHouse(1).getFieldValue("Hits"));

        char[] longName = new char[300];
        Arrays.fill(longName, 'x');
        // A 300-character user name makes the insert fail. addHouse reports that as false rather
        // than throwing.
        assertFalse("insert error is reported", add(1, 1, new String(longName), 0, 0, "01", 1));

        dao.delHouse(1);
        assertNull(dao.getHouse(1));
    }

    @Test
    public void checkFlagGatesShowAndBatchOperations() {
        // All three rows start unchecked, so the shown view returns null until batCheck runs.
        add(1, 1, "a", 0, 0, "01", 0);
        add(1, 1, "a", 0, 0, "02", 0);
        add(1, 1, "a", 0, 0, "03", 0);
        assertNull("unchecked listing is not shown", dao.getShowHouse(1));
        dao.batCheck(new String[] {"1", "2"});
        assertNotNull(dao.getShowHouse(1));
        dao.batUnCheck(new String[] {"1"});
        assertNull(dao.getShowHouse(1));
        assertNotNull(dao.getShowHouse(2));
        dao.batDel(new String[] {"1", "3"});
        assertNull(dao.getHouse(1));
        assertNull(dao.getHouse(3));
        assertNotNull(dao.getHouse(2));
    }

    @Test
    public void ownerChecksAndGuardedDeletes() {
        // Both listings belong to alice, have agency 7 and use the default delete password pw.
        add(1, 1, "alice", 7, 0, "01", 1);
        add(1, 1, "alice", 7, 0, "02", 1);
        assertTrue(dao.checkMemberOwn(1, "alice"));
        assertFalse(dao.checkMemberOwn(1, "bob"));
        assertTrue(dao.checkAgencyOwn(1, 7));
        assertFalse(dao.checkAgencyOwn(1, 8));

        // The password delete needs the stored delete password, and the member delete needs the
        // owning user. A wrong value deletes nothing.
        assertFalse(dao.delHouse(1, "wrong"));
        assertFalse(dao.delHouse_Member(1, "bob"));
        assertNotNull(dao.getHouse(1));
        assertTrue(dao.delHouse_Member(1, "alice"));
        assertNull(dao.getHouse(1));
        assertTrue(dao.delHouse(2, "pw"));
        assertNull(dao.getHouse(2));
    }

    @Test
    public void filteredCountAndList() {
        // Traced rows. 1: info 1, city 1, agency 7, day 01. 2: info 2, city 1, to-agency 5, day
        // 03. 3: info 1, city 2, agency 7, to-agency 5, day 02. 4: unchecked, day 04.
        add(1, 1, "u", 7, 0, "01", 1);
        add(2, 1, "u", 0, 5, "03", 1);
        add(1, 2, "u", 7, 5, "02", 1);
        add(1, 1, "u", 0, 0, "04", 0);
        // The first argument picks checked rows, giving 1 to 3. Info 1 leaves 1 and 3, city 2
        // leaves 3, agency 7 leaves 1 and 3, and to-agency 5 leaves 2 and 3. Info 1, city 1 and
        // agency 7 together leave only row 1.
        assertEquals(3, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(2, dao.getTotalCount(1, 1, 0, 0, 0, 0, 0, 0));
        assertEquals(1, dao.getTotalCount(1, 0, 2, 0, 0, 0, 0, 0));
        // No row has 2 in the fifth or sixth filter, so both counts are zero.
        assertEquals(0, dao.getTotalCount(1, 0, 0, 0, 2, 0, 0, 0));
        assertEquals(0, dao.getTotalCount(1, 0, 0, 0, 0, 2, 0, 0));
        assertEquals(2, dao.getTotalCount(1, 0, 0, 0, 0, 0, 7, 0));
        assertEquals(2, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 5));
        assertEquals(1, dao.getTotalCount(1, 1, 1, 0, 0, 0, 7, 0));

        java.util.Collection all = dao.getHouseList(1, 0, 0, 0, 0, 0, 0, 0, 1, 10);
        assertEquals("newest first", of("2", "3", "1"), col(all, "id"));
        // The list shows lookup titles, not ids, and prices with two decimals.
        assertEquals(of("Sale", "Rent", "Rent"), col(all, "InfoTypeId"));
        assertEquals(of("CityA", "CityB", "CityA"), col(all, "CityId"));
        assertEquals("1000.00", col(all, "Price").get(0));
        assertEquals(of("3", "1"), col(dao.getHouseList(1, 1, 0, 0, 0, 0, 0, 0, 1, 10), "id"));
        assertEquals(of("1"), col(dao.getHouseList(1, 0, 0, 0, 0, 0, 0, 0, 2, 2), "id"));
        assertEquals(of("2", "3"), col(dao.getHouseList(1, 0, 0, 0, 0, 0, 0, 5, 1, 10), "id"));
        assertEquals(of("3"), col(dao.getHouseList(1, 0, 2, 0, 0, 0, 0, 0, 1, 10), "id"));
        // A first argument of 0 selects the unchecked rows, here only row 4.
        assertEquals(of("4"), col(dao.getHouseList(0, 0, 0, 0, 0, 0, 0, 0, 1, 10), "id"));
    }

    @Test
    public void areaPriceAndPositionFilters() {
        // Row 1: area 50 to 80, price 1000. Row 2: area 90 to 120, price 3000. Row 3: area 60 to
        // 70, price 2000, in city 2, with a quote in its position.
        add(1, 1, "North St", 1000, 50, 80, "u", "p", 0, 0, "01", 1);
        add(1, 1, "South St", 3000, 90, 120, "u", "p", 0, 0, "02", 1);
        add(1, 2, "O'Neil Rd", 2000, 60, 70, "u", "p", 0, 0, "03", 1);
        // Row 2 (90 to 120) overlaps the range 40 to 100 but is left out, while rows 1 and 3 lie
        // inside it.
        assertEquals(2, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 40, 100, 0, 0, null));
        assertEquals(of("3", "1"), col(dao.getHouseList(1, 0, 0, 0, 0, 0, 0, 40, 100, 0, 0, null, 1, 10), "id"));
        assertEquals("equal bounds: no area clause", 3, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 50, 50, 0, 0, null));
        // A price range of 1500 to 3000 keeps rows 2 and 3.
        assertEquals(2, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 0, 0, 1500, 3000, null));
        assertEquals("open price range: no clause", 3, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1500, null));
        // The position text St matches North St and South St but not O'Neil Rd.
        assertEquals(2, dao.getTotalCount(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "St"));
        // Area, price and the quoted position filter all point to row 3, whose city title is
        // CityB.
        java.util.Collection l = dao.getHouseList(1, 0, 0, 0, 0, 0, 0, 40, 100, 1500, 3000, "O'Neil", 1, 10);
        assertEquals(of("3"), col(l, "id"));
        assertEquals(of("CityB"), col(l, "CityId"));
        assertEquals(of("2", "1"), col(dao.getHouseList(1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, null, 1, 10), "id"));
        // Rows 1 and 2 match St. With a page size of one, page 2 holds the older row 1.
        assertEquals(of("1"), col(dao.getHouseList(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "St", 2, 1), "id"));
    }

    @Test
    public void memberListIncludesUncheckedButCountDoesNot() {
        add(1, 1, "alice", 0, 0, "01", 1);
        add(1, 1, "alice", 0, 0, "02", 0);
        add(1, 1, "bob", 0, 0, "03", 1);
        add(1, 1, "o'brien", 0, 0, "04", 1);
        // alice's list includes her unchecked row 2, while her count below includes only the
        // checked row 1.
        assertEquals(of("2", "1"), col(dao.getHouseList_Member("alice", 1, 10), "id"));
        assertEquals(of("1"), col(dao.getHouseList_Member("alice", 2, 1), "id"));
        assertEquals(1, dao.getCount_Member("alice"));
        assertEquals(of("4"), col(dao.getHouseList_Member("o'brien", 1, 10), "id"));
        assertEquals(1, dao.getCount_Member("o'brien"));
        // A null member name lists all four rows.
        assertEquals(4, dao.getHouseList_Member(null, 1, 10).size());
    }
}
