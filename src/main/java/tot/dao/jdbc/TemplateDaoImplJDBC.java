/*
 * Declares no members of its own, so it has only what AbstractDao provides.
 */
package tot.dao.jdbc;

import tot.dao.AbstractDao;

public class TemplateDaoImplJDBC extends AbstractDao {
}
