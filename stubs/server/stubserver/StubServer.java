// Stand-in for the app's HTTP server (Cash.SERVER_ADDRESS): serves every Cash.ResourceTypes path from Store.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubServer {

	private final HttpServer server;
	private final Store store = new Store();

	private StubServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on 127.0.0.1 and the given port, 0 for a free one. */
	public static StubServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		StubServer stub = new StubServer(http);
		Api api = new Api(stub.store);
		http.createContext("/", ex -> {
			try {
				byte[] body;
				synchronized (stub.store) {
					body = api.answer(ex);
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, body.length);
					try (OutputStream out = ex.getResponseBody()) {
						out.write(body);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		http.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Reseeds the store to its initial state and drops all sessions. */
	public void reset() {
		synchronized (store) {
			store.seed();
		}
	}

	public Store store() {
		return store;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server at http://127.0.0.1:" + s.port());
	}
}
