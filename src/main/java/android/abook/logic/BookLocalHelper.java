/*
 * Reads and writes the app's local SQLite cache of books, categories, chapters, ranked lists and
 * recent reads, and stores cover image files. All methods share one DBUtil helper. The list tables
 * (commend, readlist, searchlist and the recent-read table) hold only book ids, and their loaders
 * resolve each id through getBookById, dropping ids that have no books row. Chapters arrive in two
 * steps: saveChapters stores ids and titles, and saveContent later fills in each chapter's text.
 * Covers are PNG files at Const.getImagePathById, and getCover relies on Const.init having set the
 * density.
 */
package android.abook.logic;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.entity.Category;
import android.abook.entity.Chapter;
import android.abook.util.AndroidUtil;
import android.abook.util.ImageUtil;
import android.abook.util.L;
import android.abook.util.StringUtil;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.jaldedex.activity.QiPaApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BookLocalHelper {

	/**
	 * Created once when the class loads, from the application instance.
	 * QiPaApplication.getInstance() must therefore already return it when this class is first
	 * used.
	 */
	private static DBUtil DBUTIL = new DBUtil(QiPaApplication.getInstance());

	/**
	 * 根据书籍id拿到书籍内容
	 * @param book_id
	 */
	public static Book getBookById(int book_id) {
		// Reads the book row and then, through getChapters, every chapter row of the book,
		// including stored content. Returns null when no row has this id.
		Book book = null;
		SQLiteDatabase db = DBUTIL.getReadableDatabase();
		String[] col = {"_id", "name", "category", "category_name", "author", "state", "state_name", "summary"};
		Cursor c = db.query("books", col, "_id=?", new String[] { book_id + "" }, null, null, null);
		Log.i("TEST", "c.sizedddd = " + c.getCount());
		if (c.moveToNext()) {
			book = new Book();
			book.id = book_id;
			book.name = c.getString(c.getColumnIndex("name"));
			book.category_name = c.getString(c.getColumnIndex("category_name"));
			book.author = c.getString(c.getColumnIndex("author"));
			book.state = c.getInt(c.getColumnIndex("state"));
			book.state_name = c.getString(c.getColumnIndex("state_name"));
			book.summary = c.getString(c.getColumnIndex("summary"));
			book.chapters = getChapters(book.id);
		}
		c.close();
		return book;
	}

	/**
	 * 根据分类id拿到书籍列表
	 * @param category_id
	 */
	public static List<Book> getCagegoryBooks(int category_id) {
		List<Book> books = null;
		SQLiteDatabase db = DBUTIL.getReadableDatabase();
		String[] col = {"_id", "name", "category", "category_name", "author", "state", "state_name", "summary"};
		// Matches on the category column and returns books with chapters left null, in no
		// requested order. A category with no books gives an empty list.
		Cursor c = db.query("books", col, "category=?", new String[] { category_id + "" }, null, null, null);
		if (c != null) {
			books = new ArrayList<Book>();
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				Book book = new Book();
				book.id = id;
				book.category = category_id;
				book.name = c.getString(c.getColumnIndex("name"));
				book.category_name = c.getString(c.getColumnIndex("category_name"));
				book.author = c.getString(c.getColumnIndex("author"));
				book.state = c.getInt(c.getColumnIndex("state"));
				book.state_name = c.getString(c.getColumnIndex("state_name"));
				book.summary = c.getString(c.getColumnIndex("summary"));
				books.add(book);
			}
			c.close();
		}
		return books;
	}

	/**
	 * 根据分类id拿到类目
	 * @param category_id
	 */
	public static Category getCategoryById(int category_id) {
		Category category = null;
		SQLiteDatabase db = DBUTIL.getReadableDatabase();
		String[] col = {"_id", "name"};
		// Looks up the cateyorys row by id and returns null when there is none.
		Cursor c = db.query("cateyorys", col, "_id=?", new String[] { category_id + "" }, null, null, null);
		if (c.moveToNext()) {
			category = new Category();
			category.id = category_id;
			category.name = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		return category;
	}

	/**
	 * 从数据库获取所有目录
	 */
	public static List<Category> getCategorys() {
		List<Category> categorys = new ArrayList<Category>();
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		String[] col = { "_id", "updated_time" };
		// Reads only ids, ordered by updated_time ascending. Each id then costs a second query
		// through getCategoryById.
		Cursor c = db.query("cateyorys", col, null, null, null, null, "updated_time");
		if (c != null) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				Category category = getCategoryById(id);
				if (category != null) {
					categorys.add(category);
				}
			}
			c.close();
		}
		return categorys;
	}

	/**
	 * 从本地数据库获取最近阅读书籍
	 */
	public static List<Book> getRecentBooks() {
		List<Book> recentBooks = new ArrayList<Book>();
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		String[] col = { "_id", "updated_time" };
		// Newest first: addRecentBook sets updated_time on every call, so the book read last comes
		// first.
		Cursor c = db.query(DBUtil.TABLE_RECENT_READ, col, null, null, null, null, "updated_time desc");
		Log.i("TEST", "C.SIZE = " + c.getCount());
		if (c != null) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				// Each getBookById call also loads that book's chapters, so every recent id costs
				// one books query and one chapters query.
				Book book = getBookById(id);
				if (book != null) {
					recentBooks.add(book);
				}
			}
			c.close();
		}
		return recentBooks;
	}

	/**
	 * 获取推荐书籍列表
	 */
	public static List<Book> getRecommendBooks() {
		List<Book> bookCommends = new ArrayList<Book>();
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		String[] col = { "_id", "insert_time" };
		// Ascending insert_time keeps the order in which saveRecommend wrote the rows. Rows
		// inserted in the same millisecond share a time, and SQLite may return such tied rows in
		// any order.
		Cursor c = db.query("commend", col, null, null, null, null, "insert_time");
		if (c != null) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				Book book = getBookById(id);
				if (book != null) {
					bookCommends.add(book);
				}
			}
			c.close();
		}
		return bookCommends;
	}

	/**
	 * 获取书架列表
	 */
	public static List<Book> getReadListBooks() {
		List<Book> bookReadList = new ArrayList<Book>();
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		String[] col = { "_id", "insert_time" };
		Cursor c = db.query("readlist", col, null, null, null, null, "insert_time");
		if (c != null) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				// Same id-to-book resolution as getRecommendBooks: ids with no books row are
				// skipped.
				Book book = getBookById(id);
				if (book != null) {
					bookReadList.add(book);
				}
			}
			c.close();
		}
		return bookReadList;
	}

	/**
	 * 获取排行榜列表
	 */
	public static List<Book> getSearchListBooks() {
		List<Book> bookSearchList = new ArrayList<Book>();
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		String[] col = { "_id", "insert_time" };
		Cursor c = db.query("searchlist", col, null, null, null, null, "insert_time");
		if (c != null) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				Book book = getBookById(id);
				if (book != null) {
					bookSearchList.add(book);
				}
			}
			c.close();
		}
		return bookSearchList;
	}

	/**
	 * 根据书籍ID拿到章节列表
	 * @param book_id
	 */
	public static List<Chapter> getChapters(int book_id) {
		List<Chapter> chapters = null;
		SQLiteDatabase db = DBUTIL.getReadableDatabase();
		String[] col = {"_id", "book_id", "title", "content", "created_time"};
		// No ordering is requested. content is null for chapters whose text saveContent has not
		// stored yet.
		Cursor c = db.query(DBUtil.TABLE_CHAPTER, col, "book_id=?", new String[] { book_id + "" }, null, null, null);
		if (c != null) {
			chapters = new ArrayList<Chapter>();
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				Chapter chapter = new Chapter();
				chapter.id = id;
				chapter.book_id = book_id;
				chapter.title = c.getString(c.getColumnIndex("title"));
				chapter.content = c.getString(c.getColumnIndex("content"));
				chapters.add(chapter);
			}
			c.close();
		}
		return chapters;
	}

	/**
	 * 根据章节ID拿到章节内容
	 * @param chapter_id
	 */
	public static Chapter getChapter(int chapter_id) {
		Chapter chapter = null;
		SQLiteDatabase db = DBUTIL.getReadableDatabase();
		String[] col = {"_id", "book_id", "title", "content", "created_time"};
		Cursor c = db.query(DBUtil.TABLE_CHAPTER, col, "_id=?", new String[] { chapter_id + "" }, null, null, null);
		// Returns null when no chapter has this id. The cursor is closed in both cases.
		if (c != null && c.moveToNext()) {
			chapter = new Chapter();
			chapter.id = c.getInt(c.getColumnIndex("_id"));
			chapter.book_id = c.getInt(c.getColumnIndex("book_id"));
			chapter.title = c.getString(c.getColumnIndex("title"));
			chapter.content = c.getString(c.getColumnIndex("content"));

		}
		if (c != null) {
			c.close();
		}
		return chapter;
	}

	/**
	 * 拿到制定宽高比封面
	 * @param book_id
	 */
	public static Bitmap getCover(int book_id) {
		// Without a ready SD card this returns null. A missing cover file is logged as a warning
		// and also gives null.
		if (AndroidUtil.isSdCardReady()) {
			try {
				// 118 and 174 are the size arguments passed to ImageUtil.safeDecodeStream. A null
				// decode result is passed straight through.
				Bitmap bitmap = ImageUtil.safeDecodeStream(Const.getImagePathById(book_id), 118, 174);
				if (bitmap == null) {
					return null;
				}
				// Stamps the dpi recorded by Const.init, so the bitmap is scaled for this screen
				// when it is drawn.
				bitmap.setDensity(Const.density);
				return bitmap;
			} catch (FileNotFoundException e) {
				L.w(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 保存封面
	 * @param book_id
	 * @param bitmap
	 */
	public static void saveCover(int book_id, Bitmap bitmap) {
		if (bitmap != null) {
			String file = Const.getImagePathById(book_id);
			File f = new File(file);
			// Creates the cover directory on the first save. An existing file is overwritten by
			// the stream below.
			if (!f.exists()) {
				f.getParentFile().mkdirs();
			}
			try {
				OutputStream os = new FileOutputStream(f);
				// Any open or write failure is only logged, so the caller gets no signal that the
				// save failed.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
			} catch (FileNotFoundException e) {
				L.w(e.getMessage());
			} catch (IOException e) {
				L.w(e.getMessage());
			}
		}
	}

	/**
	 * 把类目存储到本地数据库中
	 * @param categorys
	 */
	public static void saveCategorys(List<Category> categorys) {
		// Inserts only ids that are not stored yet. A stored category keeps its old name even if
		// the incoming one differs. A list that StringUtil.isEmpty reports as empty writes
		// nothing.
		if (!StringUtil.isEmpty(categorys)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			for (Category category : categorys) {
				if (getCategoryById(category.id) != null) {
					continue;
				}
				Category c = getCategoryById(category.id);
				if (c == null) {
					ContentValues values = new ContentValues();
					values.put("_id", category.id);
					values.put("name", category.name);
					db.insert("cateyorys", null, values);
				}
			}
		}
	}

	/**
	 * 存储书籍到本地数据库中
	 * @param books
	 */
	public static void saveBooks(List<Book> books) {
		if (!StringUtil.isEmpty(books)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			// Stored books are skipped, not updated. The category column is not written here, so
			// saveCategoryBooks is what assigns it.
			for (Book book : books) {
				if (getBookById(book.id) != null) {
					continue;
				}
				Book b = getBookById(book.id);
				if (b == null) {
					ContentValues values = new ContentValues();
					values.put("_id", book.id);
					values.put("name", book.name);
					values.put("category_name", book.category_name);
					values.put("author", book.author);
					values.put("state", book.state);
					values.put("state_name", book.state_name);
					values.put("summary", book.summary);
					db.insert("books", null, values);
				}
			}
		}
	}

	/**
	 * 存储章节列表到本地数据库中
	 */
	public static void saveChapters(int book_id, List<Chapter> chapters) {
		if (!StringUtil.isEmpty(chapters)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			// Writes id, book_id and title only. The book_id argument is stored instead of
			// chapter.book_id, and content is filled in later, per chapter, by saveContent.
			for (Chapter chapter : chapters) {
				ContentValues values = new ContentValues();
				values.put("_id", chapter.id);
				values.put("book_id", book_id);
				values.put("title", chapter.title);
				db.insert(DBUtil.TABLE_CHAPTER, null, values);
			}
		}
	}

	/**
	 * 把分类书籍存储到数据库中
	 * @param categoryId
	 * @param books
	 */
	public static void saveCategoryBooks(int categoryId, List<Book> books) {
		if (!StringUtil.isEmpty(books)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			for (Book book : books) {
				// Unlike saveBooks, this replaces a stored book, so that it gets its category.
				ContentValues values = new ContentValues();
				values.put("_id", book.id);
				values.put("name", book.name);
				// Stores categoryId from the argument, not book.category.
				values.put("category", categoryId);
				values.put("category_name", book.category_name);
				values.put("author", book.author);
				values.put("state", book.state);
				values.put("state_name", book.state_name);
				values.put("summary", book.summary);
				db.replace("books", null, values);
			}
		}
	}

	/**
	 * 更新本地数据库中章节内容
	 */
	public static void saveContent(int chapter_id, String content) {
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		// Updates by chapter id only. If saveChapters has not stored that chapter, no row matches
		// and nothing is saved.
		db.update(DBUtil.TABLE_CHAPTER, values, "_id=?", new String[] { chapter_id + "" });
	}

	public static void saveRecommend(List<Book> books) {
		// A list that StringUtil.isEmpty reports as empty keeps the old records. Otherwise the
		// table is cleared and refilled in list order.
		if (!StringUtil.isEmpty(books)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			//清空旧的推荐记录
			db.delete("commend", null, null);
			for (Book book : books) {
				ContentValues values = new ContentValues();
				values.put("_id", book.id);
				values.put("insert_time", System.currentTimeMillis());
				db.insert("commend", null, values);
			}
		}
	}

	public static void saveReadList(List<Book> books) {
		if (!StringUtil.isEmpty(books)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			// Full replace, as in saveRecommend: the previous rows are deleted before the new ids
			// are inserted.
			db.delete("readlist", null, null);
			for (Book book : books) {
				ContentValues values = new ContentValues();
				values.put("_id", book.id);
				values.put("update_time", System.currentTimeMillis());
				db.insert("readlist", null, values);
			}
		}
	}

	public static void saveSearchList(List<Book> books) {
		if (!StringUtil.isEmpty(books)) {
			SQLiteDatabase db = DBUTIL.getWritableDatabase();
			// Same clear-and-refill as saveReadList.
			db.delete("searchlist", null, null);
			for (Book book : books) {
				ContentValues values = new ContentValues();
				values.put("_id", book.id);
				values.put("update_time", System.currentTimeMillis());
				db.insert("searchlist", null, values);
			}
		}
	}

	/**
	 * 存本地数据库中读过的书，只保留最近的RECENT_MAX_COUNT条
	 */

	public static void addRecentBook(int bookId) {
		// Inserts the book or refreshes its timestamp, then trims the table to the newest
		// RECENT_MAX_COUNT rows.
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		String[] col = { "_id", "updated_time" };
		Cursor c = db.query(DBUtil.TABLE_RECENT_READ, col, "_id=?", new String[] { bookId + "" }, null, null, null);
		// A freshly queried cursor reports isAfterLast as true only when it has no rows. A book
		// not yet listed is therefore inserted, and a listed one only gets a new time.
		if (c == null || c.isAfterLast()) {
			ContentValues values = new ContentValues();
			values.put("_id", bookId);
			values.put("updated_time", System.currentTimeMillis());
			db.insert(DBUtil.TABLE_RECENT_READ, null, values);

		} else {
			ContentValues values = new ContentValues();
			values.put("updated_time", System.currentTimeMillis());
			db.update(DBUtil.TABLE_RECENT_READ, values, "_id=?", new String[] { bookId + "" });
		}
		if (c != null) {
			c.close();
		}
		String[] cols = { "_id", "updated_time" };
		// "limit 9,1000" skips the 9 newest rows and returns up to 1000 older ones, each of which
		// is deleted. For example, reading a tenth distinct book puts the oldest entry at offset
		// 9, so that entry is removed and 9 rows remain.
		Cursor cr = db.query(DBUtil.TABLE_RECENT_READ, cols, null, null, null, null, "updated_time desc limit " + Const.RECENT_MAX_COUNT + ",1000");
		if (cr != null) {
			while (cr.moveToNext()) {
				int id = cr.getInt(cr.getColumnIndex("_id"));
				removeRecent(id);
			}
			cr.close();
		}
	}

	/**
	 * 从最近阅读中删除
	 * @param bookId
	 */
	public static void removeRecent(int bookId) {
		SQLiteDatabase db = DBUTIL.getWritableDatabase();
		// Deletes by id. An id that is not in the table changes nothing.
		db.delete(DBUtil.TABLE_RECENT_READ, "_id=?", new String[] { bookId + "" });
	}
}
