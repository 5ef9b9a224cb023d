/*
 * Stand-in for the operator look-up and tariff plan API of www.freecharge.in (HTTPS):
 * /rest/operators/mapping/V/<number> maps the number's prefix to its operator and circle, and
 * /rest/plans/<operator>/<circle>/Mobile lists that operator's plans in that circle, both from
 * stubs/data/operators.txt.
 */
package com.ralbetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OperatorApiServer implements HttpHandler {

	private final List<String[]> prefixes = new ArrayList<String[]>();
	private final List<String[]> plans = new ArrayList<String[]>();

	public OperatorApiServer(String seedFile) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(seedFile));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("prefix ")) {
				prefixes.add(line.substring(7).split(","));
			} else if (line.startsWith("plan ")) {
				plans.add(line.substring(5).split(",", 7));
			}
		}
		in.close();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		StringBuilder json = new StringBuilder();
		if (path.length == 6 && path[2].equals("operators") && path[3].equals("mapping")) {
			json.append("{\"prefixData\":[");
			for (String[] p : prefixes) {
				if (path[5].startsWith(p[0])) {
					json.append(object("operatorMasterId", p[1], "circleMasterId", p[2], "circleName", p[3]));
					break;
				}
			}
		} else if (path.length == 6 && path[2].equals("plans")) {
			json.append("{\"ALL_RECHARGE_PLANS\":[");
			for (String[] p : plans) {
				if (p[0].equals(path[3]) && p[1].equals(path[4])) {
					json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(object("name", p[2],
							"talktime", p[3], "validity", p[4], "amount", p[5], "description", p[6]));
				}
			}
		} else {
			RechargeApiServer.send(exchange, 404, "Not found");
			return;
		}
		RechargeApiServer.send(exchange, 200, json.append("]}").toString());
	}

	private static String object(String... fields) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < fields.length; i += 2) {
			json.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":\"")
					.append(fields[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}
}
