/*
 * Maps order numbers to voice file paths in a SQLite file kept in the same external "voice"
 * directory as the recordings. The handle is static and opened by ensureTable or openDatabase;
 * saveVoice, findVoicePath and deleteVoice use it directly, so one of those must run first.
 * ensureTable creates the order_voice table only when sqlite_master does not list it yet.
 */
package com.mirafen.angel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirafen.angel.base.BaseApplication;

import java.io.File;

public class VoiceDatabase {

    private static SQLiteDatabase database;

    public static void ensureTable() {
        if (null == database) openDatabase();
        Cursor cursor = database.rawQuery(
                "select count(*) as c from Sqlite_master  where type ='table' and name ='order_voice' ", null);
        // count(*) always yields one row; a count above zero means the table exists and nothing
        // more is done.
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                cursor.close();
                return;
            }

        }
        cursor.close();
        database.
            execSQL("create table order_voice" +
                    "(_id integer primary key autoincrement," +
                    "order_no text," +
                    "file_path text)");
    }

    public static boolean deleteVoice(Context context, String orderNo) {
        String sql = "delete from order_voice where order_no=?";
        // String.valueOf turns a null order number into the text "null".
        database.execSQL(sql, new Object[]{String.valueOf(orderNo)});
        return true;
    }

    public static void openDatabase() {
        File dbFile = BaseApplication.getAppContext().getExternalFilesDir("voice").getAbsoluteFile();
        database = SQLiteDatabase.openOrCreateDatabase(dbFile+"/fmvoice.db", null);
    }
    public static boolean saveVoice(Context context, String orderNo, String filePath) {
        ContentValues value = new ContentValues();
        value.put("order_no",orderNo);
        value.put("file_path",filePath);
        // Each call adds a new row, so one order number can hold several paths; findVoicePath
        // returns whichever matching row the query yields first.
        database.insert("order_voice", null, value);
        return true;
    }

    public static String findVoicePath(Context context, String orderNo) {
        String sql = "select file_path from order_voice where order_no=? ";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(orderNo)});
        if (cursor.moveToNext()) {
            String path = cursor.getString(0);
            cursor.close();
            return path;
        }
        cursor.close();
        return null;
    }
}
