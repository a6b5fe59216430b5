// Stand-in for Realm Java 0.87 (io.realm.internal.Table): a table of typed, named columns whose
// rows are kept in memory.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmFieldType;

public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();
    private String primaryKey = "";
    boolean valid = true;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = Arrays.copyOf(rows.get(i), columnNames.size());
            row[row.length - 1] = defaultValue(row.length - 1);
            rows.set(i, row);
        }
        return columnNames.size() - 1;
    }

    /** The name of the primary key field, or "" for none. */
    public void setPrimaryKey(String columnName) {
        // This stub only records the name. The library's Table checks that the column exists and
        // has a type allowed for a key, and throws if not.
        primaryKey = columnName;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /** The index of the named column, or -1. */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public long size() {
        return rows.size();
    }

    /** Adds a row holding each column's default (null, 0, false, or "" in a required string). */
    public long addEmptyRow() {
        Object[] row = new Object[columnNames.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = defaultValue(i);
        }
        rows.add(row);
        return rows.size() - 1;
    }

    public Row getRow(long index) {
        return new Row(this, index);
    }

    private Object defaultValue(int column) {
        if (columnNullable.get(column)) {
            return null;
        }
        switch (columnTypes.get(column)) {
            case STRING: return "";
            case FLOAT: return 0f;
            case BOOLEAN: return false;
            default: return 0L;
        }
    }
}
