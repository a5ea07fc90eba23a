/*
 * Stand-in for the app's update server (update.vendor.example), which can't be had here; not part of the app.
 * Start: java stubs/UpdateServer.java <file served as the new APK> <its version code>
 * It listens on port 80 of loopback (stubs/hosts points the app's host name there). A POST of code=N
 * to /gh/api/api_down.php answers code 200 with the file's download URL, name and MD5 when N is lower
 * than the given version code, and code 204 otherwise; GET /<file name> serves the file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public class UpdateServer {
	public static void main(String[] args) throws IOException {
		Path apk = Path.of(args[0]);
		int version = Integer.parseInt(args[1]);
		String name = apk.getFileName().toString();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/gh/api/api_down.php", exchange -> {
			int code = 0;
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (pair.startsWith("code=")) {
					code = Integer.parseInt(pair.substring("code=".length()));
				}
			}
			String json = "{\"code\":204}";
			if (code < version) {
				json = "{\"code\":200,\"downLoadUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + name
						+ "\",\"packetName\":\"" + name + "\",\"md5\":\"" + md5(Files.readAllBytes(apk))
						+ "\",\"updateContentInfo\":\"Version " + version + " is ready to install.\"}";
			}
			System.out.println("POST code=" + code + ": " + json);
			send(exchange, json.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/" + name, exchange -> {
			System.out.println("GET /" + name);
			send(exchange, Files.readAllBytes(apk));
		});
		server.start();
		System.out.println("Update server on port 80: version " + version + ", " + apk);
	}

	private static String md5(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
