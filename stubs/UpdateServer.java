// Stand-in for the project's website, which answers the tray's update check.
// Start: java stubs/UpdateServer.java <port> <latest version> <download link>
// and start the program with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
// /sites/Superior/update.php?ver=V answers "OK" when V is the latest version, else
// "<latest version> <download link>".

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

	/**
	 * Serves the update check until the process is stopped
	 * 
	 * @param args
	 *            port, latest version and download link
	 */
	public static void main(String[] args) throws Exception {
		String latest = args[1], link = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/sites/Superior/update.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String answer = ("ver=" + latest).equals(query) ? "OK" : latest + " " + link;
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("UpdateServer on port " + args[0] + ", latest version " + latest);
	}
}
