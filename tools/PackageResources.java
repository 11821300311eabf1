/*
 * Reads R.java into maps of type to field name to value, then walks res/ to collect every resource
 * name that each folder's files and each values file declare, plus every @+id any XML file
 * creates. Each name is looked up in those maps; a single missing one stops the build before
 * anything is written. Otherwise public.xml and ids.xml go into generatedDir/values, which aapt
 * reads as a second -S folder, so both files must exist before aapt runs last.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: packages the manifest, res/ and assets/ into the resource apk with Debian's aapt,
 * keeping the numbers of the shipped R.java. Every resource that res/ holds is pinned to its
 * R.java value in a generated public.xml, and every id a layout creates is declared in a
 * generated ids.xml, so the compiled R.java stays the R of the app.
 *
 * Usage: java tools/PackageResources.java R.java res assets manifest framework.apk generatedDir out.apk
 */
public class PackageResources {

	/**
	 * Both patterns work line by line, so readR needs each class and field declaration on a line
	 * of its own.
	 */
	static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
	static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
	static final Pattern VALUE = Pattern.compile(
			"<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|drawable|item|enum|flag)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
	static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws Exception {
		File rJava = new File(args[0]), res = new File(args[1]), assets = new File(args[2]);
		File manifest = new File(args[3]), framework = new File(args[4]);
		File gen = new File(args[5]), apk = new File(args[6]);

		Map<String, Map<String, Integer>> r = readR(rJava);
		TreeMap<String, TreeSet<String>> written = new TreeMap<String, TreeSet<String>>();
		TreeSet<String> newIds = new TreeSet<String>();
		for (File dir : res.listFiles()) {
			// Qualifiers after the first dash are dropped, so drawable-hdpi and drawable both feed
			// type drawable and a name in both collapses to one entry.
			String type = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				// Files that are not XML, such as images, give empty text: no ids, but their file
				// name still counts below.
				String text = f.getName().endsWith(".xml")
						? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
				Matcher m = NEW_ID.matcher(text);
				while (m.find()) {
					newIds.add(m.group(1));
				}
				if (type.equals("values")) {
					readValues(stripStyleItems(text), written);
				} else {
					// Strips the extension and a nine-patch .9, so button.9.png and button.png
					// both give button.
					add(written, type, f.getName().replaceAll("(\\.9)?\\.\\w+$", ""));
				}
			}
		}
		// Runs after the scan so layout ids merge with ids that values files declare through enum,
		// flag or item entries.
		for (String id : newIds) {
			add(written, "id", id);
		}

		List<String> unknown = new ArrayList<String>();
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, TreeSet<String>> e : written.entrySet()) {
			for (String name : e.getValue()) {
				Map<String, Integer> ids = r.get(e.getKey());
				// R.java fields cannot hold dots, so style Theme.App is looked up as Theme_App
				// while public.xml keeps the dotted name.
				Integer value = ids == null ? null : ids.get(name.replace('.', '_'));
				if (value == null) {
					unknown.add(e.getKey() + "/" + name);
					continue;
				}
				// For example, 2131034112 is written as 0x7f050000.
				pub.append(String.format("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", e.getKey(), name, value));
			}
		}
		pub.append("</resources>\n");
		// All unknown names are reported together, and the exit comes before public.xml, ids.xml
		// or the apk is touched.
		if (!unknown.isEmpty()) {
			System.err.println("Resources that R.java does not hold: " + unknown);
			System.exit(1);
		}
		StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String id : newIds) {
			idXml.append("\t<item type=\"id\" name=\"").append(id).append("\"/>\n");
		}
		idXml.append("</resources>\n");

		File values = new File(gen, "values");
		values.mkdirs();
		Files.write(new File(values, "public.xml").toPath(), pub.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(new File(values, "ids.xml").toPath(), idXml.toString().getBytes(StandardCharsets.UTF_8));

		apk.getParentFile().mkdirs();
		// Removing the old apk keeps a stale file from passing the isFile check after a failed
		// run.
		apk.delete();
		// -f forces overwriting, and --auto-add-overlay lets the generated folder add resources
		// that res/ does not hold.
		List<String> cmd = new ArrayList<String>(List.of("aapt", "package", "-f", "--auto-add-overlay",
				"-M", manifest.getPath(), "-S", res.getPath(), "-S", gen.getPath(),
				"-I", framework.getPath(), "-F", apk.getPath()));
		if (assets.isDirectory()) {
			cmd.add("-A");
			cmd.add(assets.getPath());
		}
		int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
		// Debian's aapt exits 0 when it cannot write the apk, so its presence is checked too.
		if (rc != 0 || !apk.isFile()) {
			System.err.println("aapt failed (exit " + rc + "), no " + apk);
			System.exit(1);
		}
	}

	/**
	 * A field seen before any class line is dropped because current is still null; a class name
	 * seen twice keeps only its last map. A value outside int range throws NumberFormatException.
	 */
	static Map<String, Map<String, Integer>> readR(File rJava) throws IOException {
		Map<String, Map<String, Integer>> r = new HashMap<String, Map<String, Integer>>();
		Map<String, Integer> current = null;
		for (String line : Files.readAllLines(rJava.toPath(), StandardCharsets.UTF_8)) {
			Matcher c = R_CLASS.matcher(line);
			if (c.find()) {
				current = new HashMap<String, Integer>();
				r.put(c.group(1), current);
				continue;
			}
			Matcher f = R_FIELD.matcher(line);
			if (f.find() && current != null) {
				current.put(f.group(1), Integer.valueOf(f.group(2)));
			}
		}
		return r;
	}

	/** Drops the bodies of styles, whose items name attributes rather than declare them. */
	static String stripStyleItems(String text) {
		// The opening tag is kept so VALUE still finds the style itself; [^/] before > leaves a
		// self-closing style untouched. For example, <style name="A"><item>…</item></style>
		// becomes <style name="A">.
		return text.replaceAll("(?s)(<style\\b[^>]*[^/]>).*?</style>", "$1");
	}

	static void readValues(String text, Map<String, TreeSet<String>> written) {
		Matcher m = VALUE.matcher(text);
		while (m.find()) {
			Matcher name = NAME.matcher(m.group(2));
			// Names with a prefix such as android: belong to another package, and elements without
			// a name declare nothing, so both are skipped.
			if (!name.find() || name.group(1).contains(":")) {
				continue;
			}
			String type = m.group(1);
			if (type.equals("enum") || type.equals("flag")) {
				// aapt gives each value of an enum or flag attribute an id of its own.
				type = "id";
			} else if (type.equals("item")) {
				// An item without a type attribute has no R class to land in and is skipped.
				Matcher t = TYPE.matcher(m.group(2));
				if (!t.find()) {
					continue;
				}
				type = t.group(1);
			} else if (type.endsWith("-array")) {
				// string-array and integer-array share R's single array class.
				type = "array";
			}
			add(written, type, name.group(1));
		}
	}

	static void add(Map<String, TreeSet<String>> written, String type, String name) {
		// Sets are made on first use; being sorted, they keep public.xml in the same order on
		// every run.
		TreeSet<String> names = written.get(type);
		if (names == null) {
			names = new TreeSet<String>();
			written.put(type, names);
		}
		names.add(name);
	}
}
