/*
 * Sample content for the S3 stand-in (stands in for the publisher's content bucket): builds, from the
 * plain inputs stubs/content/books.tsv and words.tsv, each book's zip syrefen/<key>/android/<key>_<grade>.zip
 * (a top folder holding slide/<n>.dat page images and voice/<w>.dat sounds, both encrypted with the
 * app's own YubiEncDec, and the content database database/<key>.db with the tables catalog, japanese,
 * word, edge and link), its cover syrefen/cover/<key>_cover_small.jpg, and for each product's own book
 * the shelf list syrefen/<key>/<key>_<grade>.xml, under target/s3/syrefen-content/. The database is
 * written with android.database.sqlite, so this runs inside a Robolectric test.
 */
package stubs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melraro.android.syrefen.lib.encript.YubiEncDec;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;
import javax.imageio.ImageIO;

public final class ContentGenerator {
	public static final String BUCKET = "syrefen-content";
	/** The zip name's grade label of the grades -1 to 2. */
	private static final String[] LABELS = {"link", "free", "browsing", "standard"};
	private static final String[] KANA_ROWS = {"あいうえお", "かきくけこ", "さしすせそ", "たちつてと", "なにぬねの",
			"はひふへほ", "まみむめも", "やゆよ", "らりるれろ", "わをん"};

	private ContentGenerator() {
	}

	/** target/s3/syrefen-content, the bucket folder the stand-in serves. */
	public static Path bucket() {
		return S3Stub.root().resolve(BUCKET);
	}

	/** Builds the content unless a former run already did. */
	public static synchronized void generateIfMissing() throws IOException {
		if (!Files.isDirectory(bucket().resolve("syrefen/cover"))) {
			generate();
		}
	}

