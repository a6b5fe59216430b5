// Stand-in for Realm Java 0.87 (io.realm.Realm): an instance of a Realm whose tables are kept in
// memory for the life of the process, shared by every instance opened on the same path. A model
// class C is managed through its generated proxy io.realm.CRealmProxy (initTable, validateTable,
// a constructor taking its ColumnInfo), as the generated mediator of a real build does.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

public final class Realm {

    private static final Map<String, ImplicitTransaction> FILES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final ImplicitTransaction transaction;
    private final long threadId = Thread.currentThread().getId();
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();
    private boolean autoRefresh;
    private boolean inTransaction;
    private Map<Table, List<Object[]>> beforeTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (FILES) {
            ImplicitTransaction file = FILES.get(configuration.getPath());
            if (file == null) {
                file = new ImplicitTransaction(configuration.getPath());
                FILES.put(configuration.getPath(), file);
            }
            transaction = file;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        // A new instance comes back on every call; Realm hands back the thread's cached instance
        // and counts references to it.
        return new Realm(defaultConfiguration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        checkIfValid();
        // No Looper check here; Realm throws when auto-refresh is set on a thread without a
        // Looper.
        this.autoRefresh = autoRefresh;
    }

    /** A Realm instance may only be used on the thread that opened it. */
    void checkIfValid() {
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        inTransaction = true;
        beforeTransaction = transaction.rows();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Ends the write transaction, putting back the rows as they were at its begin. */
    public void cancelTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a transaction.");
        }
        transaction.setRows(beforeTransaction);
        inTransaction = false;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a transaction.");
        }
        inTransaction = false;
    }

    /** Adds a row to the class's table, in a write transaction, and returns its managed object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            Class<?> proxyClass = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
            ColumnInfo columnInfo = columnInfos.get(clazz);
            if (columnInfo == null) {
                // Each table is checked only when its class is first used here; Realm checks the
                // whole schema when the instance opens.
                columnInfo = openTable(proxyClass);
                columnInfos.put(clazz, columnInfo);
            }
            Table table = transaction.getTable((String) proxyClass.getMethod("getTableName").invoke(null));
            Constructor<?> constructor = proxyClass.getDeclaredConstructor(ColumnInfo.class);
            E object = (E) constructor.newInstance(columnInfo);
            object.realm = this;
            object.row = table.getRow(table.addEmptyRow());
            return object;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " is not part of the schema for this Realm", e);
        }
    }

    /** Creates the class's table if missing, then checks it, wiping the Realm on a mismatch when configured to. */
    private ColumnInfo openTable(Class<?> proxyClass) throws ReflectiveOperationException {
        synchronized (transaction) {
            proxyClass.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
            try {
                return (ColumnInfo) proxyClass.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof RealmMigrationNeededException) || !configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw e;
                }
                transaction.clear();
                proxyClass.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                return (ColumnInfo) proxyClass.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
            }
        }
    }
}
