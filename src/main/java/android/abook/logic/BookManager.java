/*
 * Serves categories, book lists, chapters, chapter text and cover images to the UI, each from a
 * memory map, the local database through BookLocalHelper, or the network through BookNetHelper,
 * and writes what the network returns back to the database. Every load runs off the main thread,
 * in an AsyncTask or, for covers, in a single named queue. Each load answers through one of the
 * listener interfaces declared at the end of the class. The three static Hashtable caches are
 * shared by all those background threads, and Hashtable synchronizes each get or put on its own.
 * The list loaders compare the network's ids with the stored ones and skip saving when they match
 * in order.
 */
package android.abook.logic;

import android.abook.entity.Book;
import android.abook.entity.Category;
import android.abook.entity.Chapter;
import android.abook.util.AndroidUtil;
import android.abook.util.QueneExector;
import android.abook.util.StringUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.lansavio.android.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements OnExecuteListener so the cover queue can call back into onExecute with each queued
 * book id.
 */
public class BookManager implements QueneExector.OnExecuteListener {

	/**
	 * Built eagerly during class initialisation, which also runs the handler field's initializer,
	 * so that Handler binds to the looper of the thread that first touches the class.
	 */
	private static BookManager INSTANCE = new BookManager();
	/**
	 * Books by id, filled by every list loader, by search and by loadCategoryBooks; getBook reads
	 * it but does not add what it finds in the database.
	 */
	private static Map<Integer, Book> BOOKS_CACHE = new Hashtable<Integer, Book>();
	/**
	 * Filled only by loadCategory when the network's list is new; getCategory falls back to the
	 * database without caching the result.
	 */
	private static Map<Integer, Category> CATEGORY_CACHE = new Hashtable<Integer, Category>();
	/**
	 * Decoded covers by book id, including the default image stored for a book whose cover could
	 * not be fetched, so that book is not asked of the network again while the entry stays.
	 */
	private static Map<Integer, Bitmap> COVER_CACHE = new Hashtable<Integer, Bitmap>();

	/**
	 * One named queue for all cover work; onExecute runs there, and onDestroy stops it.
	 */
	private QueneExector quene_exector_cover = new QueneExector("quene_exector_cover");

	private BookManager() {
	}

	public static BookManager getInstance() {
		return INSTANCE;
	}
	
	public Category getCategory(int category_id) {
		Category category = CATEGORY_CACHE.get(category_id);
		if (category == null)
			category = BookLocalHelper.getCategoryById(category_id);
		return category;
	}
	
