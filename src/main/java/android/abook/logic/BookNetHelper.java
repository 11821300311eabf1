/*
 * Builds each request URL with Const and fetches it through HttpUtil; for lists it then parses the
 * XML reply with BookXMLHelper. Every method is static and blocking, and BookManager calls them
 * from background threads. Each list method returns null for an empty reply instead of parsing it.
 */
package android.abook.logic;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.entity.Category;
import android.abook.entity.Chapter;
import android.abook.util.HttpUtil;
import android.abook.util.L;
import android.abook.util.StringUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;

public class BookNetHelper {

	public static Bitmap getCover(int book_id) {
		String url = Const.genCoverUrl(book_id);
		HttpEntity entity = HttpUtil.getEntity(url);
		// Only a streaming entity is decoded; anything else, or no entity, gives null.
		if (entity != null && entity.isStreaming()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(entity.getContent());
				// Consumed after decoding so the entity's content is released; decodeStream
				// returns null for bytes it cannot decode.
				entity.consumeContent();
				if (bitmap != null)
					bitmap.setDensity(Const.density);
				return bitmap;
			} catch (IllegalStateException e) {
				L.w(e.getMessage(), e);
			} catch (IOException e) {
				L.w(e.getMessage(), e);
			}
		}
		return null;
	}
	
	public static List<Chapter> getChapters(int book_id, int after_chapter_id) {
		String url = Const.genChaptersUrl(book_id, after_chapter_id);
		String xml = HttpUtil.getResponse(url);
		return StringUtil.isEmpty(xml) ? null : BookXMLHelper.parseChapters(xml);
	}
	
	public static List<Book> getCategoryBooks(int category_id, int page) {
		String url = Const.genCategoryBooks(category_id, page);
		String xml = HttpUtil.getResponse(url);
		return StringUtil.isEmpty(xml) ? null : BookXMLHelper.parseBooks(xml);
	}
	
	public static String getContent(int chapter_id) {
		String url = Const.genChapterContentUrl(chapter_id);
		// The raw reply, possibly null or empty; unlike the list methods, it is not checked here.
		return HttpUtil.getResponse(url);
	}

	public static List<Book> search(String key_word, int page) {
		List<Book> list = null;
		// An empty keyword makes no request and returns null.
		if(!StringUtil.isEmpty(key_word)) {
			String url = Const.genSearchUrl(key_word, page);
			String xml = HttpUtil.getResponse(url);
			if(!StringUtil.isEmpty(xml)) {
				list = BookXMLHelper.parseBooks(xml);
			}
		}
		return list;
	}
	
	public static List<Book> getCommend() {
		String url = Const.genCommend();
		String xml = HttpUtil.getResponse(url);
		return StringUtil.isEmpty(xml) ? null : BookXMLHelper.parseBooks(xml);
	}
	
	public static List<Book> getSearchList(int page) {
		String url = Const.genSearchList(page);
		String xml = HttpUtil.getResponse(url);
		return StringUtil.isEmpty(xml) ? null : BookXMLHelper.parseBooks(xml);
	}
	
	public static List<Book> getReadList(int page) {
		String url = Const.genReadList(page);
		String xml = HttpUtil.getResponse(url);
		return StringUtil.isEmpty(xml) ? null : BookXMLHelper.parseBooks(xml);
	}
	
	public static List<Category> getCategory() {
		String url = Const.genCategory();
		String xml = HttpUtil.getResponse(url);
		return StringUtil.isEmpty(xml) ? null : BookXMLHelper.parseCategorys(xml);
	}
}
