/*
 * Stand-in for Amazon S3 (the bucket the app's S3 client reads): answers bucket HEAD, object HEAD and
 * object GET (with Range) from the files under target/s3/<bucket>/<key>, which ContentGenerator
 * writes. Virtual-host style (<bucket>.s3.amazonaws.com) and path style (s3.amazonaws.com/<bucket>/)
 * both work. Signatures are not checked.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves only bucket HEAD and object HEAD and GET. A bucket GET, which S3 answers with a listing,
 * gets 501 here, and object writes such as PUT or DELETE get 405.
 */
public class S3Stub implements HttpHandler {
	public static final String HOST = "s3.amazonaws.com";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** The folder that holds one sub-folder per bucket. */
	public static Path root() {
		return Paths.get("target", "s3").toAbsolutePath();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
		path = path.startsWith("/") ? path.substring(1) : path;
		String bucket;
		String key;
		if (host.equals(HOST)) {
			int slash = path.indexOf('/');
			bucket = slash < 0 ? path : path.substring(0, slash);
			key = slash < 0 ? "" : path.substring(slash + 1);
		} else {
			bucket = host.substring(0, host.length() - HOST.length() - 1);
			key = path;
		}
		String method = exchange.getRequestMethod();
		Headers out = exchange.getResponseHeaders();
		out.set("x-amz-request-id", Long.toHexString(System.nanoTime()));
		// The region here is always us-east-1, whatever the bucket, where S3 reports the bucket's
		// own region.
		out.set("x-amz-bucket-region", "us-east-1");

		File bucketDir = root().resolve(bucket).toFile();
		if (bucket.isEmpty() || !bucketDir.isDirectory()) {
			error(exchange, 404, "NoSuchBucket", bucket);
			return;
		}
		if (key.isEmpty()) {
			if (method.equals("HEAD")) {
				exchange.sendResponseHeaders(200, -1);
			} else {
				error(exchange, 501, "NotImplemented", bucket);
			}
			return;
		}
		File file = new File(bucketDir, key);
		if (!file.getCanonicalPath().startsWith(bucketDir.getCanonicalPath() + File.separator) || !file.isFile()) {
			error(exchange, 404, "NoSuchKey", key);
			return;
		}
		if (!method.equals("HEAD") && !method.equals("GET")) {
			error(exchange, 405, "MethodNotAllowed", key);
			return;
		}

		long length = file.length();
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		out.set("Last-Modified", http.format(new Date(file.lastModified())));
		out.set("ETag", "\"" + md5(file) + "\"");
		out.set("Content-Type", "application/octet-stream");
		out.set("Accept-Ranges", "bytes");

		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				if (m.group(1).isEmpty()) {
					from = Math.max(0, length - Long.parseLong(m.group(2)));
				} else {
					from = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty()) {
						to = Math.min(to, Long.parseLong(m.group(2)));
					}
				}
				if (from > to) {
					out.set("Content-Range", "bytes */" + length);
					error(exchange, 416, "InvalidRange", key);
					return;
				}
				status = 206;
				out.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
		}
		long count = to - from + 1;
		if (method.equals("HEAD")) {
			out.set("Content-Length", Long.toString(length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream body = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				body.write(buf, 0, n);
				count -= n;
			}
		}
	}

	private static void error(HttpExchange exchange, int status, String code, String resource) throws IOException {
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		// The Message element repeats the code, where S3 sends a readable sentence.
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><Resource>" + resource + "</Resource><RequestId>"
				+ exchange.getResponseHeaders().getFirst("x-amz-request-id") + "</RequestId></Error>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, xml.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(xml);
		}
	}

	private static String md5(File file) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
