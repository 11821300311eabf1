/*
 * Creates and versions the local SQLite database db-ss, with tables for categories, books,
 * chapters, recently read ids and three saved lists of ids. onCreate runs the seven create
 * statements on first open. onUpgrade drops every table and recreates it, so any version bump
 * discards all stored data. Table names are exposed as constants for the code that queries them.
 */
package android.abook.logic;

import android.abook.util.L;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "db-ss";

	/**
	 * The table is named cateyorys, the same as TABLE_CATEGORY; a rename must change both, or
	 * onUpgrade would drop a table that does not exist.
	 */
	private static final String TABLE_CATEGORY_CREATE = "create table cateyorys(_id integer not null primary key,"
			+ "name text not null,"
			+ "updated_time long not null);";

	/**
	 * created_time defaults to SQLite's local-time clock at insert, so an insert need not set it.
	 */
	private static final String TABLE_BOOK_CREATE = "create table books(_id integer not null primary key,"
			+ "name text not null,"
			+ "category integer,"
			+ "category_name text,"
			+ "author text,"
			+ "state integer,"
			+ "state_name text,"
			+ "summary text,"
			+ "created_time timestamp not null default (datetime('now', 'localtime')));";

	public static final String TABLE_BOOK = "books";
	public static final String TABLE_CATEGORY = "cateyorys";

	public static String TABLE_CHAPTER = "chapters";
	private static final String TABLE_CHAPTER_CREATE = "create table " + TABLE_CHAPTER + "(_id integer not null primary key,"
			+ "book_id integer not null,"
			+ "title text,"
			+ "content text,"
			+ "created_time timestamp not null default (datetime('now', 'localtime')));";

	public static final String TABLE_RECOMMEND = "commend";
	/**
	 * These three tables hold only an _id and insert_time, one row per id since _id is the primary
	 * key.
	 */
	private static final String TABLE_RECOMMEND_CREATE = "create table commend(_id integer not null primary key,insert_time long not null);";
	public static final String TABLE_READLIST = "readlist";
	private static final String TABLE_READLIST_CREATE = "create table readlist(_id integer not null primary key,insert_time long not null);";
	public static final String TABLE_SEARCHLIST = "searchlist";
	private static final String TABLE_SEARCHLIST_CREATE = "create table searchlist(_id integer not null primary key,insert_time long not null);";
	public static String TABLE_RECENT_READ = "recent_read";
	private static final String TABLE_RECENT_READ_CREATE = "create table " + TABLE_RECENT_READ + "(_id integer not null primary key,"
			+ "updated_time long not null);";

	public DBUtil(Context context) {
		// Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing
		// databases.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		L.d(TABLE_CATEGORY_CREATE);
		L.d(TABLE_BOOK_CREATE);
		L.d(TABLE_CHAPTER_CREATE);
		L.d(TABLE_RECENT_READ_CREATE);
		L.d(TABLE_RECOMMEND_CREATE);
		L.d(TABLE_READLIST_CREATE);
		L.d(TABLE_SEARCHLIST_CREATE);
		// No table declares a foreign key, so creation order does not matter.
		db.execSQL(TABLE_CATEGORY_CREATE);
		db.execSQL(TABLE_BOOK_CREATE);
		db.execSQL(TABLE_CHAPTER_CREATE);
		db.execSQL(TABLE_RECENT_READ_CREATE);
		db.execSQL(TABLE_RECOMMEND_CREATE);
		db.execSQL(TABLE_READLIST_CREATE);
		db.execSQL(TABLE_SEARCHLIST_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops use the same constants as creation, so all seven tables are removed before
		// onCreate rebuilds them empty.
		db.execSQL("drop table if exists " + TABLE_CATEGORY);
		db.execSQL("drop table if exists " + TABLE_BOOK);
		db.execSQL("drop table if exists " + TABLE_CHAPTER);
		db.execSQL("drop table if exists " + TABLE_RECENT_READ);
		db.execSQL("drop table if exists " + TABLE_RECOMMEND);
		db.execSQL("drop table if exists " + TABLE_READLIST);
		db.execSQL("drop table if exists " + TABLE_SEARCHLIST);
		onCreate(db);
	}
}
