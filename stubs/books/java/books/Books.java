package books;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import backend.Backend;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the books server (android.abook.Const.HOST, http://books.example:81), which can't
 * be had: a small HTTP server on this machine that answers the reader's .jsp paths. Its data file
 * stubs/books/data/books.xml holds the categories, books and chapters in the XML format that
 * android.abook.logic.BookXMLHelper reads, and every list it answers is made of the elements of
 * that file that the request selects. Covers are stubs/books/static/<book_id>.png. The two
 * rankings count what this run served: readlist the chapter texts read per book, searchlist the
 * times a book was found by search. stubs/hosts points books.example at this machine.
 */
public class Books {

	public static final int PORT = 81;
	/** Books per page of readlist, searchlist, category_books and search. */
	public static final int PAGE_SIZE = 2;
	static final File HOME = new File(System.getProperty("books.home", "stubs/books"));
	private static Books instance;

	private Element categorys, books, chapters;
	private boolean up;
	/** Per book id, since the last reset: chapter texts served, and times found by search. */
	final Map<String, Integer> reads = new HashMap<String, Integer>(), searches = new HashMap<String, Integer>();

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized Books start() throws Exception {
		if (instance == null) {
			instance = new Books();
		}
		instance.reset();
		return instance;
	}

	private Books() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	/** While down, every request is refused with an error status, as when the server is unreachable. */
	public void setUp(boolean up) {
		this.up = up;
	}

	/** Reloads the data file, clears the rankings' counts and takes requests. */
	public synchronized void reset() throws Exception {
		up = true;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(HOME, "data/books.xml")).getDocumentElement();
		categorys = (Element) root.getElementsByTagName("categorys").item(0);
		books = (Element) root.getElementsByTagName("books").item(0);
		chapters = (Element) root.getElementsByTagName("chapters").item(0);
		reads.clear();
		searches.clear();
	}

	/** The answer to a path: a list of elements, a chapter's text, a cover's bytes, or null (404). */
	synchronized Object answer(String path, Map<String, String> params) throws Exception {
		switch (path) {
		case "/recommend.jsp":
			// The first book of each category.
			List<Element> first = new ArrayList<Element>();
			for (Element category : items(categorys)) {
				List<Element> of = select(items(books), "category", field(category, "id"));
				if (!of.isEmpty()) {
					first.add(of.get(0));
				}
			}
			return list("books", first);
		case "/category.jsp":
			return list("categorys", items(categorys));
		case "/category_books.jsp":
			return list("books", page(select(items(books), "category", params.get("category_id")), number(params, "page")));
		case "/readlist.jsp":
			return list("books", page(ranked(reads), number(params, "page")));
		case "/searchlist.jsp":
			return list("books", page(ranked(searches), number(params, "page")));
		case "/search.jsp":
			// current_page counts from 1; the client sends 0 for the first page.
			String word = params.containsKey("key_word") ? params.get("key_word") : "";
			List<Element> found = new ArrayList<Element>();
			for (Element book : items(books)) {
				if (field(book, "name").contains(word) || field(book, "author").contains(word)) {
					found.add(book);
				}
			}
			found = page(found, Math.max(number(params, "current_page"), 1) - 1);
			for (Element book : found) {
				searches.merge(field(book, "id"), 1, Integer::sum);
			}
			return list("books", found);
		case "/cover.jsp":
			File cover = new File(HOME, "static/" + number(params, "book_id") + ".png");
			return cover.isFile() ? Files.readAllBytes(cover.toPath()) : null;
		case "/chapters.jsp":
		case "/chapternext.jsp":
			// chapternext answers the chapters after the one whose id it gets.
			int after = number(params, "chapter_id");
			List<Element> list = new ArrayList<Element>();
			for (Element chapter : select(items(chapters), "book_id", params.get("book_id"))) {
				if (Integer.parseInt(field(chapter, "id")) > after) {
					list.add(chapter);
				}
			}
			return list("chapters", list);
		case "/chapter_content.jsp":
			for (Element chapter : select(items(chapters), "id", params.get("chapter_id"))) {
				reads.merge(field(chapter, "book_id"), 1, Integer::sum);
				return field(chapter, "content");
			}
			return null;
		default:
			return null;
		}
	}

	private static List<Element> items(Element list) {
		List<Element> items = new ArrayList<Element>();
		for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				items.add((Element) node);
			}
		}
		return items;
	}

	/** The text of the element's field, "" when it has none. */
	private static String field(Element item, String name) {
		for (Element field : items(item)) {
			if (field.getTagName().equals(name)) {
				return field.getTextContent();
			}
		}
		return "";
	}

	private static List<Element> select(List<Element> items, String name, String value) {
		List<Element> selected = new ArrayList<Element>();
		for (Element item : items) {
			if (field(item, name).equals(value)) {
				selected.add(item);
			}
		}
		return selected;
	}

	/** The books, most counted first; equal counts keep the data's order. */
	private List<Element> ranked(Map<String, Integer> counts) {
		List<Element> list = items(books);
		list.sort((a, b) -> counts.getOrDefault(field(b, "id"), 0) - counts.getOrDefault(field(a, "id"), 0));
		return list;
	}

	/** Page n (from 0) of the list, empty past its end. */
	private static List<Element> page(List<Element> list, int n) {
		int from = Math.min(n * PAGE_SIZE, list.size());
		return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
	}

	private static int number(Map<String, String> params, String name) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The items under a root element of that name, chapters without their content. */
	private static Document list(String name, List<Element> items) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(name);
		doc.appendChild(root);
		for (Element item : items) {
			Element copy = (Element) doc.importNode(item, true);
			for (Element field : items(copy)) {
				if (field.getTagName().equals("content")) {
					copy.removeChild(field);
				}
			}
			root.appendChild(copy);
		}
		return doc;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Object answer = up ? answer(exchange.getRequestURI().getPath(), new Backend.Request(exchange).params) : null;
			if (answer instanceof Document) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.transform(new DOMSource((Document) answer), new StreamResult(out));
				Backend.send(exchange, 200, "text/xml; charset=UTF-8", out.toByteArray());
			} else if (answer instanceof String) {
				Backend.send(exchange, 200, "text/html; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				Backend.send(exchange, 200, "image/png", (byte[]) answer);
			} else {
				Backend.send(exchange, up ? 404 : 503, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Backend.send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}
}