	public static synchronized void generate() throws IOException {
		System.setProperty("java.awt.headless", "true");
		Path in = StubServer.folder().resolve("content");
		List<String[]> books = rows(in.resolve("books.tsv"));
		List<String[]> words = rows(in.resolve("words.tsv"));
		SecretKey key = YubiEncDec.createSecretKey();

		StringBuilder shelf = new StringBuilder();
		for (String[] b : books) {
			String contentKey = b[1];
			int pages = Integer.parseInt(b[4]);
			Color colour = new Color(Integer.parseInt(b[5], 16));
			long size = 0;
			if (!b[3].equals("-")) {
				for (String grade : b[3].split(",")) {
					byte[] zip = zip(contentKey, grade.equals("browsing") ? (pages + 1) / 2 : pages, colour, words, key);
					if (size == 0 || grade.equals(LABELS[Integer.parseInt(b[2]) + 1])) {
						size = zip.length;
					}
					write(bucket().resolve("syrefen/" + contentKey + "/android/" + contentKey + "_" + grade + ".zip"), zip);
				}
			}
			write(bucket().resolve("syrefen/cover/" + contentKey + "_cover_small.jpg"), image(120, 160, colour, b[6], null, "jpg"));
			if (b[0].equals("all")) {
				shelf.append(bookXml(b, size));
			}
		}
		for (String[] b : books) {
			if (b[0].equals("own")) {
				long size = Files.size(bucket().resolve("syrefen/" + b[1] + "/android/" + b[1] + "_" + b[3].split(",")[0] + ".zip"));
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<books>\n" + bookXml(b, size) + shelf + "</books>\n";
				write(bucket().resolve("syrefen/" + b[1] + "/" + b[1] + "_" + b[3].split(",")[0] + ".xml"), xml.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static String bookXml(String[] b, long size) {
		return "\t<book key=\"" + esc(b[1]) + "\" grade=\"" + b[2] + "\" title=\"" + esc(b[6]) + "\" version=\"" + esc(b[7])
				+ "\" size=\"" + size + "\" uri=\"" + esc(b[8]) + "\" url_scheme=\"" + esc(b[9]) + "\" iap=\"" + esc(b[10]) + "\"/>\n";
	}

	private static byte[] zip(String contentKey, int pages, Color colour, List<String[]> words, SecretKey key) throws IOException {
		Path db = Files.createTempDirectory("content").resolve(contentKey + ".db");
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db.toFile(), null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			sql.execSQL("CREATE TABLE catalog ( section INTEGER, page INTEGER, caption TEXT, image TEXT )");
			sql.execSQL("CREATE TABLE japanese ( idx INTEGER, kana TEXT )");
			sql.execSQL("CREATE TABLE word ( page INTEGER, sound TEXT, japanese TEXT, alien TEXT, ruby TEXT, kana TEXT )");
			sql.execSQL("CREATE TABLE edge ( page INTEGER, sound TEXT, x REAL, y REAL, width REAL, height REAL )");
			sql.execSQL("CREATE TABLE link ( page INTEGER, goto INTEGER, x REAL, y REAL, width REAL, height REAL )");
			insert(sql, "catalog", "section", 1, "page", -1, "caption", "会話", "image", "");
			for (int i = 0; i < KANA_ROWS.length; i++) {
				insert(sql, "japanese", "idx", i + 1, "kana", KANA_ROWS[i].substring(0, 1));
				for (int k = 0; k < KANA_ROWS[i].length(); k++) {
					insert(sql, "japanese", "idx", (i + 1) * 1000 + k, "kana", KANA_ROWS[i].substring(k, k + 1));
				}
			}
			for (int page = 0; page < pages; page++) {
				List<float[]> spots = new ArrayList<>();
				for (String[] w : words) {
					if (Integer.parseInt(w[0]) != page) {
						continue;
					}
					insert(sql, "word", "page", page, "sound", w[1], "japanese", w[2], "alien", w[3], "ruby", w[4], "kana", w[5]);
					float[] r = {Float.parseFloat(w[6]), Float.parseFloat(w[7]), Float.parseFloat(w[8]), Float.parseFloat(w[9])};
					insert(sql, "edge", "page", page, "sound", w[1], "x", r[0], "y", r[1], "width", r[2], "height", r[3]);
					spots.add(r);
					entry(zip, "book/" + w[1] + ".dat", YubiEncDec.byteEncryption(key, wav(page), true));
				}
				if (page == 0 && pages > 2) {
					float[] r = {0.1f, 0.8f, 0.8f, 0.1f};
					insert(sql, "link", "page", 0, "goto", 2, "x", r[0], "y", r[1], "width", r[2], "height", r[3]);
					spots.add(r);
				}
				insert(sql, "catalog", "section", 1, "page", page, "caption", "Page " + (page + 1), "image", "slide/" + (page + 1));
				byte[] png = image(480, 640, colour, Integer.toString(page + 1), spots, "png");
				entry(zip, "book/slide/" + (page + 1) + ".dat", YubiEncDec.byteEncryption(key, png, false));
			}
			sql.close();
			entry(zip, "book/database/" + contentKey + ".db", Files.readAllBytes(db));
		} finally {
			if (sql.isOpen()) {
				sql.close();
			}
			for (File f : db.getParent().toFile().listFiles()) {
				f.delete();
			}
			db.getParent().toFile().delete();
		}
		return bytes.toByteArray();
	}

	private static void insert(SQLiteDatabase sql, String table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof Integer) {
				values.put((String) pairs[i], (Integer) v);
			} else if (v instanceof Float) {
				values.put((String) pairs[i], (Float) v);
			} else {
				values.put((String) pairs[i], (String) v);
			}
		}
		sql.insertOrThrow(table, null, values);
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A solid page with lighter boxes over the hotspots and a label (left out when no font is there). */
	private static byte[] image(int w, int h, Color colour, String label, List<float[]> spots, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		g.setColor(colour.brighter().brighter());
		if (spots != null) {
			for (float[] r : spots) {
				g.fillRect((int) (r[0] * w), (int) (r[1] * h), (int) (r[2] * w), (int) (r[3] * h));
			}
		}
		try {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, w / 10));
			g.drawString(label, w / 20, h - w / 20);
		} catch (Throwable noFont) {
			// a plain page then
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A short 8 kHz 8-bit mono WAV tone, its pitch set by the page. */
	private static byte[] wav(int page) {
		int n = 1600;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "RIFF");
		writeInt(out, 36 + n, 4);
		writeAscii(out, "WAVEfmt ");
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, 8000, 4);
		writeInt(out, 8000, 4);
		writeInt(out, 1, 2);
		writeInt(out, 8, 2);
		writeAscii(out, "data");
		writeInt(out, n, 4);
		for (int i = 0; i < n; i++) {
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * (440 + 110 * page) * i / 8000.0)));
		}
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
	}

	private static void writeInt(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((v >> (8 * i)) & 0xff);
		}
	}

	static List<String[]> rows(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private static void write(Path file, byte[] data) throws IOException {
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			out.write(data);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
