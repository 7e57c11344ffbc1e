/*
 * Stand-in server for the outside services the app calls by fixed host names (S3, the Google map
 * web services, the URL shortener). The test and start JVMs map those names to this machine with
 * -Djdk.net.hosts.file=stubs/hosts and trust stubs/truststore.p12; this server answers HTTPS on
 * port 443 and HTTP on port 80 of the first address in that hosts file, and hands each request to
 * the handler registered for its Host name. A copy of the hosts file with another loopback address
 * (-DhostsFile=...) lets two runs share the machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<>();
	private static boolean started;

	private StubServer() {
	}

	/** The stubs/ folder (holds hosts, the key stores and the served data). */
	public static Path folder() {
		return Paths.get("stubs").toAbsolutePath();
	}

	/** Registers the handler for one host name (the Host header without its port). */
	public static void register(String host, HttpHandler handler) {
		HANDLERS.put(host, handler);
	}

	/** Starts both listeners once per JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		register(S3Stub.HOST, new S3Stub());
		register("maps.googleapis.com", new MapsStub());
		register("www.googleapis.com", MapsStub.shortener());
		register("goo.gl", MapsStub.shortLinks());
		InetAddress address = InetAddress.getByName(bindAddress());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(folder().resolve("server.p12").toFile())) {
			keyStore.load(in, "stubs00".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "stubs00".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		for (HttpServer server : new HttpServer[] {https, http}) {
			server.createContext("/", StubServer::dispatch);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		started = true;
	}

	private static String bindAddress() throws IOException {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				return line.split("\\s+")[0];
			}
		}
		return "127.0.0.1";
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			HttpHandler handler = HANDLERS.get(host);
			if (handler == null) {
				for (Map.Entry<String, HttpHandler> e : HANDLERS.entrySet()) {
					if (host.endsWith("." + e.getKey())) {
						handler = e.getValue();
					}
				}
			}
			if (handler == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}
}
