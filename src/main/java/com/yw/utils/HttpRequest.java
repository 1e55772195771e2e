/*
 * Runs one web-method call per instance. execute shows an optional wait dialog and does the POST
 * on a new thread through call. It then posts the result to deliver on the main thread, which
 * closes the dialog, turns a failure into the error string and calls the listener. All main-thread
 * work goes through one Handler on the main looper, so execute may be called from any thread.
 */
package com.yw.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yw.ocwl.qchl.R;
import com.yw.views.MessageToast;
import com.yw.views.WaitDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls one web method of the platform's .asmx service: the parameters are POSTed form-encoded to
 * url/method on a background thread, and the method's result string goes to the listener on the
 * main thread together with the request type given here. Without a url the stored "ServerPath" is
 * used. A failed call shows the network-error toast and hands on "waring_internet_error".
 */
public class HttpRequest {

	public interface ResponseListener {
		/**
		 * method and requestType are echoed back so one listener can tell several requests apart.
		 */
		void onResponse(String method, int requestType, String result);
	}

	/**
	 * Listeners receive this text instead of a reply after any failure, and must tell it apart
	 * from real data.
	 */
	private static final String NETWORK_ERROR = "waring_internet_error";

	// The .asmx reply of a string method: <?xml ...?><string xmlns="...">text</string>
	private static final Pattern XML_STRING = Pattern.compile(
			"\\s*(<\\?xml[^>]*\\?>\\s*)?<string[^>]*?(/>|>(.*)</string>)\\s*", Pattern.DOTALL);

	private Context context;
	private String url;
	private int requestType;
	private boolean showProgress;
	private String progressMessage;
	private String method;
	private ResponseListener listener;
	private WaitDialog waitDialog;
	/**
	 * Bound to the main looper, so posted work always runs on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpRequest(Context context, int requestType, boolean showProgress, String method) {
		this(context, null, requestType, showProgress, null, method);
	}

	public HttpRequest(Context context, String url, int requestType, boolean showProgress, String method) {
		this(context, url, requestType, showProgress, null, method);
	}

	public HttpRequest(Context context, int requestType, String progressMessage, String method) {
		this(context, null, requestType, true, progressMessage, method);
	}

	/**
	 * Every public constructor ends here; a null url defers the choice of server to call time.
	 */
	private HttpRequest(Context context, String url, int requestType, boolean showProgress,
			String progressMessage, String method) {
		this.context = context;
		this.url = url;
		this.requestType = requestType;
		this.showProgress = showProgress;
		this.progressMessage = progressMessage;
		this.method = method;
	}

	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void execute(final HashMap<String, Object> params) {
		if (showProgress) {
			// The dialog is posted before the worker starts, and the worker posts its result later
			// to the same queue, so the dialog is shown before deliver runs.
			mainHandler.post(new Runnable() {
				public void run() {
					showWaitDialog();
				}
			});
		}
		new Thread(new Runnable() {
			public void run() {
				final String result = call(params);
				mainHandler.post(new Runnable() {
					public void run() {
						deliver(result);
					}
				});
			}
		}).start();
	}

	/** Runs on the background thread; null when the call failed. */
	private String call(HashMap<String, Object> params) {
		// The stored server path is read on every call, so a change takes effect on the next
		// request.
		String base = url != null ? url : Settings.getInstance().getString("ServerPath");
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				// HashMap order is arbitrary; form fields are matched by name, so order does not
				// matter.
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
					// A null value is sent as an empty field, "key=".
					if (param.getValue() != null) {
						body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					}
				}
			}
			conn = (HttpURLConnection) new URL(base + "/" + method).openConnection();
			// Connecting may take 15 seconds and reading 30, after which an IOException returns
			// null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is treated as a failure, without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return unwrap(reply.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The text of an XML string wrapper, else the body as it is. */
	private static String unwrap(String body) {
		Matcher matcher = XML_STRING.matcher(body);
		if (!matcher.matches()) {
			return body;
		}
		String text = matcher.group(3) == null ? "" : matcher.group(3);
		// &amp; is replaced last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#xD;", "\r").replace("&amp;", "&");
	}

	private void showWaitDialog() {
		// No dialog is shown for a non-Activity context or for a finishing activity.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		try {
			waitDialog = WaitDialog.create(context);
			if (progressMessage != null) {
				waitDialog.setMessageText(progressMessage);
			}
			waitDialog.setCancelable(false);
			waitDialog.show();
		} catch (RuntimeException e) {
			// The activity window is gone; go on without the dialog
			waitDialog = null;
		}
	}

	private void deliver(String result) {
		// Dismissal may fail if the window is already gone; the field is cleared anyway.
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			waitDialog = null;
		}
		// null from call means any failure: a network error, a bad status or an IOException.
		if (result == null) {
			MessageToast.makeText(R.string.waring_internet_error).show();
			result = NETWORK_ERROR;
		}
		// The listener is read at delivery time, and without one the result is dropped.
		if (listener != null) {
			listener.onResponse(method, requestType, result);
		}
	}
}
