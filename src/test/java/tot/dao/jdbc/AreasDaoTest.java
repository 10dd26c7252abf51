/*
 * Seeds a freshly reset test database with three provinces and four cities, then checks the JDBC
 * area lookups against those rows. The class-level setup runs once, so every test reads the same
 * rows through one DAO obtained from DaoFactory. None of the tests write.
 */
package tot.dao.jdbc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import tot.TestDb;
import tot.bean.DataField;
import tot.dao.DaoFactory;

public class AreasDaoTest {

    private static AreasDaoImplJDBC dao;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDb.reset();
        // The third province id is written as o''k, the SQL escape for a single quote, so the
        // stored id is o'k and the lookups can show that quoted ids are matched literally.
        TestDb.exec("insert into t_province(ZID,ZName) values('11','北京'),('32','江苏'),('o''k','Quote')");
        // 3202 is inserted before 3201 so the list test can tell an ordering by ZID from insertion
        // order. ZUP ties each city to its province id.
        TestDb.exec("insert into t_citys(ZID,ZName,ZUP) values('3202','无锡','32'),('3201','南京','32'),"
                + "('1101','东城','11'),('x''y','Quoted city','o''k')");
        dao = DaoFactory.getAreasDAO();
    }

    @Test
    public void provinceAndCityNames() {
        assertEquals("江苏", dao.getProvinceName("32"));
        assertEquals("南京", dao.getCityName("3201"));
        assertNull(dao.getProvinceName("99"));
        assertNull(dao.getCityName("99"));
        // An unknown id gives null, but a null id gives an empty string, so callers have to handle
        // both results.
        assertEquals("", dao.getProvinceName(null));
        assertEquals("", dao.getCityName(null));
        // quotes in the id are escaped, not spliced into the SQL
        assertEquals("Quote", dao.getProvinceName("o'k"));
        assertEquals("Quoted city", dao.getCityName("x'y"));
        // This is the injection string that would match every row if it were pasted into the WHERE
        // clause. Here it must match none.
        assertNull(dao.getProvinceName("' or '1'='1"));
    }

    @Test
    public void citiesOfAProvinceInIdOrder() {
        List<String> cities = new ArrayList<String>();
        for (Object o : dao.getCitysByProvince("32")) {
            DataField df = (DataField) o;
            cities.add(df.getFieldValue("ZID") + "=" + df.getFieldValue("ZName"));
        }
        assertEquals(List.of("3201=南京", "3202=无锡"), cities);
        assertEquals(1, dao.getCitysByProvince("o'k").size());
        assertTrue(dao.getCitysByProvince("99").isEmpty());
    }

    @Test
    public void provinceOptionsMarkTheSelectedOne() {
        String html = dao.getProinceOption("32");
        assertTrue(html, html.contains("<option value=\"32\" selected>江苏</option>\n"));
        assertTrue(html, html.contains("<option value=\"11\">北京</option>\n"));
        // Splitting on the option prefix yields one more piece than there are options, so
        // subtracting one counts the three seeded provinces.
        assertEquals(3, html.split("<option ").length - 1);
        assertFalse(dao.getProinceOption(null).contains("selected"));
    }
}
