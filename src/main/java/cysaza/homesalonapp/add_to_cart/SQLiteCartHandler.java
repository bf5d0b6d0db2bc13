/*
 * Stores cart rows in the single "cart" table of the local "cartProduct" SQLite database and maps
 * them to and from AddProduct. addAllProduct acts as an upsert keyed on package_id, and
 * getAllProducts reads every row back by column position. The delete methods remove one package or
 * the whole table. addAllProduct and both delete methods close the database when done, and the
 * next getWritableDatabase call reopens it.
 */
package cysaza.homesalonapp.add_to_cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cysaza.homesalonapp.add_to_cart.model.AddProduct;

public class SQLiteCartHandler extends SQLiteOpenHelper {

	private static final String TAG = SQLiteCartHandler.class.getSimpleName();

	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "cartProduct";

	// Cart table name
	private static final String TABLE_CART = "cart";

	// Cart table column names
	private static final String KEY_ID = "id";
	private static final String KEY_CART_PACKAGE_ID= "package_id";
	private static final String KEY_CART_PACKAGE_NAME = "package_name";
	private static final String KEY_CART_PACKAGE_PRICE = "package_price";
	private static final String KEY_CART_PACKAGE_IMAGE = "package_image";

	private static final String KEY_USER_CATEGORY = "user_category";
	private static final String KEY_MAIN_ID = "main_id";
	private static final String KEY_USER_COUNT = "count_person";
	private static final String KEY_USER_TOTAL = "total_amount";

	public SQLiteCartHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the cursor indexes used in getAllProducts: id is 0, package_id
		// is 1, and so on through total_amount at 8. id is an INTEGER PRIMARY KEY, so SQLite
		// assigns it on insert. count_person and total_amount are declared VARCHAR, which gives
		// them text affinity, so the numbers are stored as text and converted back by getInt and
		// getFloat.
		String CREATE_CART_TABLE = "CREATE TABLE " + TABLE_CART + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_CART_PACKAGE_ID + " TEXT,"
				+ KEY_CART_PACKAGE_NAME + " TEXT,"+ KEY_CART_PACKAGE_PRICE + " TEXT,"
				+ KEY_CART_PACKAGE_IMAGE + " TEXT,"+ KEY_USER_CATEGORY + " TEXT,"+ KEY_MAIN_ID + " TEXT,"
				+ KEY_USER_COUNT + " VARCHAR," + KEY_USER_TOTAL + " VARCHAR" + ")";
		db.execSQL(CREATE_CART_TABLE);

		Log.d(TAG, "Database tables created");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Writes every field of addProduct. With a package_id, it first updates the rows with that id
	 * and inserts only when none matched, so adding the same package twice replaces its count and
	 * total instead of adding a second row. A null package_id always inserts.
	 */
	public void addAllProduct(AddProduct addProduct) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CART_PACKAGE_ID, addProduct.getPackage_id());
		values.put(KEY_CART_PACKAGE_NAME, addProduct.getPackage_name());
		values.put(KEY_CART_PACKAGE_PRICE, addProduct.getPackage_price());
		values.put(KEY_CART_PACKAGE_IMAGE, addProduct.getPackage_image());
		values.put(KEY_USER_CATEGORY, addProduct.getUser_category());
		values.put(KEY_MAIN_ID, addProduct.getMain_id());
		values.put(KEY_USER_COUNT,addProduct.getCount_person());
		values.put(KEY_USER_TOTAL,addProduct.getTotal_amount());
		// Update the existing row for this package, insert if there is none
		if (addProduct.getPackage_id() != null) {
			int rows = db.update(TABLE_CART, values, "package_id = ?",
					new String[] { String.valueOf(addProduct.getPackage_id()) });
			if (rows <= 0) {
				db.insert(TABLE_CART, null, values);
			}
		} else {

			db.insert(TABLE_CART, null, values);
		}
		db.close(); // Closing database connection
	}

	/**
	 * Reads all rows in table order; an empty table gives an empty list.
	 */
	public List<AddProduct> getAllProducts() {
		List<AddProduct> productList = new ArrayList<AddProduct>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CART;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AddProduct product = new AddProduct();
				// These indexes must follow the column order in onCreate; index 0 is the generated
				// id, which is not copied.
				product.setPackage_id(cursor.getString(1));
				product.setPackage_name(cursor.getString(2));
				product.setPackage_price(cursor.getString(3));
				product.setPackage_image(cursor.getString(4));
				product.setUser_category(cursor.getString(5));
				product.setMain_id(cursor.getString(6));
				product.setCount_person(cursor.getInt(7));
				product.setTotal_amount(cursor.getFloat(8));
				// Adding product to list
				productList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return product list
		return productList;
	}

	/**
	 * Same field mapping as addAllProduct, but update only: returns the number of rows changed,
	 * which is 0 when no row has that package_id, and never inserts.
	 */
	public int updateProduct(AddProduct product) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CART_PACKAGE_ID, product.getPackage_id());
		values.put(KEY_CART_PACKAGE_NAME, product.getPackage_name());
		values.put(KEY_CART_PACKAGE_PRICE, product.getPackage_price());
		values.put(KEY_CART_PACKAGE_IMAGE, product.getPackage_image());
		values.put(KEY_USER_CATEGORY, product.getUser_category());
		values.put(KEY_MAIN_ID, product.getMain_id());
		values.put(KEY_USER_COUNT,product.getCount_person());
		values.put(KEY_USER_TOTAL,product.getTotal_amount());

		int rows = db.update(TABLE_CART, values, KEY_CART_PACKAGE_ID + " = ?",
				new String[] { String.valueOf(product.getPackage_id()) });
		return rows;
	}

	/**
	 * Removes every row whose package_id equals the product's; only the id field of the argument
	 * is used.
	 */
	public void deleteProduct(AddProduct product) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CART, KEY_CART_PACKAGE_ID + " = ?",
				new String[] { String.valueOf(product.getPackage_id()) });
		db.close();
	}

	/**
	 * Deletes all rows from the cart table
	 * */
	public void deleteAllProducts() {
		// A null where clause deletes all rows but keeps the table.
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_CART, null, null);
		db.close();

		Log.d(TAG, "Deleted all user info from sqlite");
	}

}
