/*
 * Shows a device's instruction manual inside a WebView. onCreate resolves the device id, reads the
 * record from DeviceDao and sets up the WebView, then loadInstructions asks a service for the
 * manual's address using the numeric model. onResponse loads that address with the model name and
 * locale appended. Every failure path shows the no-result text and hides the progress bar, which
 * otherwise disappears when a page finishes loading.
 */
package com.yw.ocwl.qchl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备说明书
 *
 */
public class DeviceInstructions extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener
{
	private DeviceInstructions instance;
	private WebView webView;
	private TextView noResultView;
	private DeviceSetting device;
	private DeviceDao deviceDao = new DeviceDao();
	/**
	 * Request ids passed to HttpRequest and matched in onResponse's switch.
	 */
	private final int requestInstructions = 1, requestFaq = 2;
	private int deviceId;
	private String instructionsUrl, faqUrl;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_instructions);
		instance = this;
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		// Without the intent extra, the manual is for the device stored as selected in Settings.
		if (deviceId == -1)
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		findViewById(R.id.btn_left).setOnClickListener(this);
		device = deviceDao.getDevice(deviceId);
		webView = (WebView) findViewById(R.id.web);
		noResultView = (TextView) findViewById(R.id.tv_no_result);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		// Pages are always fetched from the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String webDbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		// Geolocation data goes to an app-private directory named database.
		webSettings.setGeolocationDatabasePath(webDbPath);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading every link in this same WebView and returning true keeps navigation
				// inside the screen, which is what lets the back key walk its history.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon)
			{
				super.onPageStarted(view, url, icon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The progress bar hides after any page load, including pages reached from links.
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		});
		applyTheme();
		loadInstructions();
	}

	private void applyTheme()
	{
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	@Override
	public void onClick(View sender)
	{
		switch (sender.getId())
		{
			case R.id.btn_left:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
	}

	/**
	 * With no stored record for the id, nothing is requested and the no-result text shows at once.
	 */
	private void loadInstructions()
	{
		if (device != null)
		{
			// This constructor takes an explicit service address; the request asks for the manual
			// address of the device's numeric model and replies to onResponse with id
			// requestInstructions.
			HttpRequest req = new HttpRequest(instance, "http://api.example:8085/PayService.asmx", requestInstructions, false, "GetUrlByModel");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Model", device.getModel());
			req.setResponseListener(this);
			req.execute(map);
		} else
		{
			noResultView.setVisibility(View.VISIBLE);
			findViewById(R.id.pb).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(String requestUrl, int id, String response)
	{
		try
		{
			JSONObject j = new JSONObject(response);
			switch (id)
			{
				case requestInstructions:
					if (j.getInt("Code") == 1)
					{
						instructionsUrl = j.getString("InstructionsUrl");
						if (device != null)
						{
							webView.loadUrl(instructionsUrl + "?modelType=" + Uri.encode(device.getModelName()) + "&language=" + Locale.getDefault().toString());
						} else
						{
							noResultView.setVisibility(View.VISIBLE);
							findViewById(R.id.pb).setVisibility(View.GONE);
						}
					} else
					{
						noResultView.setVisibility(View.VISIBLE);
						findViewById(R.id.pb).setVisibility(View.GONE);
					}
					break;
				case requestFaq:
					// In this branch Code 0 counts as success and FAQUrl is loaded as is.
					if (j.getInt("Code") == 0)
					{
						faqUrl = j.getString("FAQUrl");
						webView.loadUrl(faqUrl);
					} else
					{
						noResultView.setVisibility(View.VISIBLE);
						findViewById(R.id.pb).setVisibility(View.GONE);
					}
					break;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			// A reply that is not valid JSON, or lacks a key read above, ends in the same
			// no-result state.
			noResultView.setVisibility(View.VISIBLE);
			findViewById(R.id.pb).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Back first steps through the WebView's history and closes the screen only when no
			// earlier page is left.
			if(webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
