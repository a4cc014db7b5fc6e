/*
 * Provides the app's SQLite database. On first install it unpacks a zipped database from a raw
 * resource into the app's database path, then opens and closes it through a shared
 * SQLiteOpenHelper that counts references. Callers run installDatabase before openDatabase: if the
 * helper opened first it would create the file, and installDatabase would then skip unpacking.
 * Each openDatabase must be matched by one closeDatabase, and the last close releases the
 * connection. The helper is static, so all instances share one helper built with the first
 * context, while each instance keeps its own counter and handle.
 */
package com.pelvolia.xdate.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvolia.xdate.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

public class DatabaseAccess {
    protected static String TAG = "DatabaseService";

    protected Context mContext;
    protected File databaseFile;
    /**
     * Static, so the helper is built once and outlives any single instance; contexts passed to
     * later constructors are not used by it.
     */
    private static DatabaseHelper mDbHelper;

    public SQLiteDatabase mDatabase;
    public static final String TABLE_STATE = "state";
    public static final String TABLE_COUNTRY = "country";
    public static final String TABLE_CITY = "city";
    public static final String TABLE_FRIEND = "friend";
    public static final String TABLE_MESSAGE = "message";

    private final String DATABASE_NAME = "sugard.db";
    private final int DATABASE_VERSION = 1;

    private int mDBRawResource = R.raw.bustr;

    // 存储数据库是否已打开
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public DatabaseAccess(Context context) {
        mContext = context;
        databaseFile = mContext.getDatabasePath(DATABASE_NAME);
        initDbHelper();
    }

    private synchronized void initDbHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mContext, DATABASE_NAME, DATABASE_VERSION);
        }
    }

    public synchronized void installDatabase() {
        if (!databaseFile.getParentFile().exists())
            databaseFile.getParentFile().mkdirs();

        if (!databaseFile.exists()) {
            dbcontrol();
        } else {
            initDbHelper();
        }
    }

    public synchronized DatabaseAccess openDatabase() throws SQLException {

        // Only the call that moves the counter from 0 to 1 opens the handle; for example, three
        // opens followed by two closes leave the count at 1 and the database open.
        if(mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDbHelper.getWritableDatabase();
        }
        if (null == mDatabase)
            mDatabase = mDbHelper.getWritableDatabase();

        return this;
    }

    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }

    // Unpacks the zipped database from the raw resource into the database path
    private void dbcontrol() {
        String dbName = databaseFile.getPath();

        byte[] buffer = new byte[1024];
        int length = 0;

        try {
            InputStream istream = this.mContext.getResources().openRawResource(mDBRawResource);

            OutputStream myOutput = new FileOutputStream(dbName);

            ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(istream));

            // Only the first zip entry is copied into the database file; any further entries in
            // the archive are ignored.
            zipIs.getNextEntry();
            BufferedInputStream bufferedIS = new BufferedInputStream(zipIs);

            while ((length = bufferedIS.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
        } catch (IOException e) {
            // On failure the partial file is removed, so a later install unpacks it again.
            databaseFile.delete();
            Log.e(TAG, "Init database failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
