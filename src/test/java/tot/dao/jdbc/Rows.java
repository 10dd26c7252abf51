package tot.dao.jdbc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tot.bean.DataField;

/** Test helper: one field of every row a DAO list returns, in order. */
final class Rows {
    private Rows() {
    }

    /**
     * Collects one field from each row in the order the DAO returned them. Rows must be DataField.
     */
    static List<String> col(Collection rows, String field) {
        List<String> out = new ArrayList<String>();
        for (Object o : rows) {
            out.add(((DataField) o).getFieldValue(field));
        }
        return out;
    }

    /**
     * Builds the expected list, so that equals compares it with col element by element.
     */
    static List<String> of(String... values) {
        return java.util.Arrays.asList(values);
    }
}