	/**
	 * The listener gets the network's list only when it differs from the stored one. It gets null
	 * both when they match and when the network returns nothing, so null means keep what is shown;
	 * the stored list itself is never delivered.
	 */
	public void loadCategory(final OnCategoryListener listener) {
		AsyncTask task = new AsyncTask() {
			private List<Category> list;

			@Override
			protected Object doInBackground(Object... params) {
				list = BookLocalHelper.getCategorys();
				List<Category> net_list = BookNetHelper.getCategory();
				if (StringUtil.isEmpty(net_list)) {
					list = null;
				} else {
					// Equal only with the same length and the same ids in the same order: stored
					// 3,5,7 against network 3,5,7 skips saving, while 3,7,5 replaces the stored
					// list. Other fields are not compared, so a renamed category with an unchanged
					// id is not saved.
					if (net_list.size() == list.size()) {
						boolean isSame = true;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).id != net_list.get(i).id) {
								isSame = false;
								break;
							}
						}
						if (isSame) {
							list = null;
							return null;
						}
					}
					list = net_list;
					BookLocalHelper.saveCategorys(list);
					if (!StringUtil.isEmpty(list)) {
						for(Category category : list) {
							CATEGORY_CACHE.put(category.id, category);
						}
					}
					return list;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onCategoryOver(list);
				}
			}
		};
		task.execute();
	}

	/**
	 * Delivers up to twice: first the stored recommendations through publishProgress, then the
	 * network's list if it differs. When the network matches or returns nothing, list becomes null
	 * and onPostExecute stays silent, leaving the stored list as the answer.
	 */
	public void loadRecommend(final OnRecommendOverListener listener) {
		AsyncTask task = new AsyncTask() {

			private List<Book> list;

			@Override
			protected Object doInBackground(Object... params) {
				list = BookLocalHelper.getRecommendBooks();
				// Published before the network call so stored books can be shown while the request
				// is pending.
				publishProgress(list);
				List<Book> net_list = BookNetHelper.getCommend();
				if (!StringUtil.isEmpty(net_list)) {
					if (net_list.size() == list.size()) {
						boolean isSame = true;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).id != net_list.get(i).id) {
								isSame = false;
								break;
							}
						}
						if (isSame) {
							list = null;
							return null;
						}
					}
					list = net_list;
					// The book rows are saved first, then the recommend list.
					BookLocalHelper.saveBooks(list);
					if (!StringUtil.isEmpty(list)) {
						BookLocalHelper.saveRecommend(list);
					}
					// Every network book is cached so getBook finds it without a database query.
					for (Book book : list) {
						BOOKS_CACHE.put(book.id, book);
					}
					return list;
				} else
					list = null;
				return null;
			}

			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				// The stored list as published: by now list may hold the network's, or null.
				if (listener != null && !StringUtil.isEmpty((List<Book>) values[0])) {
					listener.onRecommendOver((List<Book>) values[0]);
				}

			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null && !StringUtil.isEmpty(list)) {
					listener.onRecommendOver(list);
				}
			}
		};
		task.execute();
	}

	/**
	 * Same two-step delivery as loadRecommend, except that the network's answer reaches the
	 * listener even when empty (past the last page, or no network). page is passed only to the
	 * network request.
	 */
	public void loadReadList(final OnReadListOverListener listener,
			final int page) {
		AsyncTask task = new AsyncTask() {

			private List<Book> list;

			@Override
			protected Object doInBackground(Object... params) {
				list = BookLocalHelper.getReadListBooks();
				publishProgress(list);
				List<Book> net_list = BookNetHelper.getReadList(page);
				if (!StringUtil.isEmpty(net_list)) {
					// The comparison is against the stored list whatever the page, so a later page
					// whose ids equal the stored ones in order is reported as null.
					if (net_list.size() == list.size()) {
						boolean isSame = true;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).id != net_list.get(i).id) {
								isSame = false;
								break;
							}
						}
						if (isSame) {
							list = null;
							return null;
						}
					}
					list = net_list;
					BookLocalHelper.saveBooks(list);
					if (!StringUtil.isEmpty(list)) {
						BookLocalHelper.saveReadList(list);
					}
					for (Book book : list) {
						BOOKS_CACHE.put(book.id, book);
					}
					return list;
				} else
					list = null;
				return null;
			}

			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				// The stored list as published: by now list may hold the network's, or null.
				if (listener != null && !StringUtil.isEmpty((List<Book>) values[0]))
					listener.onReadListOver((List<Book>) values[0]);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null)
					listener.onReadListOver(list);
			}
		};
		task.execute();
	}

	/**
	 * Same two-step delivery as loadRecommend, except that the network's answer reaches the
	 * listener even when empty (past the last page, or no network). page is passed only to the
	 * network request.
	 */
	public void loadSearchList(final OnSearchListOverListener listener,
			final int page) {
		AsyncTask task = new AsyncTask() {

			private List<Book> list;

			@Override
			protected Object doInBackground(Object... params) {
				list = BookLocalHelper.getSearchListBooks();
				publishProgress(list);
				List<Book> net_list = BookNetHelper.getSearchList(page);
				if (!StringUtil.isEmpty(net_list)) {
					if (net_list.size() == list.size()) {
						boolean isSame = true;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).id != net_list.get(i).id) {
								isSame = false;
								break;
							}
						}

						if (isSame) {
							list = null;
							return null;
						}
					}
					list = net_list;
					BookLocalHelper.saveBooks(list);
					if (!StringUtil.isEmpty(list)) {
						// The fetched page, whatever its number, is what gets saved as the search
						// list.
						BookLocalHelper.saveSearchList(list);
					}
					for (Book book : list) {
						BOOKS_CACHE.put(book.id, book);
					}
					return list;
				} else
					list = null;
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				if (listener != null && !StringUtil.isEmpty((List<Book>) values[0])) {
					listener.onSearchListOver((List<Book>) values[0]);
				}

			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null)
					listener.onSearchListOver(list);
			}
		};
		task.execute();
	}

	/**
	 * Database only, no network; every book found is cached. The listener may get null or an empty
	 * list.
	 */
	public void loadRecentRead(final OnRecentReadListener listener) {
		AsyncTask task = new AsyncTask() {
			private List<Book> list;

			@Override
			protected Object doInBackground(Object... params) {
				list = BookLocalHelper.getRecentBooks();
				if (!StringUtil.isEmpty(list))
					for (Book book : list) {
						BOOKS_CACHE.put(book.id, book);
					}
				return list;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onRecentReadOver(list);
				}
			}
		};
		task.execute();
	}

	/**
	 * Network only; the result is saved and cached, and the keyword goes back with it, which lets
	 * a caller tell replies to overlapping searches apart.
	 */
	public void search(final OnSearchOverListener listener,
			final String key_word, final int page) {
		AsyncTask task = new AsyncTask() {
			private List<Book> list;

			@Override
			protected Object doInBackground(Object... params) {
				list = BookNetHelper.search(key_word, page);
				// Called even when the search returned null or nothing.
				BookLocalHelper.saveBooks(list);
				if (!StringUtil.isEmpty(list))
					for (Book book : list) {
						BOOKS_CACHE.put(book.id, book);
					}
				return list;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onSearchOver(list, key_word);
				}
			}
		};
		task.execute();
	}

	/**
	 * With 0, chapters come from a cached book, then the database, then the network. Any
	 * other id skips both caches and refetches, and the result overwrites the stored chapters.
	 */
	public void loadChapters(final OnChaptersLoadOverListener listener,
			final int book_id, final int after_chapter_id) {
		new AsyncTask() {

			private List<Chapter> chapters;

			@Override
			protected Object doInBackground(Object... params) {
				Book book = BOOKS_CACHE.get(book_id);
				// A cached book with chapters wins only for a first load. This method never copies
				// loaded chapters into book.chapters, so its own results cannot make that branch
				// hit on a later call.
				if (book == null
						|| StringUtil.isEmpty(book.chapters) || after_chapter_id != 0 ) {
					chapters = BookLocalHelper.getChapters(book_id);
					if (StringUtil.isEmpty(chapters) || after_chapter_id != 0) {
						chapters = BookNetHelper.getChapters(book_id, after_chapter_id);
						// The network's answer is saved even when null or empty.
						BookLocalHelper.saveChapters(book_id, chapters);
					}
				} else
					chapters = book.chapters;
				return chapters;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onChaptersLoadOver(chapters);
				}
			}

		}.execute();
	}

	/**
	 * Asks the network for the page; the stored books of the category stand in for the first page
	 * when it answers none.
	 */
	public void loadCategoryBooks(
			final OnCategoryBooksLoadOverListener listener,
			final int category_id, final int page) {
		new AsyncTask() {

			private List<Book> books;

			@Override
			protected Object doInBackground(Object... params) {
				// A cached category with books skips the network for every page number, so page 0
				// and page 3 both return the same list.
				Category category = CATEGORY_CACHE.get(category_id);
				if (category == null || StringUtil.isEmpty(category.books) ) {
					books = BookNetHelper.getCategoryBooks(category_id,
							page);
					// Saved before the fallback, so this call gets the network's list, possibly
					// null, never the stored one.
					BookLocalHelper.saveCategoryBooks(category_id, books);
					// Only page 0 falls back; an empty page 2 reaches the listener as null or
					// empty.
					if (StringUtil.isEmpty(books) && page == 0) {
						books = BookLocalHelper.getCagegoryBooks(category_id);
					}
				} else
					books = category.books;
				if (!StringUtil.isEmpty(books))
					for (Book book : books) {
						BOOKS_CACHE.put(book.id, book);
					}
				return books;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onCategoryBooksLoadOver(books);
				}
			}

		}.execute();
	}

	/**
	 * synchronized so the contains check and the add act as one step: a second request for a book
	 * already queued is dropped, and its listener is not called for that request.
	 */
	public synchronized void loadCovert(final OnCovertLoadOverListener listener,
			final int book_id) {
		if (!quene_exector_cover.contains(book_id)) {
			quene_exector_cover.add(this, book_id, listener, false);
		}
	}

	@Override
	public void onExecute(final int book_id, Object callback) {
		Bitmap bitmap = COVER_CACHE.get(book_id);
		if (bitmap == null) {
			bitmap = BookLocalHelper.getCover(book_id);
			if (bitmap == null) {
				bitmap = BookNetHelper.getCover(book_id);
				if (bitmap != null) {
					BookLocalHelper.saveCover(book_id, bitmap);
				} else {
					bitmap = BitmapFactory.decodeResource(AndroidUtil.getResources(), R.drawable.cover_default);
				}
			}
			if (bitmap != null)
				COVER_CACHE.put(book_id, bitmap);
		}
		// Null here only if the default resource also failed to decode; then no listener is
		// called.
		if (bitmap != null) {
			final OnCovertLoadOverListener listener = (OnCovertLoadOverListener) callback;
			if (listener != null) {
				final Bitmap bit = bitmap;
				// Posted through handler so the listener runs on the handler's looper thread, not
				// on the queue thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.onCovertLoadOver(book_id, bit);
					}
				});
			}
		}
	}

	/**
	 * Stored chapter text first, network second, and text from the network is saved. The listener
	 * receives null when both give nothing, and it must be non-null, unlike in the other loaders.
	 */
	public void loadContent(final OnContentLoadOverListener listener,
			final int chapter_id) {
		new AsyncTask() {
			String content;

			@Override
			protected Object doInBackground(Object... params) {

				Chapter c = BookLocalHelper.getChapter(chapter_id);
				if (c != null) {
					content = c.content;
				}
				// Also reached when a stored chapter exists but its content is null.
				if (content == null) {
					content = BookNetHelper.getContent(chapter_id);
					if (content != null) {
						BookLocalHelper.saveContent(chapter_id, content);
					}
				}
				// The text travels in the content field; the task's result is unused.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				listener.onContentLoadOver(content);
			}
		}.execute("");
	}

	/**
	 * May query the database on the calling thread.
	 */
	public Book getBook(int book_id) {
		Book book = BOOKS_CACHE.get(book_id);
		if (book == null)
			book = BookLocalHelper.getBookById(book_id);
		return book;
	}

	/**
	 * Memory only: null until onExecute has handled this id, with no fallback to the database.
	 */
	public Bitmap getCover(int book_id) {
		return COVER_CACHE.get(book_id);
	}

	/**
	 * A fresh thread per call, so two quick calls may reach the database in either order.
	 */
	public void addRecentBook(final int bookId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BookLocalHelper.addRecentBook(bookId);
			}
		}).start();
	}

	/**
	 * Unlike addRecentBook, this runs on the caller's thread.
	 */
	public void removeRecent(int book_id) {
		BookLocalHelper.removeRecent(book_id);
	}

	/**
	 * Stops only the cover queue; running AsyncTasks still finish and call their listeners.
	 */
	public void onDestroy() {
		quene_exector_cover.stop();
	}

	public interface OnCategoryListener {
		public void onCategoryOver(List<Category> categorys);
	}

	public interface OnRecommendOverListener {
		public void onRecommendOver(List<Book> books);
	}

	public interface OnRecentReadListener {
		public void onRecentReadOver(List<Book> books);
	}

	public interface OnSearchOverListener {
		public void onSearchOver(List<Book> books, String keyword);
	}

	public interface OnChaptersLoadOverListener {
		public void onChaptersLoadOver(List<Chapter> chapters);
	}

	public interface OnCategoryBooksLoadOverListener {
		public void onCategoryBooksLoadOver(List<Book> books);
	}

	public interface OnCovertLoadOverListener {
		public void onCovertLoadOver(int book_id, Bitmap cover);
	}

	public interface OnContentLoadOverListener {
		public void onContentLoadOver(String content);
	}

	public interface OnReadListOverListener {
		public void onReadListOver(List<Book> books);
	}

	public interface OnSearchListOverListener {
		public void onSearchListOver(List<Book> books);
	}

	/**
	 * Used only by onExecute to move cover results off the queue thread.
	 */
	Handler handler = new Handler();
}
