package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's server (reached through http.proxyHost/Port): the licence check always
 * refuses; Version offers LATEST_VERSION and serves APK_FILE. java stubs/vendor/VendorServer.java PORT LATEST_VERSION APK_FILE
 */
public class VendorServer {
	public static HttpServer start(int port, int latest, File apk) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Api/Verify/android_verify", exchange -> send(exchange, "{\"status\":\"0\"}".getBytes()));
		server.createContext("/Api/Version/index_android", exchange -> {
			Matcher posted = Pattern.compile("(^|&)version=(\\d+)").matcher(new String(exchange.getRequestBody().readAllBytes()));
			send(exchange, (posted.find() && Integer.parseInt(posted.group(2)) < latest
					? "{\"status\":\"1\",\"data\":{\"version\":\"" + latest + "\",\"url\":\"http://push.vendor.example/apk/" + apk.getName() + "\"}}"
					: "{\"status\":\"0\"}").getBytes());
		});
		server.createContext("/apk/" + apk.getName(), exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
	}
}
