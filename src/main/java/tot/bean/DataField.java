package tot.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of named values, as the DAOs hand them out: one DataField a row, each value kept as
 * text under its field name.
 */
public class DataField {

    /**
     * Insertion-ordered, so a row's fields keep the order they were set in.
     */
    private Map fields = new LinkedHashMap();

    /**
     * 设置字段值
     *
     * @param name  字段名
     * @param value 字段值
     * @param type  字段类型 (0 文本)
     */
    public void setField(String name, String value, int type) {
        // The type argument is never stored. A name set twice keeps its first position but takes
        // the last value.
        fields.put(name, value);
    }

    /**
     * 取得字段值, 没有该字段时返回 null
     */
    public String getFieldValue(String name) {
        return (String) fields.get(name);
    }
}
