package com.soltavan.contactpro.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Common part of the stand-in servers (UpdateServerStandIn, StatServerStandIn, NoticeServerStandIn):
 * an HTTPS server on the loopback address 127.0.0.1 only. The code's server names reach it through
 * the hosts file stubs/hosts, which the tests and the start give the JVM (-Djdk.net.hosts.file).
 * Its key is the one in the keystore the build makes for the servers' names, which the same JVM
 * trusts (-Djavax.net.ssl.trustStore). close() stops it.
 */
public abstract class StandInServer implements Closeable, HttpHandler {
	private final HttpsServer mServer;

	/** Binds 127.0.0.1:port, waiting at most about 5 s for a port still held by a closing server. */
	protected StandInServer(int port, String path) throws IOException {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port);
		HttpsServer server = null;
		for (int attempt = 0; server == null; attempt++) {
			try {
				server = HttpsServer.create(address, 0);
			} catch (BindException e) {
				if (attempt >= 50) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		mServer = server;
		mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		mServer.createContext(path, this);
		mServer.start();
	}

	private static SSLContext sslContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	@Override
	public void close() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			serve(exchange);
		} catch (RuntimeException e) {
			reply(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	protected abstract void serve(HttpExchange exchange) throws IOException;

	protected static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The fields of a query string or of a form body (application/x-www-form-urlencoded). */
	protected static Map<String, List<String>> form(String text) throws UnsupportedEncodingException {
		Map<String, List<String>> fields = new HashMap<String, List<String>>();
		if (text == null) {
			return fields;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			List<String> values = fields.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				fields.put(name, values);
			}
			values.add(value);
		}
		return fields;
	}

	protected static String first(Map<String, List<String>> fields, String name) {
		List<String> values = fields.get(name);
		return values == null ? null : values.get(0);
	}

	protected static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
