/*
 * Opens the stored FKUrl in an embedded WebView and keeps navigation inside it. Links load in the
 * same view, the progress bar hides when a page finishes, and the back key steps through the page
 * history before it closes the screen. If no address is stored, only the no-result text is shown.
 */
package com.yw.ocwl.qchl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yw.utils.App;
import com.yw.utils.Settings;

/**
 * 风控管理: the risk-management page whose address the account login stores as FKUrl
 */
public class RiskManagement extends BaseActivity implements View.OnClickListener
{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.risk_management);

		findViewById(R.id.btn_left).setOnClickListener(this);
		// The generic findViewById needs no cast here.
		webView = findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are switched on for the loaded page to work; zoom and the
		// wide viewport let it scale on small screens.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// Every load goes to the network, so the page is never served from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus();

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true after loading the link here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The progress bar is hidden after any page finishes, including later ones reached
				// by links.
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		});

		applyTheme();

		String url = Settings.getInstance().getString("FKUrl");
		// With no stored address nothing is loaded; the no-result text replaces the spinner.
		if (TextUtils.isEmpty(url))
		{
			findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
			findViewById(R.id.pb).setVisibility(View.GONE);
		}
		else
		{
			webView.loadUrl(url);
		}
	}

	private void applyTheme()
	{
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_left)
		{
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Back first walks the WebView history; it closes the screen only when no earlier page
			// is left.
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
