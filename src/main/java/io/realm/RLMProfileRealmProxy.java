package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.models.Realm.RLMProfile;

public class RLMProfileRealmProxy extends RLMProfile
    implements RealmObjectProxy {

    private static final List<String> FIELD_NAMES;
    static {
        // This list follows the same order as the columns added in initTable. getFieldNames hands
        // it out read-only.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("photo");
        fieldNames.add("name");
        fieldNames.add("dob");
        fieldNames.add("phone");
        fieldNames.add("shots");
        fieldNames.add("sex");
        fieldNames.add("sacrifice");
        fieldNames.add("ageRangeStart");
        fieldNames.add("ageRangeEnd");
        fieldNames.add("targetLove");
        fieldNames.add("targetFriendship");
        fieldNames.add("targetFlirtation");
        fieldNames.add("language");
        fieldNames.add("timeRangeStart");
        fieldNames.add("timeRangeEnd");
        fieldNames.add("unlimitedShots");
        fieldNames.add("status");
        // Wrapped as unmodifiable, so callers of getFieldNames cannot alter the shared list; add()
        // on it throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private final RLMProfileColumnInfo columnInfo;

    /**
     * The ColumnInfo passed in must be an RLMProfileColumnInfo, otherwise the cast throws
     * ClassCastException at construction.
     */
    RLMProfileRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RLMProfileColumnInfo)columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getPhoto() {
        // Every accessor first checks that the owning Realm is still usable, so reading or writing
        // through a proxy whose Realm is no longer valid fails here before touching the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.photoIndex);
    }

    @Override
    public void setPhoto(String value) {
        realm.checkIfValid();
        // Java null is stored as a null cell rather than an empty string, so getPhoto returns null
        // again afterwards.
        if (value == null) {
            row.setNull(columnInfo.photoIndex);
            return;
        }
        row.setString(columnInfo.photoIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nameIndex);
            return;
        }
        row.setString(columnInfo.nameIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getDob() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.dobIndex);
    }

    @Override
    public void setDob(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.dobIndex);
            return;
        }
        row.setString(columnInfo.dobIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getPhone() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.phoneIndex);
    }

    @Override
    public void setPhone(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.phoneIndex);
            return;
        }
        row.setString(columnInfo.phoneIndex, (String) value);
    }

    @Override
    public float getShots() {
        realm.checkIfValid();
        // The column stores a float, so the cast loses nothing; values set with setShots come back
        // unchanged.
        return (float) row.getFloat(columnInfo.shotsIndex);
    }

    @Override
    public void setShots(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.shotsIndex, (float) value);
    }

    @Override
    public int getSex() {
        realm.checkIfValid();
        // Integer columns are stored as long and narrowed to int on read. A stored value outside
        // the int range would wrap, for example 2147483648 reads back as -2147483648; values
        // written through setSex always fit.
        return (int) row.getLong(columnInfo.sexIndex);
    }

    @Override
    public void setSex(int value) {
        realm.checkIfValid();
        // Widening int to long is lossless, so any int written reads back exactly.
        row.setLong(columnInfo.sexIndex, (long) value);
    }

    @Override
    public int getSacrifice() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.sacrificeIndex);
    }

    @Override
    public void setSacrifice(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.sacrificeIndex, (long) value);
    }

    @Override
    public int getAgeRangeStart() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.ageRangeStartIndex);
    }

    @Override
    public void setAgeRangeStart(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.ageRangeStartIndex, (long) value);
    }

    @Override
    public int getAgeRangeEnd() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.ageRangeEndIndex);
    }

    @Override
    public void setAgeRangeEnd(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.ageRangeEndIndex, (long) value);
    }

    @Override
    public boolean isTargetLove() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.targetLoveIndex);
    }

    @Override
    public void setTargetLove(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.targetLoveIndex, (boolean) value);
    }

    @Override
    public boolean isTargetFriendship() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.targetFriendshipIndex);
    }

    @Override
    public void setTargetFriendship(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.targetFriendshipIndex, (boolean) value);
    }

    @Override
    public boolean isTargetFlirtation() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.targetFlirtationIndex);
    }

    @Override
    public void setTargetFlirtation(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.targetFlirtationIndex, (boolean) value);
    }

    @Override
    public int getLanguage() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.languageIndex);
    }

    @Override
    public void setLanguage(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.languageIndex, (long) value);
    }

    @Override
    public int getTimeRangeStart() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.timeRangeStartIndex);
    }

    @Override
    public void setTimeRangeStart(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.timeRangeStartIndex, (long) value);
    }

    @Override
    public int getTimeRangeEnd() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.timeRangeEndIndex);
    }

    @Override
    public void setTimeRangeEnd(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.timeRangeEndIndex, (long) value);
    }

    @Override
    public boolean isUnlimitedShots() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.unlimitedShotsIndex);
    }

    @Override
    public void setUnlimitedShots(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.unlimitedShotsIndex, (boolean) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.statusIndex);
    }

    @Override
    public void setStatus(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.statusIndex);
            return;
        }
        row.setString(columnInfo.statusIndex, (String) value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are only added when the table does not exist yet. An existing table is returned
        // as it is, and its layout is checked by validateTable instead.
        if (!transaction.hasTable("class_RLMProfile")) {
            Table table = transaction.getTable("class_RLMProfile");
            // Column order and types here must match FIELD_NAMES and the checks in validateTable.
            // The boolean marks nullability: true for the four leading strings and status, false
            // for all primitives.
            table.addColumn(RealmFieldType.STRING, "photo", true);
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.addColumn(RealmFieldType.STRING, "dob", true);
            table.addColumn(RealmFieldType.STRING, "phone", true);
            // The float, int and boolean fields are created non-nullable; a Java null can never be
            // written to them through this class.
            table.addColumn(RealmFieldType.FLOAT, "shots", false);
            table.addColumn(RealmFieldType.INTEGER, "sex", false);
            table.addColumn(RealmFieldType.INTEGER, "sacrifice", false);
            table.addColumn(RealmFieldType.INTEGER, "ageRangeStart", false);
            table.addColumn(RealmFieldType.INTEGER, "ageRangeEnd", false);
            table.addColumn(RealmFieldType.BOOLEAN, "targetLove", false);
            table.addColumn(RealmFieldType.BOOLEAN, "targetFriendship", false);
            table.addColumn(RealmFieldType.BOOLEAN, "targetFlirtation", false);
            table.addColumn(RealmFieldType.INTEGER, "language", false);
            table.addColumn(RealmFieldType.INTEGER, "timeRangeStart", false);
            table.addColumn(RealmFieldType.INTEGER, "timeRangeEnd", false);
            table.addColumn(RealmFieldType.BOOLEAN, "unlimitedShots", false);
            table.addColumn(RealmFieldType.STRING, "status", true);
            // An empty string is passed here, so no field of this table is set up as the primary
            // key.
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RLMProfile");
    }

    public static RLMProfileColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RLMProfile")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RLMProfile class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RLMProfile");
        // The column count is checked before any name lookup. A file with an extra or missing
        // column fails here with the count, even if all 17 expected names are present.
        if (table.getColumnCount() != 17) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 17 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds name-to-type pairs for exactly 17 columns. The count check above guarantees these
        // indices exist.
        for (long i = 0; i < 17; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Building the column info resolves every field name to its index now; the per-field
        // checks below then use those indices for the nullability tests.
        final RLMProfileColumnInfo columnInfo = new RLMProfileColumnInfo(transaction.getPath(), table);

        // Each field is checked in three steps: present, right storage type, right nullability.
        // The first failure stops validation with a migration-needed error naming the field.
        if (!columnTypes.containsKey("photo")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photo' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("photo") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'photo' in existing Realm file.");
        }
        // String fields must be nullable in the file, because the setters store Java null as a
        // null cell.
        if (!table.isColumnNullable(columnInfo.photoIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'photo' is required. Either set @Required to field 'photo' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("dob")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dob' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dob") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'dob' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.dobIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dob' is required. Either set @Required to field 'dob' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("phone")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'phone' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("phone") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'phone' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.phoneIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'phone' is required. Either set @Required to field 'phone' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("shots")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'shots' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("shots") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'shots' in existing Realm file.");
        }
        // Primitive-backed fields (float, int, boolean) must not be nullable, since their getters
        // return primitives and have no way to report null.
        if (table.isColumnNullable(columnInfo.shotsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'shots' does support null values in the existing Realm file. Use corresponding boxed type for field 'shots' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("sex")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sex' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sex") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'sex' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.sexIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sex' does support null values in the existing Realm file. Use corresponding boxed type for field 'sex' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("sacrifice")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sacrifice' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sacrifice") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'sacrifice' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.sacrificeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sacrifice' does support null values in the existing Realm file. Use corresponding boxed type for field 'sacrifice' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("ageRangeStart")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ageRangeStart' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ageRangeStart") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ageRangeStart' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.ageRangeStartIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ageRangeStart' does support null values in the existing Realm file. Use corresponding boxed type for field 'ageRangeStart' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("ageRangeEnd")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ageRangeEnd' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ageRangeEnd") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ageRangeEnd' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.ageRangeEndIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ageRangeEnd' does support null values in the existing Realm file. Use corresponding boxed type for field 'ageRangeEnd' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("targetLove")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'targetLove' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("targetLove") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'targetLove' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.targetLoveIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'targetLove' does support null values in the existing Realm file. Use corresponding boxed type for field 'targetLove' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("targetFriendship")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'targetFriendship' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("targetFriendship") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'targetFriendship' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.targetFriendshipIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'targetFriendship' does support null values in the existing Realm file. Use corresponding boxed type for field 'targetFriendship' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("targetFlirtation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'targetFlirtation' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("targetFlirtation") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'targetFlirtation' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.targetFlirtationIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'targetFlirtation' does support null values in the existing Realm file. Use corresponding boxed type for field 'targetFlirtation' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("language")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'language' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("language") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'language' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.languageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'language' does support null values in the existing Realm file. Use corresponding boxed type for field 'language' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("timeRangeStart")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timeRangeStart' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timeRangeStart") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'timeRangeStart' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.timeRangeStartIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timeRangeStart' does support null values in the existing Realm file. Use corresponding boxed type for field 'timeRangeStart' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("timeRangeEnd")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timeRangeEnd' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timeRangeEnd") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'timeRangeEnd' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.timeRangeEndIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timeRangeEnd' does support null values in the existing Realm file. Use corresponding boxed type for field 'timeRangeEnd' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("unlimitedShots")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'unlimitedShots' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unlimitedShots") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'unlimitedShots' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unlimitedShotsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'unlimitedShots' does support null values in the existing Realm file. Use corresponding boxed type for field 'unlimitedShots' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.statusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'status' is required. Either set @Required to field 'status' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RLMProfile";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static ru.bralevan.lovehunter.models.Realm.RLMProfile createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // A new row is created before any key is read. If a later key fails, the row has already
        // been added within the current write transaction.
        ru.bralevan.lovehunter.models.Realm.RLMProfile obj = realm.createObject(ru.bralevan.lovehunter.models.Realm.RLMProfile.class);
        // Keys absent from the JSON leave the field at its default in the new row; an explicit
        // JSON null clears a string field.
        if (json.has("photo")) {
            if (json.isNull("photo")) {
                obj.setPhoto(null);
            } else {
                obj.setPhoto((String)json.getString("photo"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName(null);
            } else {
                obj.setName((String)json.getString("name"));
            }
        }
        if (json.has("dob")) {
            if (json.isNull("dob")) {
                obj.setDob(null);
            } else {
                obj.setDob((String)json.getString("dob"));
            }
        }
        if (json.has("phone")) {
            if (json.isNull("phone")) {
                obj.setPhone(null);
            } else {
                obj.setPhone((String)json.getString("phone"));
            }
        }
        // A JSON null for a primitive field throws IllegalArgumentException rather than storing a
        // default value. Fields set earlier in this call are already written.
        if (json.has("shots")) {
            if (json.isNull("shots")) {
                throw new IllegalArgumentException("Trying to set non-nullable field shots to null.");
            } else {
                // getDouble is narrowed to float, so values beyond float precision are rounded;
                // for example 0.1 is stored as the nearest float.
                obj.setShots((float)json.getDouble("shots"));
            }
        }
        if (json.has("sex")) {
            if (json.isNull("sex")) {
                throw new IllegalArgumentException("Trying to set non-nullable field sex to null.");
            } else {
                // getInt reads numbers and numeric strings; a fractional value such as 2.7 becomes
                // 2. A non-numeric value throws JSONException.
                obj.setSex((int)json.getInt("sex"));
            }
        }
        if (json.has("sacrifice")) {
            if (json.isNull("sacrifice")) {
                throw new IllegalArgumentException("Trying to set non-nullable field sacrifice to null.");
            } else {
                obj.setSacrifice((int)json.getInt("sacrifice"));
            }
        }
        if (json.has("ageRangeStart")) {
            if (json.isNull("ageRangeStart")) {
                throw new IllegalArgumentException("Trying to set non-nullable field ageRangeStart to null.");
            } else {
                obj.setAgeRangeStart((int)json.getInt("ageRangeStart"));
            }
        }
        if (json.has("ageRangeEnd")) {
            if (json.isNull("ageRangeEnd")) {
                throw new IllegalArgumentException("Trying to set non-nullable field ageRangeEnd to null.");
            } else {
                obj.setAgeRangeEnd((int)json.getInt("ageRangeEnd"));
            }
        }
        if (json.has("targetLove")) {
            if (json.isNull("targetLove")) {
                throw new IllegalArgumentException("Trying to set non-nullable field targetLove to null.");
            } else {
                // getBoolean accepts JSON booleans and the strings "true" and "false" in any
                // letter case; anything else throws JSONException.
                obj.setTargetLove((boolean)json.getBoolean("targetLove"));
            }
        }
        if (json.has("targetFriendship")) {
            if (json.isNull("targetFriendship")) {
                throw new IllegalArgumentException("Trying to set non-nullable field targetFriendship to null.");
            } else {
                obj.setTargetFriendship((boolean)json.getBoolean("targetFriendship"));
            }
        }
        if (json.has("targetFlirtation")) {
            if (json.isNull("targetFlirtation")) {
                throw new IllegalArgumentException("Trying to set non-nullable field targetFlirtation to null.");
            } else {
                obj.setTargetFlirtation((boolean)json.getBoolean("targetFlirtation"));
            }
        }
        if (json.has("language")) {
            if (json.isNull("language")) {
                throw new IllegalArgumentException("Trying to set non-nullable field language to null.");
            } else {
                obj.setLanguage((int)json.getInt("language"));
            }
        }
        if (json.has("timeRangeStart")) {
            if (json.isNull("timeRangeStart")) {
                throw new IllegalArgumentException("Trying to set non-nullable field timeRangeStart to null.");
            } else {
                obj.setTimeRangeStart((int)json.getInt("timeRangeStart"));
            }
        }
        if (json.has("timeRangeEnd")) {
            if (json.isNull("timeRangeEnd")) {
                throw new IllegalArgumentException("Trying to set non-nullable field timeRangeEnd to null.");
            } else {
                obj.setTimeRangeEnd((int)json.getInt("timeRangeEnd"));
            }
        }
        if (json.has("unlimitedShots")) {
            if (json.isNull("unlimitedShots")) {
                throw new IllegalArgumentException("Trying to set non-nullable field unlimitedShots to null.");
            } else {
                obj.setUnlimitedShots((boolean)json.getBoolean("unlimitedShots"));
            }
        }
        if (json.has("status")) {
            if (json.isNull("status")) {
                obj.setStatus(null);
            } else {
                obj.setStatus((String)json.getString("status"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static ru.bralevan.lovehunter.models.Realm.RLMProfile createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // As with the JSON-object variant, the row exists before parsing starts; a parse error or
        // null on a primitive leaves it partly filled.
        ru.bralevan.lovehunter.models.Realm.RLMProfile obj = realm.createObject(ru.bralevan.lovehunter.models.Realm.RLMProfile.class);
        // The stream must be positioned at the start of a JSON object. Reading stops at its
        // matching end, so the reader is left just after this object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("photo")) {
                // peek checks for a literal null without consuming it; skipValue then consumes it
                // so the reader stays aligned with the next name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPhoto(null);
                } else {
                    obj.setPhoto((String)reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName((String)reader.nextString());
                }
            } else if (name.equals("dob")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setDob(null);
                } else {
                    obj.setDob((String)reader.nextString());
                }
            } else if (name.equals("phone")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPhone(null);
                } else {
                    obj.setPhone((String)reader.nextString());
                }
            } else if (name.equals("shots")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader is left at the
                    // next name if a caller catches the exception and keeps reading.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field shots to null.");
                } else {
                    // nextDouble is narrowed to float as in the JSON-object path.
                    obj.setShots((float)reader.nextDouble());
                }
            } else if (name.equals("sex")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field sex to null.");
                } else {
                    // nextInt throws NumberFormatException for a value that is not an exact int,
                    // such as 2.5, rather than truncating it.
                    obj.setSex((int)reader.nextInt());
                }
            } else if (name.equals("sacrifice")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field sacrifice to null.");
                } else {
                    obj.setSacrifice((int)reader.nextInt());
                }
            } else if (name.equals("ageRangeStart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field ageRangeStart to null.");
                } else {
                    obj.setAgeRangeStart((int)reader.nextInt());
                }
            } else if (name.equals("ageRangeEnd")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field ageRangeEnd to null.");
                } else {
                    obj.setAgeRangeEnd((int)reader.nextInt());
                }
            } else if (name.equals("targetLove")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field targetLove to null.");
                } else {
                    obj.setTargetLove((boolean)reader.nextBoolean());
                }
            } else if (name.equals("targetFriendship")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field targetFriendship to null.");
                } else {
                    obj.setTargetFriendship((boolean)reader.nextBoolean());
                }
            } else if (name.equals("targetFlirtation")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field targetFlirtation to null.");
                } else {
                    obj.setTargetFlirtation((boolean)reader.nextBoolean());
                }
            } else if (name.equals("language")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field language to null.");
                } else {
                    obj.setLanguage((int)reader.nextInt());
                }
            } else if (name.equals("timeRangeStart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field timeRangeStart to null.");
                } else {
                    obj.setTimeRangeStart((int)reader.nextInt());
                }
            } else if (name.equals("timeRangeEnd")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field timeRangeEnd to null.");
                } else {
                    obj.setTimeRangeEnd((int)reader.nextInt());
                }
            } else if (name.equals("unlimitedShots")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field unlimitedShots to null.");
                } else {
                    obj.setUnlimitedShots((boolean)reader.nextBoolean());
                }
            } else if (name.equals("status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStatus(null);
                } else {
                    obj.setStatus((String)reader.nextString());
                }
            } else {
                // Unknown names are skipped along with their whole value, including nested objects
                // or arrays, so extra keys in the input are tolerated.
                reader.skipValue();
            }
        }
        // endObject requires every member to have been consumed; the loop above reads or skips
        // each one.
        reader.endObject();
        return obj;
    }

    public static ru.bralevan.lovehunter.models.Realm.RLMProfile copyOrUpdate(Realm realm, ru.bralevan.lovehunter.models.Realm.RLMProfile object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same file path is returned unchanged; no
        // new row is created. Any other object, including a standalone one whose realm is null, is
        // copied into a fresh row.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static ru.bralevan.lovehunter.models.Realm.RLMProfile copy(Realm realm, ru.bralevan.lovehunter.models.Realm.RLMProfile newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // createObject adds a new row on every call, so each call to copy appends one row;
        // repeated calls with the same input create duplicates unless the cache is consulted
        // first.
        ru.bralevan.lovehunter.models.Realm.RLMProfile realmObject = realm.createObject(ru.bralevan.lovehunter.models.Realm.RLMProfile.class);
        // The new proxy is recorded in the cache before the setters run, so any reference back to
        // newObject met during the copy maps to this row rather than creating a second one.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Getters on newObject read either its own fields or, if it is a proxy, its backing row;
        // the values land in a newly created row of this Realm.
        realmObject.setPhoto(newObject.getPhoto());
        realmObject.setName(newObject.getName());
        realmObject.setDob(newObject.getDob());
        realmObject.setPhone(newObject.getPhone());
        realmObject.setShots(newObject.getShots());
        realmObject.setSex(newObject.getSex());
        realmObject.setSacrifice(newObject.getSacrifice());
        realmObject.setAgeRangeStart(newObject.getAgeRangeStart());
        realmObject.setAgeRangeEnd(newObject.getAgeRangeEnd());
        realmObject.setTargetLove(newObject.isTargetLove());
        realmObject.setTargetFriendship(newObject.isTargetFriendship());
        realmObject.setTargetFlirtation(newObject.isTargetFlirtation());
        realmObject.setLanguage(newObject.getLanguage());
        realmObject.setTimeRangeStart(newObject.getTimeRangeStart());
        realmObject.setTimeRangeEnd(newObject.getTimeRangeEnd());
        realmObject.setUnlimitedShots(newObject.isUnlimitedShots());
        realmObject.setStatus(newObject.getStatus());
        return realmObject;
    }

    public static ru.bralevan.lovehunter.models.Realm.RLMProfile createDetachedCopy(ru.bralevan.lovehunter.models.Realm.RLMProfile realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        ru.bralevan.lovehunter.models.Realm.RLMProfile standaloneObject;
        // Returns null once currentDepth exceeds maxDepth or when there is no source object.
        // Callers walking deeper links get null at the cut-off rather than a partial copy.
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<ru.bralevan.lovehunter.models.Realm.RLMProfile> cachedObject = (CacheData) cache.get(realmObject);
            if (cachedObject != null) {
                // Reuse the cached object, or refill it because it is now reached at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    standaloneObject = cachedObject.object;
                    return standaloneObject;
                } else {
                    // A hit at a shallower depth keeps the same instance but lowers its recorded
                    // minDepth and falls through to copy the fields again. This way a later,
                    // closer visit gets the fuller depth budget.
                    standaloneObject = cachedObject.object;
                    cachedObject.minDepth = currentDepth;
                }
            } else {
                standaloneObject = new ru.bralevan.lovehunter.models.Realm.RLMProfile();
                // The entry is stored before the fields are copied, so a cycle back to this object
                // during copying finds it in the cache instead of recursing without end.
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
            }
            // All fields here are scalars or strings, so currentDepth and maxDepth only gate
            // whether a copy is made at all. No nested call consumes depth.
            standaloneObject.setPhoto(realmObject.getPhoto());
            standaloneObject.setName(realmObject.getName());
            standaloneObject.setDob(realmObject.getDob());
            standaloneObject.setPhone(realmObject.getPhone());
            standaloneObject.setShots(realmObject.getShots());
            standaloneObject.setSex(realmObject.getSex());
            standaloneObject.setSacrifice(realmObject.getSacrifice());
            standaloneObject.setAgeRangeStart(realmObject.getAgeRangeStart());
            standaloneObject.setAgeRangeEnd(realmObject.getAgeRangeEnd());
            standaloneObject.setTargetLove(realmObject.isTargetLove());
            standaloneObject.setTargetFriendship(realmObject.isTargetFriendship());
            standaloneObject.setTargetFlirtation(realmObject.isTargetFlirtation());
            standaloneObject.setLanguage(realmObject.getLanguage());
            standaloneObject.setTimeRangeStart(realmObject.getTimeRangeStart());
            standaloneObject.setTimeRangeEnd(realmObject.getTimeRangeEnd());
            standaloneObject.setUnlimitedShots(realmObject.isUnlimitedShots());
            standaloneObject.setStatus(realmObject.getStatus());
        } else {
            standaloneObject = null;
        }
        return standaloneObject;
    }

    @Override
    public String toString() {
        // A proxy whose row or Realm is no longer valid prints a fixed marker instead of reading
        // fields, which would otherwise throw.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("RLMProfile = [");
        stringBuilder.append("{photo:");
        // Null strings print as the word null, so a null field and the string "null" look the same
        // in this output.
        stringBuilder.append(getPhoto() != null ? getPhoto() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dob:");
        stringBuilder.append(getDob() != null ? getDob() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{phone:");
        stringBuilder.append(getPhone() != null ? getPhone() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shots:");
        stringBuilder.append(getShots());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sex:");
        stringBuilder.append(getSex());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sacrifice:");
        stringBuilder.append(getSacrifice());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ageRangeStart:");
        stringBuilder.append(getAgeRangeStart());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ageRangeEnd:");
        stringBuilder.append(getAgeRangeEnd());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{targetLove:");
        stringBuilder.append(isTargetLove());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{targetFriendship:");
        stringBuilder.append(isTargetFriendship());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{targetFlirtation:");
        stringBuilder.append(isTargetFlirtation());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{language:");
        stringBuilder.append(getLanguage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeRangeStart:");
        stringBuilder.append(getTimeRangeStart());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeRangeEnd:");
        stringBuilder.append(getTimeRangeEnd());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unlimitedShots:");
        stringBuilder.append(isUnlimitedShots());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus() != null ? getStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Identity of a proxy is its position in storage, not its field values. Two proxies for
        // the same row hash alike even if read at different times.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17/31 combination over the same three values that equals compares (realm path,
        // table name, row index). The two methods must stay in step or hashed collections will
        // misbehave.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR-ing its high half onto its low half. For
        // rowIndex 0x100000002 that gives 1 ^ 2 = 3, so indices differing only above bit 31 still
        // tend to hash apart.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal only when they point at the same row of the same table in the same
        // Realm file. Field contents are never compared, so two rows with identical data are still
        // unequal.
        if (this == o) return true;
        // getClass() is compared rather than instanceof, so a plain RLMProfile that is not a proxy
        // is never equal to a proxy, even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;

        RLMProfileRealmProxy aRLMProfile = (RLMProfileRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRLMProfile.realm.getPath();
        // Null paths compare equal to each other and unequal to any non-null path. The table name
        // check below follows the same rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRLMProfile.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aRLMProfile.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds the column index of each field, looked up by name in the file's table. Accessors go
     * through these indices instead of fixed positions, so column order in the file does not
     * matter once validation passes.
     */
    static final class RLMProfileColumnInfo extends ColumnInfo {

        public final long photoIndex;
        public final long nameIndex;
        public final long dobIndex;
        public final long phoneIndex;
        public final long shotsIndex;
        public final long sexIndex;
        public final long sacrificeIndex;
        public final long ageRangeStartIndex;
        public final long ageRangeEndIndex;
        public final long targetLoveIndex;
        public final long targetFriendshipIndex;
        public final long targetFlirtationIndex;
        public final long languageIndex;
        public final long timeRangeStartIndex;
        public final long timeRangeEndIndex;
        public final long unlimitedShotsIndex;
        public final long statusIndex;

        RLMProfileColumnInfo(String path, Table table) {
            // Sized for the 17 fields of this class.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(17);
            // Each lookup throws a migration-needed error if the named column is missing. That
            // means a missing field fails here, even before the explicit checks in validateTable
            // that run after this object is built.
            this.photoIndex = getValidColumnIndex(path, table, "RLMProfile", "photo");
            indicesMap.put("photo", this.photoIndex);
            this.nameIndex = getValidColumnIndex(path, table, "RLMProfile", "name");
            indicesMap.put("name", this.nameIndex);
            this.dobIndex = getValidColumnIndex(path, table, "RLMProfile", "dob");
            indicesMap.put("dob", this.dobIndex);
            this.phoneIndex = getValidColumnIndex(path, table, "RLMProfile", "phone");
            indicesMap.put("phone", this.phoneIndex);
            this.shotsIndex = getValidColumnIndex(path, table, "RLMProfile", "shots");
            indicesMap.put("shots", this.shotsIndex);
            this.sexIndex = getValidColumnIndex(path, table, "RLMProfile", "sex");
            indicesMap.put("sex", this.sexIndex);
            this.sacrificeIndex = getValidColumnIndex(path, table, "RLMProfile", "sacrifice");
            indicesMap.put("sacrifice", this.sacrificeIndex);
            this.ageRangeStartIndex = getValidColumnIndex(path, table, "RLMProfile", "ageRangeStart");
            indicesMap.put("ageRangeStart", this.ageRangeStartIndex);
            this.ageRangeEndIndex = getValidColumnIndex(path, table, "RLMProfile", "ageRangeEnd");
            indicesMap.put("ageRangeEnd", this.ageRangeEndIndex);
            this.targetLoveIndex = getValidColumnIndex(path, table, "RLMProfile", "targetLove");
            indicesMap.put("targetLove", this.targetLoveIndex);
            this.targetFriendshipIndex = getValidColumnIndex(path, table, "RLMProfile", "targetFriendship");
            indicesMap.put("targetFriendship", this.targetFriendshipIndex);
            this.targetFlirtationIndex = getValidColumnIndex(path, table, "RLMProfile", "targetFlirtation");
            indicesMap.put("targetFlirtation", this.targetFlirtationIndex);
            this.languageIndex = getValidColumnIndex(path, table, "RLMProfile", "language");
            indicesMap.put("language", this.languageIndex);
            this.timeRangeStartIndex = getValidColumnIndex(path, table, "RLMProfile", "timeRangeStart");
            indicesMap.put("timeRangeStart", this.timeRangeStartIndex);
            this.timeRangeEndIndex = getValidColumnIndex(path, table, "RLMProfile", "timeRangeEnd");
            indicesMap.put("timeRangeEnd", this.timeRangeEndIndex);
            this.unlimitedShotsIndex = getValidColumnIndex(path, table, "RLMProfile", "unlimitedShots");
            indicesMap.put("unlimitedShots", this.unlimitedShotsIndex);
            this.statusIndex = getValidColumnIndex(path, table, "RLMProfile", "status");
            indicesMap.put("status", this.statusIndex);

            // Publishes the name-to-index pairs to the base class, which keeps them for lookups by
            // field name.
            setIndicesMap(indicesMap);
        }
    }
}
