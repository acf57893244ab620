// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: an HTTP client doing real
// requests with HttpURLConnection. onStart runs on the caller's thread, the request on a background
// thread named "HttpUtils", and onSuccess/onFailure on the main Looper. Each instance keeps its own
// cookies.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {
	private final int timeout;
	private final CookieManager cookies = new CookieManager();

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing and starts a new thread for each request, whereas xUtils 2 returns an
	 * HttpHandler that can cancel the request and runs requests on a thread pool; onLoading is
	 * never called here, though xUtils 2 reports progress through it.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils").start();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			URI uri = new URI(url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			synchronized (cookies) {
				for (Map.Entry<String, List<String>> h : cookies.get(uri,
						new HashMap<String, List<String>>()).entrySet()) {
					for (String value : h.getValue()) {
						conn.addRequestProperty(h.getKey(), value);
					}
				}
			}
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] body = params == null ? new byte[0] : params.getBody();
				conn.setDoOutput(true);
				if (params != null) {
					conn.setRequestProperty("Content-Type", params.getContentType());
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			synchronized (cookies) {
				cookies.put(uri, conn.getHeaderFields());
			}
			if (code < 200 || code >= 300) {
				throw new HttpException(code, conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(0, e.toString(), e);
		}
	}
}
