/*
 * Stand-in for the recharge company's web API (HTTPS, www.rechargehub.example and www.recharge-service.example):
 * /ReCharge/APIs.aspx?Mob=..&message=<command ... pin> and /Recharge/APIAndroid.aspx (Cmd=Login, DSM, BNM;
 * POST Cmd=DTHBook, PayReq), answered from the Ledger.
 */
package com.ralbetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RechargeApiServer implements HttpHandler {

	private final Ledger ledger;

	public RechargeApiServer(Ledger ledger) {
		this.ledger = ledger;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		}
		String path = exchange.getRequestURI().getPath().toLowerCase();
		String answer;
		if (path.equals("/recharge/apis.aspx")) {
			answer = message(params.get("Mob"), params.get("message"));
		} else if (path.equals("/recharge/apiandroid.aspx")) {
			answer = android(params);
		} else {
			answer = null;
		}
		send(exchange, answer == null ? 404 : 200, answer == null ? "Not found" : answer);
	}

	/** The SMS-style command of APIs.aspx: "<cmd> <args...> <pin>" (com: "com <id> <pin> <remark>"). */
	String message(String mobile, String message) throws IOException {
		String[] w = message == null ? new String[0] : message.trim().split("\\s+");
		if (w.length > 0 && w[0].equals("news")) {
			return ledger.news; // the company's broadcast, whatever the caller
		} else if (w.length < 2) {
			return "Invalid Command.";
		}
		String cmd = w[0];
		Ledger.Account a = ledger.login(mobile, cmd.equalsIgnoreCase("com") && w.length > 2 ? w[2] : w[w.length - 1]);
		if (a == null) {
			return Ledger.WRONG_LOGIN;
		}
		int n = w.length;
		if (cmd.equals("Bal") && n == 2) {
			return ledger.balance(a);
		} else if (Arrays.asList("Rr", "DTH", "STV", "PP").contains(cmd) && n == 5) {
			return ledger.recharge(a, w[1], w[2], w[3]);
		} else if (cmd.equals("TxId") && n == 3) {
			return ledger.txnStatus(a, w[1]);
		} else if ((cmd.equals("TFR") || cmd.equals("RET")) && n == 4) {
			return ledger.transfer(a, w[1], w[2], cmd.equals("RET"));
		} else if (cmd.equals("Last5") && n == 2) {
			return ledger.transactions(a, null);
		} else if (cmd.equals("srcmob") && n == 3) {
			return ledger.transactions(a, w[1]);
		} else if (cmd.equals("com") && n >= 3) {
			String remark = String.join(" ", Arrays.copyOfRange(w, 3, n));
			return ledger.complaint(a, w[1], URLDecoder.decode(remark, "UTF-8"));
		} else if (cmd.equals("comstatus") && n == 3) {
			return ledger.complaintStatus(a, w[1]);
		} else if (cmd.equals("RegAc") && n == 4) {
			return ledger.register(a, w[1], w[2]);
		} else if ((cmd.equals("crlist") || cmd.equals("dblist")) && n == 2) {
			return ledger.creditDebit(a, cmd.equals("crlist"));
		} else if (cmd.equals("chgpin") && n == 4) {
			return ledger.changePin(a, URLDecoder.decode(w[1], "UTF-8"), w[2]);
		}
		return "Invalid Command.";
	}

	private String android(Map<String, String> p) {
		Ledger.Account a = ledger.login(p.get("Mob"), p.get("pin"));
		if (a == null) {
			return Ledger.WRONG_LOGIN;
		}
		String cmd = String.valueOf(p.get("Cmd"));
		if (cmd.equals("Login")) {
			return a.type + "," + a.name;
		} else if (cmd.equals("DSM")) {
			return Ledger.list(ledger.dth);
		} else if (cmd.equals("BNM")) {
			return Ledger.list(ledger.banks);
		} else if (cmd.equals("DTHBook")) {
			return ledger.dthBooking(a, p.get("ServiceId"), p.get("ReqMobileno"), p.get("Name"), p.get("Address"));
		} else if (cmd.equals("PayReq")) {
			return ledger.paymentRequest(a, p.get("Amount"), p.get("PBank"), p.get("PType"), p.get("TID"));
		}
		return "Invalid Command.";
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
