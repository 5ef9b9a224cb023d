/*
 * Starts the stand-ins of the hosts the app calls, once per JVM, on 127.0.0.1 (stubs/hosts maps the code's
 * host names there): the recharge web API on port 80 and the operator API on port 443 (HTTPS, with the key
 * that the build makes in target/stubs/server.jks), the push and image file server on port 8080.
 */
package com.ralbetor.stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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

		KeyStore keys = KeyStore.getInstance("JKS");
		char[] password = "changeit".toCharArray();
		keys.load(new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.jks")), password);
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance("SunX509");
		keyManager.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManager.getKeyManagers(), null, null);
		HttpsServer operators = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		operators.setHttpsConfigurator(new HttpsConfigurator(tls));
		operators.createContext("/", new OperatorApiServer(new File(DIR, "data/operators.txt").getPath()));
		operators.start();

		HttpServer push = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		push.createContext("/", new PushServer());
		push.start();
		System.setProperty("stubs.started", "true");
	}
}
