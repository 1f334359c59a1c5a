/*
 * Keeps a local SQLite cache of orders keyed by order id, with price, cache time, poll progress, a
 * query status and a reported flag for each order. createDb must run first: it creates the table
 * and adds any of three columns that an older table lacks. Inserts stamp each row with today's
 * date as yyyy-MM-dd text, and the three-day query and the cleanup compare that text. Every method
 * builds a new DatabaseHelper, opens the database and closes it at the end, so calls share no
 * connection or state.
 */
package cn.evtelix.gamesdk.fuse.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OrderDbUtils {

    private static final String DATABASE_NAME = "fuse_cache_order_info.db";

    private static final String TABLE_NAME = "order_info";
    private static final String COL_ORDER_ID = "order_id";
    private static final String COL_ORDER_PRICE = "price";
    private static final String COL_ORDER_CACHE_TIME = "cache_time";
    private static final String COL_ORDER_LAST_QUERY_TIME = "last_query_time";
    private static final String COL_ORDER_QUERY_COUNT = "query_count";
    private static final String COL_ORDER_QUERY_STATUS = "query_status";
    private static final String COL_ORDER_CREATE_TIME = "create_time";
    private static final String COL_ORDER_ORDER_REPORTED = "order_reported";

    /**
     * 第一次创建表
     *
     * @param context
     */
    public static void createDb(Context context) {

        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        /**
         * 创建订单信息表
         */
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "( order_id text PRIMARY KEY , price text , cache_time text , create_time text , last_query_time integer , query_status integer , order_reported integer , query_count integer )");

        //检查某一列是否存在,如果不存在,就在表里面再添加一列
        if (!checkColumnExist(sqLiteDatabase, TABLE_NAME, COL_ORDER_QUERY_STATUS)) {
            // A column added this way holds NULL in the rows already stored.
            sqLiteDatabase.execSQL("ALTER TABLE '" + TABLE_NAME
                    + "' ADD  '" + COL_ORDER_QUERY_STATUS + "' integer");
        }
        if (!checkColumnExist(sqLiteDatabase, TABLE_NAME, COL_ORDER_CREATE_TIME)) {
            sqLiteDatabase.execSQL("ALTER TABLE '" + TABLE_NAME
                    + "' ADD  '" + COL_ORDER_CREATE_TIME + "' text");
        }
        // Each missing column is added on its own, so a table that lacks only some of them gets
        // just those.
        if (!checkColumnExist(sqLiteDatabase, TABLE_NAME, COL_ORDER_ORDER_REPORTED)) {
            sqLiteDatabase.execSQL("ALTER TABLE '" + TABLE_NAME
                    + "' ADD  '" + COL_ORDER_ORDER_REPORTED + "' integer");
        }
        sqLiteDatabase.close();
    }

    /**
     * 检查表中的某一字段,是否存在
     *
     * @param db
     * @param tableName  表名
     * @param columnName 列名
     * @return
     */
    private static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // Returns false both when the column is absent and when the query throws, for instance
        // when the table does not exist.
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still lists every column name, which is all
            // getColumnIndex needs.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 插入数据
     *
     * @param context
     * @param orderInfo
     */
    public static void insertData(Context context, CacheOrderInfo orderInfo) {

        // order_id is the primary key, so inserting an id that already exists does not add a row:
        // SQLiteDatabase.insert reports the conflict with -1 instead of throwing.
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COL_ORDER_ID, orderInfo.getOrderId());
        cv.put(COL_ORDER_PRICE, orderInfo.getPrice());
        cv.put(COL_ORDER_CACHE_TIME, orderInfo.getOrderCacheTime());
        cv.put(COL_ORDER_LAST_QUERY_TIME, orderInfo.getLastQueryTime());
        cv.put(COL_ORDER_QUERY_COUNT, orderInfo.getQueryCount());
        cv.put(COL_ORDER_QUERY_STATUS, orderInfo.getStatus());
        cv.put(COL_ORDER_ORDER_REPORTED, orderInfo.getIsReported());
        // create_time is set only here, from the device clock. The zero-padded yyyy-MM-dd form
        // makes text order match date order, and the range query and the cleanup rely on that.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateformat.format(System.currentTimeMillis());
        cv.put(COL_ORDER_CREATE_TIME, dateStr);

        // A new row keeps whatever status and reported values orderInfo holds. queryNoReportedData
        // returns it only once query_status is 2.
        sqLiteDatabase.insert(TABLE_NAME, null, cv);
        sqLiteDatabase.close();
    }

    /**
     * 查询数据库的所有列
     *
     * @param context
     */
    public static ArrayList<CacheOrderInfo> queryAllData(Context context) {
        ArrayList<CacheOrderInfo> orderList = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        // Reads every row with no filter and logs each one at error level through Logger.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        try {
            // moveToNext starts before the first row, so the loop visits each row once and ends at
            // once on an empty table.
            while (c.moveToNext()) {
                // Columns are looked up by name, so their position in the table does not matter.
                // The same constructor call is repeated in every query method.
                CacheOrderInfo orderInfo = new CacheOrderInfo(c.getString(c.getColumnIndex(COL_ORDER_ID)),
                        c.getString(c.getColumnIndex(COL_ORDER_PRICE)),
                        c.getString(c.getColumnIndex(COL_ORDER_CACHE_TIME)),
                        c.getInt(c.getColumnIndex(COL_ORDER_LAST_QUERY_TIME)),
                        c.getInt(c.getColumnIndex(COL_ORDER_QUERY_COUNT)),
                        c.getInt(c.getColumnIndex(COL_ORDER_QUERY_STATUS)),
                        c.getString(c.getColumnIndex(COL_ORDER_CREATE_TIME)),
                        c.getInt(c.getColumnIndex(COL_ORDER_ORDER_REPORTED))
                );
                orderList.add(orderInfo);
                Logger.e("---------------" + orderInfo.toString());
            }
        } finally {
            c.close();
            sqLiteDatabase.close();
        }
        // An empty table gives an empty list, never null.
        return orderList;
    }

    /**
     * 查询未被上报的数据
     *
     * @param context
     */
    public static ArrayList<CacheOrderInfo> queryNoReportedData(Context context) {
        ArrayList<CacheOrderInfo> orderList = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        // Picks finished orders (query_status 2) that are not yet marked reported. In SQL a NULL
        // order_reported makes the != test unknown, so such rows are skipped.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME
                + " where query_status = 2 and order_reported != 2", null);
        try {
            while (c.moveToNext()) {
                CacheOrderInfo orderInfo = new CacheOrderInfo(c.getString(c.getColumnIndex(COL_ORDER_ID)),
                        c.getString(c.getColumnIndex(COL_ORDER_PRICE)),
                        c.getString(c.getColumnIndex(COL_ORDER_CACHE_TIME)),
                        c.getInt(c.getColumnIndex(COL_ORDER_LAST_QUERY_TIME)),
                        c.getInt(c.getColumnIndex(COL_ORDER_QUERY_COUNT)),
                        c.getInt(c.getColumnIndex(COL_ORDER_QUERY_STATUS)),
                        c.getString(c.getColumnIndex(COL_ORDER_CREATE_TIME)),
                        c.getInt(c.getColumnIndex(COL_ORDER_ORDER_REPORTED))
                );
                orderList.add(orderInfo);
                MediaLog.d(orderInfo.toString());
            }
        } finally {
            c.close();
            sqLiteDatabase.close();
        }
        return orderList;
    }

    /**
     * 查询最近三天内的数据
     *
     * @param context
     * @return
     */
    public static ArrayList<CacheOrderInfo> queryDataThanThreeDate(Context context) {
        ArrayList<CacheOrderInfo> orderList = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateformat.format(System.currentTimeMillis());
        String oldDate = getOldDate(3);
        // Selects rows whose create_time runs from three days ago up to today, both ends included,
        // so on the fifth of a month the second through the fifth match. Rows with a NULL
        // create_time never match.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME
                + " where " + COL_ORDER_CREATE_TIME + ">='" + oldDate + "' and " + COL_ORDER_CREATE_TIME + "<='" + dateStr + "'", null);
        while (c.moveToNext()) {
            CacheOrderInfo orderInfo = new CacheOrderInfo(c.getString(c.getColumnIndex(COL_ORDER_ID)),
                    c.getString(c.getColumnIndex(COL_ORDER_PRICE)),
                    c.getString(c.getColumnIndex(COL_ORDER_CACHE_TIME)),
                    c.getInt(c.getColumnIndex(COL_ORDER_LAST_QUERY_TIME)),
                    c.getInt(c.getColumnIndex(COL_ORDER_QUERY_COUNT)),
                    c.getInt(c.getColumnIndex(COL_ORDER_QUERY_STATUS)),
                    c.getString(c.getColumnIndex(COL_ORDER_CREATE_TIME)),
                    c.getInt(c.getColumnIndex(COL_ORDER_ORDER_REPORTED))
            );
            orderList.add(orderInfo);
        }
        c.close();
        sqLiteDatabase.close();
        // The list holds rows of any status and any reported value.
        return orderList;
    }

    /**
     * 获取distanceDay天之前的String类型时间yyyy-MM-dd
     *
     * @param distanceDay 与多少天之前
     * @return 返回yyyy-MM-dd格式的日期
     */
    public static String getOldDate(int distanceDay) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Calendar date = Calendar.getInstance();
        // Calendar is lenient by default, so a day below 1 rolls back into the prior month: on day
        // 2, subtracting 3 gives day -1, the second-to-last day of the previous month. Only the
        // date is formatted, so the time of day has no effect, and a distanceDay of 0 gives today.
        date.set(Calendar.DATE, date.get(Calendar.DATE) - distanceDay);
        return dft.format(date.getTime());
    }


    /**
     * 查询符合条件的数据
     *
     * @param orderId
     * @return
     */
    public static CacheOrderInfo queryData(Context context, String orderId) {
        CacheOrderInfo orderInfo = null;
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        // The id is bound as a parameter, and the row must also have query_status 2, so an order
        // cached with any other status yields null.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME
                + " where " + COL_ORDER_ID + " = ? and " + COL_ORDER_QUERY_STATUS + " = ? ", new String[]{orderId, "2"});
        // order_id is the primary key, so at most one row matches. With no match the method
        // returns null.
        while (c.moveToNext()) {
            orderInfo = new CacheOrderInfo(c.getString(c.getColumnIndex(COL_ORDER_ID)),
                    c.getString(c.getColumnIndex(COL_ORDER_PRICE)),
                    c.getString(c.getColumnIndex(COL_ORDER_CACHE_TIME)),
                    c.getInt(c.getColumnIndex(COL_ORDER_LAST_QUERY_TIME)),
                    c.getInt(c.getColumnIndex(COL_ORDER_QUERY_COUNT)),
                    c.getInt(c.getColumnIndex(COL_ORDER_QUERY_STATUS)),
                    c.getString(c.getColumnIndex(COL_ORDER_CREATE_TIME)),
                    c.getInt(c.getColumnIndex(COL_ORDER_ORDER_REPORTED))
            );
        }
        c.close();
        sqLiteDatabase.close();
        return orderInfo;
    }

    /**
     * 删除某个订单的数据
     *
     * @param context
     * @param orderId
     */
    public static void deleteData(Context context, String orderId) {
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        // An id that is not stored deletes nothing.
        sqLiteDatabase.delete(TABLE_NAME, COL_ORDER_ID + " = ? ", new String[]{orderId});
        sqLiteDatabase.close();
    }

    /**
     * 删除超过3天的数据
     *
     * @param context
     */
    public static void deleteThreeDayData(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        // Removes rows dated on or before three days ago, so the cutoff day itself is deleted even
        // though the >= test in queryDataThanThreeDate includes it. Rows with a NULL create_time
        // stay.
        sqLiteDatabase.delete(TABLE_NAME, COL_ORDER_CREATE_TIME + " <= '" + getOldDate(3) + "'", null);
        sqLiteDatabase.close();
    }

    /**
     * 更新数据
     *
     * @param context
     * @param orderInfo
     */
    public static void updateData(Context context, CacheOrderInfo orderInfo) {

        DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();

        ContentValues cv = new ContentValues();
        // Matched by order id, and nothing changes if the id is not stored. create_time is not in
        // the values, so it stays as stored.
        cv.put(COL_ORDER_ID, orderInfo.getOrderId());
        cv.put(COL_ORDER_PRICE, orderInfo.getPrice());
        cv.put(COL_ORDER_CACHE_TIME, orderInfo.getOrderCacheTime());
        cv.put(COL_ORDER_LAST_QUERY_TIME, orderInfo.getLastQueryTime());
        cv.put(COL_ORDER_QUERY_COUNT, orderInfo.getQueryCount());
        cv.put(COL_ORDER_QUERY_STATUS, orderInfo.getStatus());
        cv.put(COL_ORDER_ORDER_REPORTED, orderInfo.getIsReported());

        sqLiteDatabase.update(TABLE_NAME, cv, COL_ORDER_ID + " = ? ", new String[]{orderInfo.getOrderId()});
        sqLiteDatabase.close();

    }

}
