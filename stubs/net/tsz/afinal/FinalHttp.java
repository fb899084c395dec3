// Stand-in for the afinal HTTP library (not served by any registry): the members this app calls.
// Real HTTP through Apache HttpClient 4.5 on a small worker pool; the AjaxCallBack methods run on the
// main Looper: onStart first, then onSuccess (2xx; body decoded with the configured charset, or the
// written File for download) or onFailure(error, HTTP status or 0 when no answer came, message).
// Plain http only: android-all carries old copies of org.apache.http.conn.ssl classes that break
// HttpClient's TLS socket factory, so the client is built without it (an https URL fails with 0).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Every request posts onStart to the main Looper before its work is queued on the three shared
 * daemon threads, so onStart always runs before that request's other callbacks. Each task builds
 * its own client with a single connection, puts GET params in the query string and other methods'
 * params in the body, and then posts onSuccess or onFailure. For a download, it also posts
 * onLoading after every chunk it reads.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FinalHttp {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private String charset = "UTF-8";
	private int retryCount = 3;

	public void configCharset(String charset) {
		this.charset = charset;
	}

	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		send("GET", url, null, null, null, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send("GET", url, null, params, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send("POST", url, null, params, null, null, callBack);
	}

	public void post(String url, Header[] headers, AjaxParams params, String contentType, AjaxCallBack<String> callBack) {
		send("POST", url, headers, params, contentType, null, callBack);
	}

	public void delete(String url, AjaxCallBack<String> callBack) {
		send("DELETE", url, null, null, null, null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send("GET", url, null, null, null, target, callBack);
	}

	private void send(final String method, final String url, final Header[] headers, final AjaxParams params,
			final String contentType, final String target, final AjaxCallBack cb) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					RequestBuilder b = RequestBuilder.create(method).setUri(url);
					if (params != null && "GET".equals(method)) {
						String q = params.getParamString(charset);
						b.setUri(q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q);
					} else if (params != null) {
						b.setEntity(params.getEntity(charset));
					}
					if (headers != null) {
						for (Header h : headers) {
							b.addHeader(h);
						}
					}
					if (contentType != null) {
						b.setHeader("Content-Type", contentType);
					}
					try (CloseableHttpClient client = HttpClients.custom()
							.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
									.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
							.setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false)).build();
							CloseableHttpResponse resp = client.execute(b.build())) {
						final StatusLine status = resp.getStatusLine();
						final int code = status.getStatusCode();
						if (code / 100 != 2) {
							main.post(new Runnable() {
								@Override
								public void run() {
									cb.onFailure(new HttpResponseException(code, status.toString()), code, status.toString());
								}
							});
							return;
						}
						HttpEntity e = resp.getEntity();
						final Object result = target != null ? save(e, new File(target), main, cb)
								: e == null ? "" : new String(EntityUtils.toByteArray(e), charset);
						main.post(new Runnable() {
							@Override
							public void run() {
								cb.onSuccess(result);
							}
						});
					}
				} catch (final Throwable ex) {
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onFailure(ex, 0, ex.toString());
						}
					});
				}
			}
		});
	}

	private static File save(HttpEntity e, File file, Handler main, final AjaxCallBack cb) throws Exception {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		final long total = e.getContentLength();
		long current = 0;
		try (InputStream in = e.getContent(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				current += n;
				final long now = current;
				main.post(new Runnable() {
					@Override
					public void run() {
						cb.onLoading(total, now);
					}
				});
			}
		}
		return file;
	}
}
