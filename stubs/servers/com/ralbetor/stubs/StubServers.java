/*
 * Starts the stand-ins of the hosts the app calls, once per JVM, on 127.0.0.1 (stubs/hosts maps the code's
 * host names there): the recharge web API on port 80.
 */
package com.ralbetor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

public class StubServers {

	public static final File DIR = new File(System.getProperty("stubs.dir", "stubs"));

	public static synchronized void start() throws Exception {
		if (System.getProperty("stubs.started") != null) {
			return;
		}
		Ledger ledger = new Ledger(new File(DIR, "data/ledger.txt").getPath());
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		api.createContext("/", new RechargeApiServer(ledger));
		api.start();
		System.setProperty("stubs.started", "true");
	}
}
