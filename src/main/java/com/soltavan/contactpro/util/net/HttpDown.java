package com.soltavan.contactpro.util.net;

import android.content.Context;

import com.soltavan.contactpro.util.JbLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * Asynchronous HTTP request: each binaryRequest runs on its own thread and hands the response to
 * the observer there.
 */
public class HttpDown {
	private static final String LOG_TAG = "HttpDown";
	private INetEngineObserver mObserver;
	private Context mContext;

	public HttpDown(INetEngineObserver aObserver) {
		mObserver = aObserver;
	}

	public void setContext(Context aContext) {
		mContext = aContext;
	}

	/**
	 * Fetches aUrl: a GET, or a POST of aPostData when that is not null. The observer gets the
	 * status code and the body, which it must read before returning; the connection is closed
	 * afterwards.
	 */
	public void binaryRequest(final String aUrl, final byte[] aPostData) {
		new Thread(LOG_TAG) {
			@Override
			public void run() {
				request(aUrl, aPostData);
			}
		}.start();
	}

	private void request(String aUrl, byte[] aPostData) {
		CloseableHttpClient client = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			HttpRequestBase request;
			if (aPostData == null) {
				request = new HttpGet(aUrl);
			} else {
				HttpPost post = new HttpPost(aUrl);
				post.setEntity(new ByteArrayEntity(aPostData));
				request = post;
			}
			response = client.execute(request);
			notifyObserver(response);
		} catch (IOException e) {
			JbLog.w(LOG_TAG, "request failed: " + e);
			if (response == null) {
				mObserver.binaryPostResponse(-1, null, e.toString());
			}
		} catch (IllegalArgumentException e) {
			// a malformed address
			JbLog.w(LOG_TAG, "bad url: " + aUrl);
			mObserver.binaryPostResponse(-1, null, e.toString());
		} finally {
			try {
				if (response != null) {
					response.close();
				}
				client.close();
			} catch (IOException e) {
				JbLog.w(LOG_TAG, "close failed: " + e);
			}
		}
	}

	private void notifyObserver(HttpResponse aResponse) {
		int status = aResponse.getStatusLine().getStatusCode();
		mObserver.binaryPostResponse(status, aResponse.getEntity(), aResponse.getStatusLine().toString());
	}
}
