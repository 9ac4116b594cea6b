/*
 * Owns the per-user greenDAO database. Its file name comes from setDB_NAME or, failing that, the
 * current AVUser's object id, and a DbHelper opens it. checkDBStatus, open and getDaoSession share
 * the helper, the cached SQLiteDatabase and a cached DaoSession. getDaoMaster, getSession and
 * getDb(context, name) instead go through openDatabase, which builds a new helper on each call.
 * close tears all of this down and forgets the name, so the next open resolves it again from
 * whoever is logged in.
 */
package com.fenvavo.s.walkingpad.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.gen.DaoMaster;
import com.fenvavo.s.walkingpad.gen.DaoSession;

public class DatabaseManager {

    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Built lazily by ensureHelper and dropped by close; it stays null while nobody is logged in.
     */
    private DaoMaster.OpenHelper dbHelper;
    /**
     * Cached session handed out by getDaoSession and by getSession(context, false); open replaces
     * it, and close clears and drops it.
     */
    private DaoSession session = null;
    private SQLiteDatabase database = null;
    private String dbName;
    private Context context;

    /**
     * Opens one connection on first use and reuses it; a new DaoMaster wraps it on every call.
     * While the connection cannot be opened there is nothing to wrap, and null is returned.
     */
    private DaoMaster getDaoMaster(Context context) {
        Log.e(TAG, "master");
        if (database==null){
            database = openDatabase(context, dbName, false);
        }
        return database == null ? null : new DaoMaster(database);
    }

    private class DbHelper extends DaoMaster.OpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
            Log.e(TAG,"name : "+name);
        }

        private void migrateToVersion(SQLiteDatabase db, int newVersion) {

        }

        /**
         * The base helper creates the generated tables; this override only adds logging.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Create DB-Schema (version " + Integer.toString(DaoMaster.SCHEMA_VERSION) + ")");
            super.onCreate(db);
        }

        /**
         * Steps the schema one version at a time: going from 2 to 4 calls migrateToVersion with 3,
         * then with 4.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.i(TAG, "Update DB-Schema to version: " + Integer.toString(oldVersion) + "->" + Integer.toString(newVersion));
            for (int i = oldVersion + 1; i <= newVersion; i++)
                migrateToVersion(database, i);
        }
    }

    /**
     * Creates the helper at most once, and only when a user is logged in; a name already set wins
     * over the user's object id.
     */
    private void ensureHelper() {
        if (dbHelper == null && AVUser.getCurrentUser() != null) {
            dbName = dbName == null ? AVUser.getCurrentUser().getObjectId() : dbName;
            Log.e(TAG, dbName);
            dbHelper = new DbHelper(context, dbName, null);
        }
    }

    /**
     * Each call builds its own helper and connection for the given name; any Exception or Error
     * while opening is swallowed and yields null.
     */
    private synchronized SQLiteDatabase openDatabase(Context context, String dbName, boolean readonly) {
        SQLiteDatabase db = null;
        String txt = "getDB(" + dbName + ",readonly=" + (readonly ? "true" : "false") + ")";
        try {
            Log.e(TAG, txt);
            DaoMaster.OpenHelper helper = new DbHelper(context, dbName,
                    null);
            db = readonly ? helper.getReadableDatabase() : helper.getWritableDatabase();
        } catch (Exception e) {
        } catch (Error e) {
        }
        return db;
    }

    /**
     * True when a writable connection is open, opening one through the shared helper if needed.
     */
    public boolean checkDBStatus() {
        boolean status = true;
        if (database == null || !database.isOpen()) {
            ensureHelper();
            Log.e(TAG, "helper == null : " + (dbHelper == null));
            // With nobody logged in there is no helper, so there is no database to open.
            if (dbHelper == null)
                return false;
            // Reopens through the shared helper when the cached connection is missing or was
            // closed elsewhere.
            database = dbHelper.getWritableDatabase();
        }
        if (!database.isOpen()) {
            Log.e(TAG, "database open fail.");
            status = false;
        }
        return status;
    }


    /**
     * The session is cleared before the database it reads from is closed, then the helper is
     * closed and the name forgotten, so a later open starts from scratch. The context is reset
     * only when a session existed.
     */
    public void close() {
        if (session != null) {
            context = null;
            session.clear();
            session = null;
            Log.e(TAG, "close session");
        }
        if (database != null && database.isOpen()) {

            database.close();
            database = null;
            Log.e(TAG, "close db");
        }

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;

        }
        if (dbName != null) {
            dbName = null;

        }
    }

    /**
     * The first successful call builds the session on the connection that checkDBStatus verified;
     * later calls reuse it, and null comes back when the check fails.
     */
    public synchronized DaoSession getDaoSession(Context context) {
        this.context = context;
        if (!checkDBStatus())
            return null;
        if (session == null)
            session = new DaoMaster(database).newSession();
        return session;
    }

    /**
     * With newOne true, a fresh uncached session is built on the connection; with false, the
     * cached one is returned and created on first use.
     */
    public DaoSession getSession(Context context, boolean newOne) {
        // Without a connection there is no master, and the session is null.
        if (newOne) {
            DaoMaster master = getDaoMaster(context);
            return master == null ? null : master.newSession();
        }

        if (session == null) {
            DaoMaster master = getDaoMaster(context);
            session = master == null ? null : master.newSession();
        }
        return session;
    }

    /**
     * Returns the cached connection, which is null before open and after close.
     */
    public SQLiteDatabase getDb() {
        return database;
    }

    /**
     * Opens a separate connection that is not cached here, so close() does not reach it.
     */
    public SQLiteDatabase getDb(Context context, String dbName) {
        return openDatabase(context, dbName, false);
    }


    /**
     * Replaces any existing session unconditionally. With nobody logged in there is no helper,
     * and nothing is opened.
     */
    public void open(Context context) {
        this.context = context;
        Log.e(TAG, "open: " + this.dbName);
        ensureHelper();
        Log.e(TAG, "helper == null : " + (dbHelper == null));
        if (dbHelper == null)
            return;
        database = dbHelper.getWritableDatabase();
        session = new DaoMaster(database).newSession();
    }

    /**
     * The helper reads the name only when it is built, so a later change reaches only the
     * openDatabase paths until close.
     */
    public void setDB_NAME(String dbName) {
        this.dbName = dbName;
    }
}
