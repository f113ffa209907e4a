/*
 * Static SQLite helpers for watch health records: pulse, GPS, temperature, pedometer and blood
 * sugar, covering existence checks, inserts, and list or chart queries. Every call builds its own
 * DatabaseHelper on the database named by DATABASE_NAME and opens a readable or writable handle.
 * In finally it closes the cursor, the database and the helper, so no connection is shared between
 * calls and calls need no particular order. Inserts bind bean fields as strings. List queries
 * interleave date title beans with data beans, while chart-line queries return plain rows in
 * ascending datetime order.
 */
package watch.xiaoxin.sd.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import watch.xiaoxin.sd.domain.BloodPressureDataBean;
import watch.xiaoxin.sd.domain.BloodSugarDataBean;
import watch.xiaoxin.sd.domain.GpsDataBean;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.domain.TempDataBean;

public class CommonDBOpt {
    /**
     * Database name passed to every DatabaseHelper created in this class, so all the tables read
     * and written below belong to this one database.
     */
    private static final String DATABASE_NAME = "watch.xiaoxin";

    /**
     * Log tag shared by the insert failure messages and the query error messages.
     */
    private static final String TAG = "CommonDBOpt";

    // Pulse
    public static boolean existPulseData(Context context) {

        // Returns true only when t_pulse has at least one row, since moveToFirst succeeds only on
        // a non-empty result. Any exception, such as a missing table, is swallowed and yields
        // false. The early return inside try still runs finally, so every handle is closed either
        // way.
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // Only _id is selected because the method needs nothing but the presence of a first
            // row.
            cursor = db.rawQuery("select _id from t_pulse", null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            // Handles are released in reverse order of opening: cursor, then database, then
            // helper. The cursor stays null when rawQuery itself threw, which is why it is
            // checked.
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return false;
    }

    /**
     * Inserts one pulse row with bound ? parameters. Numeric fields are turned into strings by
     * concatenation, so datatime 1500 becomes "1500" and pulseCount 72 becomes "72". Only
     * SQLException is caught. Other runtime exceptions, such as one from a null bean, propagate
     * after finally has closed the database.
     */
    public static boolean insertPulseData(Context context, PulseDataBean pulseData) {

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        // A writable handle is required because execSQL modifies the table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "insert into t_pulse (datecol,timecol,datetime,pulsevalue, content) values (?, ?, ?, ?, ?)";
        try {
            db.execSQL(sql, new String[]{pulseData.dateInfo, pulseData.timeInfo,
                    pulseData.datatime + "", pulseData.pulseCount + "",
                    pulseData.content});
        } catch (SQLException e) {
            Log.e(TAG, "pulse data insert failed");
            // Returning from catch still runs finally, so the database and helper are closed
            // before false reaches the caller.
            return false;
        } finally {
            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return true;
    }

    /**
     * Builds a display list, newest first, in which a title bean precedes each run of rows that
     * share datecol. The title has isTitle set to true and dateInfo set to the date plus the fixed
     * suffix "数据". A null datetime reads every row. Any other value keeps only the rows whose
     * datecol equals it exactly.
     */
    public static ArrayList<PulseDataBean> queryPulseDataForList(Context context, String datetime) {
        ArrayList<PulseDataBean> retData = new ArrayList<PulseDataBean>();
        // Holds the previous row's datecol. Because it starts as an empty string, the first row
        // always gets a title unless its own datecol is also empty.
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String querySql = "select * from t_pulse order by datetime desc";
        String[] queryArgs = null;
        // The filter value is bound as a ? argument rather than joined into the SQL text.
        if (null != datetime) {
            querySql = "select * from t_pulse where datecol=? order by datetime desc";
            queryArgs = new String[]{datetime};
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, queryArgs);
            // Column indices are looked up once, before the loop. getColumnIndex returns -1 for an
            // absent column, and reading at -1 throws, which sends control to the catch with the
            // rows built so far.
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int pulsevalueCol = cursor.getColumnIndex("pulsevalue");
            int remarkCol = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                // Example: datecol values A, A, B in cursor order give [title "A数据", A row, A row,
                // title "B数据", B row]. A date that reappears after a different date gets a second
                // title, because only the immediately previous row is compared.
                if (!tmpDataInfo.equals(strDataInfo)) {
                    PulseDataBean title = new PulseDataBean();
                    title.dateInfo = strDataInfo + "数据";
                    title.isTitle = true;
                    retData.add(title);
                }
                PulseDataBean pulseInfo = new PulseDataBean();
                pulseInfo.dateInfo = strDataInfo;
                pulseInfo.timeInfo = cursor.getString(timeInfoCol);
                pulseInfo.datatime = cursor.getLong(datetimeCol);
                pulseInfo.pulseCount = cursor.getInt(pulsevalueCol);
                pulseInfo.content = cursor.getString(remarkCol);
                retData.add(pulseInfo);
                // Updated after both beans are added, so the next row is compared against this
                // row's date.
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        // On exception, retData holds whatever was added before the failure, so an empty list can
        // mean either no rows or an error on the first row.
        return retData;
    }

    public static ArrayList<BloodPressureDataBean> queryBloodPressureDataForList(Context context, String datetime) {
        ArrayList<BloodPressureDataBean> retData = new ArrayList<BloodPressureDataBean>();
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String querySql = "select * from t_pulse order by datetime desc";
        String[] queryArgs = null;
        if (null != datetime) {
            querySql = "select * from t_pulse where datecol=? order by datetime desc";
            queryArgs = new String[]{datetime};
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, queryArgs);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            cursor.getColumnIndex("timecol");
            cursor.getColumnIndex("datetime");
            cursor.getColumnIndex("pulsevalue");
            cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                // The same previous-date comparison as in queryPulseDataForList decides where an
                // extra bean is added before the row's bean.
                if (!tmpDataInfo.equals(strDataInfo)) {
                    BloodPressureDataBean title = new BloodPressureDataBean();
                    retData.add(title);
                }
                BloodPressureDataBean bloodPressureInfo = new BloodPressureDataBean();
                retData.add(bloodPressureInfo);
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }
    /**
     * Returns raw pulse rows in ascending datetime order with no title beans, so consecutive
     * entries follow time order for plotting. The datetime filter works as in
     * queryPulseDataForList: null means all dates, otherwise the datecol must match exactly.
     */
    public static ArrayList<PulseDataBean> queryPulseDataForChartLine(Context context, String datetime) {
        ArrayList<PulseDataBean> retData = new ArrayList<PulseDataBean>();

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String querySql = "select * from t_pulse order by datetime ";
        String[] queryArgs = null;
        if (null != datetime) {
            querySql = "select * from t_pulse where datecol=? order by datetime";
            queryArgs = new String[]{datetime};
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, queryArgs);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int pulsevalueCol = cursor.getColumnIndex("pulsevalue");
            int remarkCol = cursor.getColumnIndex("content");
            // Every cursor row maps to exactly one bean, so the list size equals the number of
            // matching rows unless an exception stops the loop early.
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                PulseDataBean pulseInfo = new PulseDataBean();
                pulseInfo.dateInfo = strDataInfo;
                pulseInfo.timeInfo = cursor.getString(timeInfoCol);
                pulseInfo.datatime = cursor.getLong(datetimeCol);
                pulseInfo.pulseCount = cursor.getInt(pulsevalueCol);
                pulseInfo.content = cursor.getString(remarkCol);
                retData.add(pulseInfo);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    // gps
    public static boolean existGpsData(Context context) {

        // Same existence test as existPulseData, applied to t_gps: true once a first row exists,
        // false on an empty table or on any exception.
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from t_gps", null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return false;
    }

    /**
     * The outcome is kept in result so there is a single return after finally. It becomes false
     * only when execSQL throws SQLException. location and content are bound as they are, without
     * conversion.
     */
    public static boolean insertGpsData(Context context, GpsDataBean gpsData) {
        boolean result = true;
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into t_gps (datecol,timecol,datetime,location, content) values (?, ?, ?, ?, ?)";
        try {
            db.execSQL(sql, new String[]{gpsData.dateInfo, gpsData.timeInfo,
                    gpsData.datatime + "", gpsData.location, gpsData.content});
        } catch (SQLException e) {
            Log.e(TAG, "gps data insert failed");
            result = false;
        } finally {
            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Groups every GPS row under date titles in the same way as queryPulseDataForList, but sorts
     * by datetime ascending, so the oldest date's title comes first. No date filter is applied.
     */
    public static ArrayList<GpsDataBean> queryGpsDataForList(Context context) {
        ArrayList<GpsDataBean> retData = new ArrayList<GpsDataBean>();
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The SQL is fixed text with no arguments, so null is passed for the selection args.
            cursor = db.rawQuery("select * from t_gps order by datetime", null);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int locationCol = cursor.getColumnIndex("location");
            int remarkCol = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                // The title is added when datecol differs from the previous row's value. With
                // ascending order, each date's title is followed by that date's rows, earliest
                // first.
                if (!tmpDataInfo.equals(strDataInfo)) {
                    GpsDataBean title = new GpsDataBean();
                    title.dateInfo = strDataInfo + "数据";
                    title.isTitle = true;
                    retData.add(title);
                }
                GpsDataBean gpsInfo = new GpsDataBean();
                gpsInfo.dateInfo = strDataInfo;
                gpsInfo.timeInfo = cursor.getString(timeInfoCol);
                gpsInfo.datatime = cursor.getLong(datetimeCol);
                gpsInfo.location = cursor.getString(locationCol);
                gpsInfo.content = cursor.getString(remarkCol);
                retData.add(gpsInfo);
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    /**
     * Selects rows by the prefix of content. Type "GPS" selects content beginning with GPS, and
     * any other value, null included, selects content beginning with LBS. The type is only
     * compared, never placed into the SQL. SQLite's LIKE ignores ASCII letter case by default, so
     * a lowercase prefix matches as well.
     */
    public static ArrayList<GpsDataBean> queryGpsDataForListByType(
            Context context, String type) {
        ArrayList<GpsDataBean> retData = new ArrayList<GpsDataBean>();
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        // The constant comes first in equals so a null type reaches the else branch instead of
        // throwing.
        if ("GPS".equals(type)) {
            sql = "select * from t_gps where content like 'GPS%' order by datetime";
        } else {
            sql = "select * from t_gps where content like 'LBS%' order by datetime";
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int locationCol = cursor.getColumnIndex("location");
            int remarkCol = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                // Same date grouping as queryGpsDataForList, applied only to the rows that match
                // the prefix.
                if (!tmpDataInfo.equals(strDataInfo)) {
                    GpsDataBean title = new GpsDataBean();
                    title.dateInfo = strDataInfo + "数据";
                    title.isTitle = true;
                    retData.add(title);
                }
                GpsDataBean gpsInfo = new GpsDataBean();
                gpsInfo.dateInfo = strDataInfo;
                gpsInfo.timeInfo = cursor.getString(timeInfoCol);
                gpsInfo.datatime = cursor.getLong(datetimeCol);
                gpsInfo.location = cursor.getString(locationCol);
                gpsInfo.content = cursor.getString(remarkCol);
                retData.add(gpsInfo);
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    // temp
    public static boolean existTempData(Context context) {

        // Same existence test as existPulseData, applied to t_temp.
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from t_temp", null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return false;
    }

    /**
     * Binds seven values. temp, tempdiff and humidity are concatenated into strings, so 36.5
     * becomes "36.5" and 60.0 becomes "60.0". Returns false only when execSQL throws SQLException.
     */
    public static boolean insertTempData(Context context, TempDataBean tepData) {
        boolean result = true;
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into t_temp (datecol,timecol,datetime,tempvalue,tempdiff,humidityvalue,content) values (?, ?, ?, ?, ?,?,?)";
        try {
            db.execSQL(sql, new String[]{tepData.dateInfo, tepData.timeInfo,
                    tepData.datatime + "", tepData.temp + "", tepData.tempdiff + "" ,tepData.humidity+"",
                    tepData.content});
        } catch (SQLException e) {
            Log.e(TAG, "temp data insert failed");
            result = false;
        } finally {
            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Lists temperature rows newest first, grouped under date titles. Temperature is rounded to
     * one decimal place and humidity to a whole number. tempdiff is returned as stored.
     */
    public static ArrayList<TempDataBean> queryTempDataForList(Context context) {
        ArrayList<TempDataBean> retData = new ArrayList<TempDataBean>();
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from t_temp order by datetime desc", null);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int tempCol = cursor.getColumnIndex("tempvalue");
            int tempdiffCol = cursor.getColumnIndex("tempdiff");
            int humidityCol = cursor.getColumnIndex("humidityvalue");
            int remarkCol = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                if (!tmpDataInfo.equals(strDataInfo)) {
                    TempDataBean title = new TempDataBean();
                    title.dateInfo = strDataInfo + "数据";
                    title.isTitle = true;
                    retData.add(title);
                }
                TempDataBean tempInfo = new TempDataBean();
                tempInfo.dateInfo = strDataInfo;
                tempInfo.timeInfo = cursor.getString(timeInfoCol);
                tempInfo.datatime = cursor.getLong(datetimeCol);
                tempInfo.temp = cursor.getDouble(tempCol);
                // Dividing by 1 at scale 1 with HALF_UP rounds to one decimal place: a stored
                // 36.47 becomes 36.5, and 36.44 becomes 36.4. The BigDecimal is built from the
                // double's exact binary value, so a half-way decimal that is not exactly
                // representable can round down.
                BigDecimal temp = new BigDecimal(tempInfo.temp)
                        .divide(new BigDecimal(1), 1, RoundingMode.HALF_UP);
                tempInfo.temp = temp.doubleValue();
                tempInfo.tempdiff = cursor.getDouble(tempdiffCol);

                tempInfo.humidity = cursor.getDouble(humidityCol);
               // Scale 0 rounds to a whole number. 55.5 is exact in binary and becomes 56, while
               // 55.4 becomes 55.
               BigDecimal humidity = new BigDecimal(tempInfo.humidity)
                       .divide(new BigDecimal(1), 0, RoundingMode.HALF_UP);
               tempInfo.humidity = humidity.doubleValue();
                tempInfo.content = cursor.getString(remarkCol);
                retData.add(tempInfo);
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
            // Unlike the pulse queries, a failure here is logged at info level before the partial
            // list is returned.
            Log.i(TAG, "Temp list query  error");
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    /**
     * Chart variant of queryTempDataForList. It adds no title beans, sorts by datetime ascending,
     * accepts an optional exact datecol filter, and applies the same rounding to temp and
     * humidity.
     */
    public static ArrayList<TempDataBean> queryTempDataForChartLine(Context context, String datetime) {
        ArrayList<TempDataBean> retData = new ArrayList<TempDataBean>();

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String querySql = "select * from t_temp order by datetime";
        String[] queryArgs = null;
        if (null != datetime) {
            querySql = "select * from t_temp where datecol=? order by datetime ";
            queryArgs = new String[]{datetime};
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, queryArgs);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int tempCol = cursor.getColumnIndex("tempvalue");
            int tempdiffCol = cursor.getColumnIndex("tempdiff");
            int humidityCol = cursor.getColumnIndex("humidityvalue");
            int remarkCol = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                TempDataBean tempInfo = new TempDataBean();
                tempInfo.dateInfo = strDataInfo;
                tempInfo.timeInfo = cursor.getString(timeInfoCol);
                tempInfo.datatime = cursor.getLong(datetimeCol);
                // The stored value is read as a double first and then replaced by its rounded
                // form.
                tempInfo.temp = cursor.getDouble(tempCol);
                BigDecimal temp = new BigDecimal(tempInfo.temp)
                        .divide(new BigDecimal(1), 1, RoundingMode.HALF_UP);
                tempInfo.temp = temp.doubleValue();
                tempInfo.tempdiff = cursor.getDouble(tempdiffCol);
                tempInfo.humidity = cursor.getDouble(humidityCol);
               BigDecimal humidity = new BigDecimal(tempInfo.humidity)
                       .divide(new BigDecimal(1), 0, RoundingMode.HALF_UP);
              tempInfo.humidity = humidity.doubleValue();
                tempInfo.content = cursor.getString(remarkCol);
                retData.add(tempInfo);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }


    //Pedo

    public static boolean existPedoData(Context context) {

        // Pedometer rows live in t_exercise. The method returns true only when that table has a
        // row, and false on an empty table or any exception.
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from t_exercise", null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return false;
    }


    /**
     * Inserts into t_exercise. bushu, energy and distance are concatenated into strings, so bushu
     * 1200 gives "1200" and energy 45.6 gives "45.6". Returns false only when execSQL throws
     * SQLException.
     */
    public static boolean insertPedoData(Context context, PedoDataBean pedoData) {
        boolean result = true;
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into t_exercise (datecol,timecol,datetime,bushu,energy, distance, content) values (?, ?, ?, ?, ?, ?, ?)";
        try {
            db.execSQL(sql, new String[]{pedoData.dateInfo, pedoData.timeInfo,
                    pedoData.datatime + "", pedoData.bushu + "", pedoData.energy + "",pedoData.distance+"",
                    pedoData.content});
        } catch (SQLException e) {
            Log.e(TAG, "t_pedo data insert failed");
            result = false;
        } finally {
            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Lists t_exercise rows newest first under date titles, with energy and distance rounded to
     * whole numbers. No date filter is applied.
     */
    public static ArrayList<PedoDataBean> queryPedoDataForList(Context context) {
        ArrayList<PedoDataBean> retData = new ArrayList<PedoDataBean>();
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from t_exercise order by datetime desc", null);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int bushuCol = cursor.getColumnIndex("bushu");
            int energyCol = cursor.getColumnIndex("energy");
            int remarkCol = cursor.getColumnIndex("content");
            int disCol= cursor.getColumnIndex("distance");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                if (!tmpDataInfo.equals(strDataInfo)) {
                    PedoDataBean title = new PedoDataBean();
                    title.dateInfo = strDataInfo + "数据";
                    title.isTitle = true;
                    retData.add(title);
                }
                PedoDataBean pedoInfo = new PedoDataBean();
                pedoInfo.dateInfo = strDataInfo;
                pedoInfo.timeInfo = cursor.getString(timeInfoCol);
                pedoInfo.datatime = cursor.getLong(datetimeCol);
                // bushu is read with getLong, which matches the long-valued datatime read just
                // above.
                pedoInfo.bushu = cursor.getLong(bushuCol);
                pedoInfo.energy = cursor.getDouble(energyCol);
                // HALF_UP at scale 0 rounds energy 123.5 to 124 and 123.4 to 123. Distance below
                // follows the same rule.
                BigDecimal energy = new BigDecimal(pedoInfo.energy).divide(
                                new BigDecimal(1), 0, RoundingMode.HALF_UP);
                pedoInfo.energy = energy.doubleValue();
                pedoInfo.distance = cursor.getDouble(disCol);
                BigDecimal distance = new BigDecimal(pedoInfo.distance).divide(
                        new BigDecimal(1), 0, RoundingMode.HALF_UP);
                pedoInfo.distance = distance.doubleValue();
                pedoInfo.content = cursor.getString(remarkCol);
                retData.add(pedoInfo);
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
            Log.i(TAG, "pedo data query error");
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    /**
     * Chart rows come back in ascending datetime order with no title beans. Energy and distance
     * keep their stored double values here, whereas queryPedoDataForList and
     * queryMainPedoDataForList round them to whole numbers.
     */
    public static ArrayList<PedoDataBean> queryPedoDataForChartLine(Context context, String datetime) {
        ArrayList<PedoDataBean> retData = new ArrayList<PedoDataBean>();

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String querySql = "select * from t_exercise order by datetime";
        String[] queryArgs = null;
        if (null != datetime) {
            querySql = "select * from t_exercise where datecol=? order by datetime";
            queryArgs = new String[]{datetime};
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, queryArgs);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int bushuCol = cursor.getColumnIndex("bushu");
            int energyCol = cursor.getColumnIndex("energy");
            int remarkCol = cursor.getColumnIndex("content");
            int disCol= cursor.getColumnIndex("distance");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                PedoDataBean pedoInfo = new PedoDataBean();
                pedoInfo.dateInfo = strDataInfo;
                pedoInfo.timeInfo = cursor.getString(timeInfoCol);
                pedoInfo.datatime = cursor.getLong(datetimeCol);
                pedoInfo.bushu = cursor.getLong(bushuCol);
                pedoInfo.energy = cursor.getDouble(energyCol);
                pedoInfo.distance = cursor.getDouble(disCol);
                pedoInfo.content = cursor.getString(remarkCol);
                retData.add(pedoInfo);
            }
        } catch (Exception e) {
            Log.i(TAG, "pedo data query error");
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    /**
     * Returns the rows for one date, newest first, matched by exact datecol equality with strDate
     * bound as a parameter. Every row contributes two entries: a title bean holding that row's
     * time, then the data bean. So three matching rows yield six entries.
     */
    public static ArrayList<PedoDataBean> queryMainPedoDataForList(Context context,String strDate ) {
        ArrayList<PedoDataBean> retData = new ArrayList<PedoDataBean>();

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from t_exercise where datecol = ?  order by datetime desc  ", new String[]{strDate});
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int bushuCol = cursor.getColumnIndex("bushu");
            int energyCol = cursor.getColumnIndex("energy");
            int remarkCol = cursor.getColumnIndex("content");
            int disCol= cursor.getColumnIndex("distance");
            while (cursor.moveToNext()) {

                // This title carries timeInfo rather than a date label, and it is added for every
                // row instead of only when the date changes, so no previous-date tracking is
                // needed.
                PedoDataBean title = new PedoDataBean();
                title.timeInfo = cursor.getString(timeInfoCol);
                title.isTitle = true;
                retData.add(title);


                PedoDataBean pedoInfo = new PedoDataBean();
                pedoInfo.dateInfo = cursor.getString(dataInfoCol);
                pedoInfo.timeInfo = cursor.getString(timeInfoCol);
                pedoInfo.datatime = cursor.getLong(datetimeCol);
                pedoInfo.bushu = cursor.getLong(bushuCol);
                pedoInfo.energy = cursor.getDouble(energyCol);
                // Same whole-number HALF_UP rounding as queryPedoDataForList, so 80.5 becomes 81.
                BigDecimal energy = new BigDecimal(pedoInfo.energy).divide(
                        new BigDecimal(1), 0, RoundingMode.HALF_UP);
                pedoInfo.energy = energy.doubleValue();
                pedoInfo.distance = cursor.getDouble(disCol);
                BigDecimal distance = new BigDecimal(pedoInfo.distance).divide(
                        new BigDecimal(1), 0, RoundingMode.HALF_UP);
                pedoInfo.distance = distance.doubleValue();
                pedoInfo.content = cursor.getString(remarkCol);
                retData.add(pedoInfo);
            }
        } catch (Exception e) {
            Log.i(TAG, "pedo data query error");
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return retData;
    }

    /**
     * Same existence test as existPulseData, applied to t_BloodSugar.
     */
    public static boolean existBloodSugarData(Context context) {

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from t_BloodSugar", null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return false;
    }

    /**
     * Inserts one blood sugar row. BloodSugarCount is bound in its string form under the column
     * BloodSugarvalue, the same column name that queryBloodSugarDataForList reads back. Returns
     * false only when execSQL throws SQLException.
     */
    public static boolean insertBloodSugarData(Context context, BloodSugarDataBean BloodSugarData) {
        boolean result = true;
        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "insert into t_BloodSugar (datecol,timecol,datetime,BloodSugarvalue, content) values (?, ?, ?, ?, ?)";
        try {
            db.execSQL(sql, new String[]{BloodSugarData.dateInfo, BloodSugarData.timeInfo,
                    BloodSugarData.datatime + "", BloodSugarData.BloodSugarCount + "",
                    BloodSugarData.content});
        } catch (SQLException e) {
            Log.e(TAG, "BloodSugar data insert failed");
            result = false;
        } finally {
            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        return result;
    }


    /**
     * Same date grouping and optional exact date filter as queryPulseDataForList, but reading
     * t_BloodSugar newest first. The measured value is read back with getInt into BloodSugarCount.
     */
    public static ArrayList<BloodSugarDataBean> queryBloodSugarDataForList(Context context, String datetime) {
        ArrayList<BloodSugarDataBean> retData = new ArrayList<BloodSugarDataBean>();
        String tmpDataInfo = "";

        DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String querySql = "select * from t_BloodSugar order by datetime desc";
        String[] queryArgs = null;
        if (null != datetime) {
            querySql = "select * from t_BloodSugar where datecol=? order by datetime desc";
            queryArgs = new String[]{datetime};
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, queryArgs);
            int dataInfoCol = cursor.getColumnIndex("datecol");
            int timeInfoCol = cursor.getColumnIndex("timecol");
            int datetimeCol = cursor.getColumnIndex("datetime");
            int bloodSugarCol = cursor.getColumnIndex("BloodSugarvalue");
            int remarkCol = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                String strDataInfo = cursor.getString(dataInfoCol);
                // The title is added when datecol differs from the previous row's value, for
                // example A, B, B gives title A, A row, title B, B row, B row.
                if (!tmpDataInfo.equals(strDataInfo)) {
                    BloodSugarDataBean title = new BloodSugarDataBean();
                    title.dateInfo = strDataInfo + "数据";
                    title.isTitle = true;
                    retData.add(title);
                }

                BloodSugarDataBean bloodSugarInfo = new BloodSugarDataBean();
                bloodSugarInfo.dateInfo = strDataInfo;
                bloodSugarInfo.timeInfo = cursor.getString(timeInfoCol);
                bloodSugarInfo.datatime = cursor.getLong(datetimeCol);
                bloodSugarInfo.BloodSugarCount = cursor.getInt(bloodSugarCol);
                bloodSugarInfo.content = cursor.getString(remarkCol);
                retData.add(bloodSugarInfo);
                tmpDataInfo = strDataInfo;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }

            if (null != dbHelper) {
                dbHelper.close();
            }
        }

        // As in the other queries, any exception ends the loop silently and the rows gathered so
        // far are returned.
        return retData;
    }


}
