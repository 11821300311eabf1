/*
 * Turns the server's XML list replies into entity lists in two stages. The private parse walks the
 * DOM once and yields one name-to-text map per item element. Each public method then copies the
 * fields it knows into new entities, in document order. Unknown child elements are read into the
 * maps but dropped. A root with no item elements yields an empty list rather than null.
 */
package android.abook.logic;

import android.abook.entity.Book;
import android.abook.entity.Category;
import android.abook.entity.Chapter;
import android.abook.util.L;
import android.abook.util.NumberUtil;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the books server's XML. A list is a root element holding one element per entity, and each
 * field of the entity is a child element of the field's name with the value as its text:
 * <pre>
 * &lt;books&gt;&lt;book&gt;&lt;id&gt;101&lt;/id&gt;&lt;name&gt;..&lt;/name&gt;&lt;category&gt;1&lt;/category&gt;&lt;category_name&gt;..&lt;/category_name&gt;
 *   &lt;author&gt;..&lt;/author&gt;&lt;state&gt;1&lt;/state&gt;&lt;state_name&gt;..&lt;/state_name&gt;&lt;summary&gt;..&lt;/summary&gt;&lt;/book&gt;..&lt;/books&gt;
 * &lt;chapters&gt;&lt;chapter&gt;&lt;id&gt;10101&lt;/id&gt;&lt;book_id&gt;101&lt;/book_id&gt;&lt;title&gt;..&lt;/title&gt;&lt;content&gt;..&lt;/content&gt;&lt;/chapter&gt;..&lt;/chapters&gt;
 * &lt;categorys&gt;&lt;category&gt;&lt;id&gt;1&lt;/id&gt;&lt;name&gt;..&lt;/name&gt;&lt;/category&gt;..&lt;/categorys&gt;
 * </pre>
 * A missing field keeps the entity's default (0 or null); chapter lists leave out content, which
 * chapter_content.jsp answers as its raw body. Each parse returns null when the text is not XML.
 */
public class BookXMLHelper {

	public static List<Book> parseBooks(String xml) {
		// Null is passed on as null, not as an empty list, so callers can tell a failed parse from
		// a reply with no books.
		List<Map<String, String>> items = parse(xml, "book");
		if (items == null) {
			return null;
		}
		List<Book> books = new ArrayList<Book>();
		for (Map<String, String> fields : items) {
			Book book = new Book();
			// Numeric fields go through NumberUtil.parseInt. Text fields are stored as found, so a
			// text field absent from the item stays null.
			book.id = NumberUtil.parseInt(fields.get("id"));
			book.name = fields.get("name");
			book.category = NumberUtil.parseInt(fields.get("category"));
			book.category_name = fields.get("category_name");
			book.author = fields.get("author");
			book.state = NumberUtil.parseInt(fields.get("state"));
			book.state_name = fields.get("state_name");
			book.summary = fields.get("summary");
			books.add(book);
		}
		return books;
	}

	public static List<Chapter> parseChapters(String xml) {
		// This is the same mapping as parseBooks, keyed on the item element "chapter".
		List<Map<String, String>> items = parse(xml, "chapter");
		if (items == null) {
			return null;
		}
		List<Chapter> chapters = new ArrayList<Chapter>();
		for (Map<String, String> fields : items) {
			Chapter chapter = new Chapter();
			chapter.id = NumberUtil.parseInt(fields.get("id"));
			chapter.book_id = NumberUtil.parseInt(fields.get("book_id"));
			chapter.title = fields.get("title");
			chapter.content = fields.get("content");
			chapters.add(chapter);
		}
		return chapters;
	}

	public static List<Category> parseCategorys(String xml) {
		List<Map<String, String>> items = parse(xml, "category");
		if (items == null) {
			return null;
		}
		List<Category> categorys = new ArrayList<Category>();
		for (Map<String, String> fields : items) {
			Category category = new Category();
			category.id = NumberUtil.parseInt(fields.get("id"));
			category.name = fields.get("name");
			categorys.add(category);
		}
		return categorys;
	}

	/**
	 * The fields of each child of the root element named item, by name.
	 */
	private static List<Map<String, String>> parse(String xml, String item) {
		// Any failure, from malformed text to a null xml string (StringReader rejects null), lands
		// in the catch, is logged as a warning and gives null.
		try {
			Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			// Only direct children of the root are scanned. Text and whitespace nodes fail the
			// name test, since their node name is "#text". For
			// <books><book>..</book><total>..</total></books> only the book is kept.
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeName().equals(item)) {
					Map<String, String> fields = new HashMap<String, String>();
					for (Node field = node.getFirstChild(); field != null; field = field.getNextSibling()) {
						// getTextContent joins all text under the field, so nested markup is
						// flattened. A repeated field name keeps its last value, since put
						// overwrites.
						if (field.getNodeType() == Node.ELEMENT_NODE) {
							fields.put(field.getNodeName(), field.getTextContent());
						}
					}
					// An item with no child elements still adds an empty map, which becomes an
					// entity with nothing set.
					items.add(fields);
				}
			}
			return items;
		} catch (Exception e) {
			L.w(e.getMessage(), e);
			return null;
		}
	}
}
