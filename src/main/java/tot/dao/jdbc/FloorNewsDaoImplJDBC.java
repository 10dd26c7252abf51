/*
 * Declares no members, so it offers just what AbstractDao provides.
 */
package tot.dao.jdbc;

import tot.dao.AbstractDao;

public class FloorNewsDaoImplJDBC extends AbstractDao {
}
