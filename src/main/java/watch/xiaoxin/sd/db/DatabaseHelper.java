/*
 * Creates the app's local SQLite schema the first time a database file is opened, running the
 * table statements held in this helper's instance fields, and adds a distance column to t_exercise
 * when an existing file moves from schema version 1 to 2. The file name comes from the caller, so
 * each name gets its own copy of the same tables. Instances declare schema version 1, which
 * SQLiteOpenHelper compares with the version stored in the file to choose between onCreate and
 * onUpgrade.
 */
package watch.xiaoxin.sd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
    
    private static final String TAG = "DatabaseHelper";
    private static final int DATABASE_VERSION = 1;
    
	/**
	 * dbname goes straight to SQLiteOpenHelper, where a null name means an in-memory database
	 * instead of a file.
	 */
	public DatabaseHelper(Context context, String dbname) {
		super(context, dbname, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE strings are instance fields set before the constructor body runs, so they are
		// ready when the helper later calls onCreate.
		db.execSQL(CREATE_T_PULSE);
        db.execSQL(CREATE_T_TEMP);
        db.execSQL(CREATE_T_EXERCISE);
        db.execSQL(CREATE_T_GPS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
        // Only the exact 1-to-2 step is handled; any other pair of versions leaves the tables as
        // they are.
        if (oldVersion == 1 && newVersion == 2) {
            String sql = "ALTER TABLE t_exercise ADD COLUMN distance double";
            db.execSQL(sql);
        }
        
		db.close();
	}

	/**
	 * SQLite gives the declared type long NUMERIC affinity and double REAL affinity, so these
	 * columns still hold numbers; _id INTEGER PRIMARY KEY aliases the rowid and is filled
	 * automatically when an insert leaves it out.
	 */
	String CREATE_T_PULSE = "create table if not exists t_pulse"
			+ "(_id INTEGER PRIMARY KEY ,datecol TEXT, timecol TEXT,  datetime long, "
			+ "pulsevalue TEXT, user TEXT, Datatype TEXT, flag TEXT, content TEXT)";
	
	String CREATE_T_TEMP = "create table if not exists t_temp"
			+ "(_id INTEGER PRIMARY KEY ,datecol TEXT, timecol TEXT,  datetime long, tempvalue double, tempdiff double, humidityvalue double, user TEXT,"
			+ "Datatype TEXT, content TEXT)";
	String CREATE_T_HUMIDITY = "create table if not exists t_humidity"
			+ "(_id INTEGER PRIMARY KEY ,datecol TEXT, timecol TEXT,  datetime long, "
			+ "user TEXT, humidityvalue TEXT,Datatype TEXT, content TEXT)";
	/**
	 * bushu, energy and distance each have a running-total column beside them (totalbushu,
	 * totalenergy, totaldistance).
	 */
	String CREATE_T_EXERCISE = "create table if not exists t_exercise"
			+ "(_id INTEGER PRIMARY KEY ,datecol TEXT, timecol TEXT,  datetime long,"
			+ " user TEXT, bushu long, energy double, distance double , totalbushu long, totalenergy double, totaldistance double, Datatype TEXT, content TEXT)";
	String CREATE_T_GPS = "create table if not exists t_gps"
	        + "(_id INTEGER PRIMARY KEY ,datecol TEXT, timecol TEXT,  datetime long,"
	        + " user TEXT, location TEXT, Datatype TEXT, content TEXT)";
}
