package app.binary;

import java.util.ArrayList;
import java.util.List;

/**
 * AMF reference tables of one message, numbered: 0 AMF0 objects read, 1 AMF3 objects, 2 AMF3
 * strings, 3 AMF3 class definitions, 4 AMF0 objects written.
 */
public class ReferenceTable {

    private final List<List<Object>> tables = new ArrayList<List<Object>>(5);

    private List<Object> table(final int table) {
        while (tables.size() <= table) {
            tables.add(new ArrayList<Object>());
        }
        return tables.get(table);
    }

    /** Appends the value and returns its index. */
    public int add(final int table, final Object value) {
        final List<Object> t = table(table);
        t.add(value);
        return t.size() - 1;
    }

    public void set(final int table, final int index, final Object value) {
        table(table).set(index, value);
    }

    public Object get(final int table, final int index) throws java.io.IOException {
        final List<Object> t = table(table);
        if (index < 0 || index >= t.size()) {
            throw new java.io.IOException("Invalid AMF reference " + index);
        }
        return t.get(index);
    }

    /** Index of this very object in the table, or -1. */
    public int indexOf(final int table, final Object value) {
        final List<Object> t = table(table);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == value) {
                return i;
            }
        }
        return -1;
    }
}
