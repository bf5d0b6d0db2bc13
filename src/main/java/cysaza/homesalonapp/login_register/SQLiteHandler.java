package cysaza.homesalonapp.login_register;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * Stores the logged-in user in a single local table named "user".
 */
public class SQLiteHandler extends SQLiteOpenHelper {

	private static final String TAG = SQLiteHandler.class.getSimpleName();

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "homeSalonUser";

	// Login table name
	private static final String TABLE_USER = "user";

	// Login table column names; "post" holds the client id
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_CLIENT_TYPE = "clientType";
	private static final String KEY_POST = "post";

	public SQLiteHandler(Context context) {
		// Raising DATABASE_VERSION runs onUpgrade, which drops the user table, so the stored login
		// is lost.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_EMAIL + " TEXT," + KEY_CLIENT_TYPE + " TEXT," + KEY_POST + " TEXT" + ")";
		db.execSQL(CREATE_LOGIN_TABLE);

		Log.d(TAG, "Database tables created");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Storing user details in database
	 * */
	public void addUser(String name, String email, String clientType, String post) {
		// Each call inserts a new row. Because getUserDetails reads only the first row, empty the
		// table before adding a new user.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_EMAIL, email);
		values.put(KEY_CLIENT_TYPE, clientType);
		values.put(KEY_POST, post);

		// Inserting Row
		long id = db.insert(TABLE_USER, null, values);
		// The connection is closed after every call, so each method opens its own.
		db.close(); // Closing database connection

		Log.d(TAG, "New user inserted into sqlite: " + id);
	}

	/**
	 * Getting user data from database
	 * */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT  * FROM " + TABLE_USER;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		cursor.moveToFirst();
		// With an empty table, the map comes back empty, and get("post") and similar calls return
		// null.
		if (cursor.getCount() > 0) {
			user.put(KEY_NAME, cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			user.put(KEY_EMAIL, cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
			user.put(KEY_CLIENT_TYPE, cursor.getString(cursor.getColumnIndex(KEY_CLIENT_TYPE)));
			user.put(KEY_POST, cursor.getString(cursor.getColumnIndex(KEY_POST)));
		}
		cursor.close();
		db.close();

		Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

		return user;
	}

	/**
	 * Re crate database Delete all tables and create them again
	 * */
	public void deleteUsers() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_USER, null, null);
		// Only the rows are removed; the table itself stays in place.
		db.close();

		Log.d(TAG, "Deleted all user info from sqlite");
	}

}
