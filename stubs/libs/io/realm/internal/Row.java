// Stand-in for Realm Java 0.87 (io.realm.internal.Row): one row of a Table, read and written by
// column index.
package io.realm.internal;

public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    /** False once the row's table was dropped from its Realm. */
    public boolean isAttached() {
        return table.valid && index < table.size();
    }

    private Object get(long columnIndex) {
        return table.rows.get((int) index)[(int) columnIndex];
    }

    private void set(long columnIndex, Object value) {
        table.rows.get((int) index)[(int) columnIndex] = value;
    }

    public String getString(long columnIndex) {
        return (String) get(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, value);
    }

    public float getFloat(long columnIndex) {
        return (Float) get(columnIndex);
    }

    public void setFloat(long columnIndex, float value) {
        set(columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) get(columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) get(columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        set(columnIndex, value);
    }

    public void setNull(long columnIndex) {
        if (!table.isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Field '" + table.getColumnName(columnIndex) + "' is not nullable.");
        }
        set(columnIndex, null);
    }
}
