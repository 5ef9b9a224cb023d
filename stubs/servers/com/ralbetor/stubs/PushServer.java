/*
 * Stand-in for the push server (push.messaging-server.example:8080) and its image file server
 * (files.example / upload.example:8080): POST /gcm/register keeps the registration it is sent, and
 * /gcm/upload/democlient/NAME serves NAME from stubs/files (404 when it has no such file).
 */
package com.ralbetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer implements HttpHandler {

	/** The registrations received: regId, name, email, mobile. */
	public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();

	private static final String FILES = "/gcm/upload/democlient/";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/gcm/register") && "POST".equals(exchange.getRequestMethod())) {
			registrations.add(RechargeApiServer.parse(new String(RechargeApiServer.readAll(exchange.getRequestBody()), "UTF-8")));
			RechargeApiServer.send(exchange, 200, "");
			return;
		}
		File file = new File(new File(StubServers.DIR, "files"), path.substring(path.lastIndexOf('/') + 1));
		if (!path.startsWith(FILES) || !file.isFile()) {
			RechargeApiServer.send(exchange, 404, "Not found");
			return;
		}
		FileInputStream in = new FileInputStream(file);
		byte[] bytes = RechargeApiServer.readAll(in);
		in.close();
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
