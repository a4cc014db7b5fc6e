/*
 * Defines the schema for the friend and message tables, plus a unique index on messages, which
 * SQLiteOpenHelper applies when the framework creates a fresh database. Every statement uses IF
 * NOT EXISTS, so running it against a file that already holds these objects leaves that file
 * unchanged.
 */
package com.pelvolia.xdate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private Context mContext;

    private static final String CREATE_FRIEND_TABLE = "CREATE TABLE IF NOT EXISTS friend ("
            + "_id INTEGER PRIMARY KEY NOT NULL DEFAULT 0, "
            + "uid TEXT NOT NULL DEFAULT '', "
            + "account TEXT NOT NULL DEFAULT '', "
            + "birthday TEXT NOT NULL DEFAULT '', "
            + "headimg TEXT NOT NULL DEFAULT '', "
            + "nickname TEXT NOT NULL DEFAULT '', " + "gender INTEGER NOT NULL DEFAULT 1, "
            + "relationship INTEGER NOT NULL DEFAULT 0, "
            + "match_time TEXT NOT NULL DEFAULT '', " + "active INTEGER NOT NULL DEFAULT 0, "
            + "vip_status INTEGER NOT NULL DEFAULT 0)";

    private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS message ("
            + "msgid INTEGER  NOT NULL DEFAULT 0, "
            + "sender INTEGER  NOT NULL DEFAULT 0, "
            + "receiver INTEGER  NOT NULL DEFAULT 0, "
            + "time TEXT NOT NULL DEFAULT '', " + "message TEXT NOT NULL DEFAULT '', "
            + "is_read INTEGER NOT NULL DEFAULT 0, "
            + "extended TEXT NOT NULL DEFAULT '')";
    
    /**
     * A message row whose sender, receiver, message and time all match an existing row is
     * rejected, so inserting the same message twice fails on the second insert.
     */
    private static final String CREATE_MESSAGE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_message ON message(sender, receiver, message, time)";

    // 构造函数，用于初始化Context和数据库名
    public DatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
        mContext = context;
    }

    // 在创建数据库时调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FRIEND_TABLE);

        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_MESSAGE_INDEX);

    }

    /**
     * Makes no schema changes, so raising the version passed to the constructor upgrades nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
