/*
 * Starts the stand-ins of the hosts the app calls, once per JVM, on 127.0.0.1 (stubs/hosts maps the code's
 * host names there): the recharge web API and the operator API (/rest/...) on port 443 (HTTPS, with the key
 * that the build makes in target/stubs/server.jks), the push and image file server on port 8080,
 * and Google Talk: prosody on port 5222 (stubs/prosody, its data in target/prosody, stopped when the JVM
 * exits) with the company's chat gateway bot logged in.
 */
package com.ralbetor.stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

	public static final File DIR = new File(System.getProperty("stubs.dir", "stubs"));

	public static synchronized void start() throws Exception {
		if (System.getProperty("stubs.started") != null) {
			return;
		}
		Ledger ledger = new Ledger(new File(DIR, "data/ledger.txt").getPath());
		KeyStore keys = KeyStore.getInstance("JKS");
		char[] password = "changeit".toCharArray();
		keys.load(new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.jks")), password);
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance("SunX509");
		keyManager.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManager.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", new RechargeApiServer(ledger));
		https.createContext("/rest/", new OperatorApiServer(new File(DIR, "data/operators.txt").getPath()));
		https.start();

		HttpServer push = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		push.createContext("/", new PushServer());
		push.start();

		File root = DIR.getAbsoluteFile().getParentFile();
		String config = new File(DIR, "prosody/prosody.cfg.lua").getAbsolutePath();
		String bot = null;
		for (Map.Entry<String, String> account : ledger.chatAccounts.entrySet()) {
			String[] jid = account.getKey().split("@");
			run(root, "prosodyctl", "--config", config, "register", jid[0], jid[1], account.getValue());
			bot = bot == null ? account.getKey() : bot;
		}
		if (!listening(5222)) {
			final Process prosody = process(root, "prosody", "--config", config, "-F").start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					prosody.destroy();
				}
			});
			for (int i = 0; i < 100 && !listening(5222); i++) {
				Thread.sleep(100);
			}
		}
		new GtalkBot(ledger, bot, ledger.chatAccounts.get(bot));
		System.setProperty("stubs.started", "true");
	}

	private static ProcessBuilder process(File root, String... command) {
		ProcessBuilder builder = new ProcessBuilder(command).directory(root).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(root, "target/prosody/prosody.log")));
		builder.environment().put("PROSODY_DATA", new File(root, "target/prosody").getPath());
		builder.environment().put("PROSODY_STUBS", new File(DIR, "prosody").getAbsolutePath());
		new File(root, "target/prosody").mkdirs();
		return builder;
	}

	private static void run(File root, String... command) throws Exception {
		if (process(root, command).start().waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + " failed: see target/prosody/prosody.log");
		}
	}

	private static boolean listening(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
