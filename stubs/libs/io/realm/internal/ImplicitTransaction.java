// Stand-in for Realm Java 0.87 (io.realm.internal.ImplicitTransaction): the tables of one Realm
// file, here kept in memory for the life of the process.
package io.realm.internal;

import java.util.HashMap;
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

    /** Drops every table, as deleting the Realm file does; rows of dropped tables turn invalid. */
    public void clear() {
        for (Table table : tables.values()) {
            table.valid = false;
        }
        tables.clear();
    }
}
