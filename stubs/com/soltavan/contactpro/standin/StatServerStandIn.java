package com.soltavan.contactpro.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;

/**
 * STAND-IN for the statistics server stat.example (port 443), which can't be had. Stat.PostStatInfo
 * posts to /mobileAdv/log_new a body that CryptTool.encrypt made: Base64 of a 16-byte IV followed
 * by the AES-128/CBC/PKCS5Padding ciphertext of the UTF-8 record, under the key Stat passes
 * (KEY). This server reverses that, checks the record's layout (eleven fields joined by "||",
 * ending with CRLF; see Stat.GetStatHeadInfo), keeps it and answers 200. A body that doesn't
 * decrypt or a record of another layout gets 400 and is not kept. Port 443 on 127.0.0.1 needs a
 * user allowed to bind it (root, as in CI, or net.ipv4.ip_unprivileged_port_start).
 */
public class StatServerStandIn extends StandInServer {
	public static final int PORT = 443;
	/** The key Stat.PostStatInfo passes to CryptTool.encrypt. */
	public static final String KEY = "YOUR_SECRET_KEY_";

	private final List<String> mRecords = new ArrayList<String>();

	public StatServerStandIn() throws IOException {
		super(PORT, "/mobileAdv/log_new");
	}

	/** The records received so far, decrypted, without their CRLF. */
	public synchronized List<String> records() {
		return new ArrayList<String>(mRecords);
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		String record = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			try {
				byte[] data = java.util.Base64.getDecoder().decode(new String(body(exchange), "UTF-8").trim());
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
						new IvParameterSpec(data, 0, 16));
				record = new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
			} catch (Exception e) {
				record = null;
			}
		}
		if (record == null || !record.endsWith("\r\n") || record.split("\\|\\|", -1).length != 11) {
			reply(exchange, 400, new byte[0]);
			return;
		}
		synchronized (this) {
			mRecords.add(record.substring(0, record.length() - 2));
		}
		reply(exchange, 200, "OK".getBytes("UTF-8"));
	}
}
