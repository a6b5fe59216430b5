// Stand-in for Realm Java 0.87 (io.realm.internal.ImplicitTransaction): the tables of one Realm
// file, here kept in memory for the life of the process.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new HashMap<>();

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** The named table, created empty if it is not there yet. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    /** A copy of every table's rows. */
    public Map<Table, List<Object[]>> rows() {
        Map<Table, List<Object[]>> copy = new HashMap<>();
        for (Table table : tables.values()) {
            List<Object[]> rows = new ArrayList<>();
            for (Object[] row : table.rows) rows.add(row.clone());
            copy.put(table, rows);
        }
        return copy;
    }

    /** Puts back the rows of a copy; a table made since holds none. */
    public void setRows(Map<Table, List<Object[]>> copy) {
        for (Table table : tables.values()) {
            table.rows.clear();
            if (copy.containsKey(table)) table.rows.addAll(copy.get(table));
        }
    }

    /** Drops every table, as deleting the Realm file does; rows of dropped tables turn invalid. */
    public void clear() {
        for (Table table : tables.values()) {
            table.valid = false;
        }
        tables.clear();
    }
}
