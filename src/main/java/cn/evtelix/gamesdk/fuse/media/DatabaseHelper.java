/*
 * Creates the order_info table the first time the named database is opened. order_id is the
 * primary key, so each order has at most one row.
 */
package cn.evtelix.gamesdk.fuse.media;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订单缓存数据库，表结构与 OrderDbUtils.createDb 一致
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS order_info"
                + "( order_id text PRIMARY KEY , price text , cache_time text , create_time text , last_query_time integer , query_status integer , order_reported integer , query_count integer )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
