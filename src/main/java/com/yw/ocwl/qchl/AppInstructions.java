/*
 * Screen that shows a help page in a WebView with JavaScript, DOM storage, zoom and geolocation
 * enabled and caching off. Every link opens inside the same WebView, and a progress bar is hidden
 * once a page finishes loading. The back key walks the WebView history before closing the screen
 * with a slide animation, while the title's left button closes it at once.
 */
package com.yw.ocwl.qchl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yw.utils.App;

public class AppInstructions extends BaseActivity implements View.OnClickListener
{
	private AppInstructions activity;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_instructions);
		activity = this;

		findViewById(R.id.btn_left).setOnClickListener(this);
		webView = findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		// With LOAD_NO_CACHE the page is fetched from the network on every load instead of from
		// the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Geolocation data goes into the app-private "database" directory, which getDir creates if
		// it is absent.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webView.requestFocus();

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the URL in the same view and returning true keeps every link inside this
				// screen rather than handing it to another app.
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
				// Runs after every finished page, including later link loads. Nothing here makes
				// the bar visible again, so it shows only until the first page completes.
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		});

		// Applied before loadUrl so the title bar is styled while the page is still loading.
		applyTheme();

		webView.loadUrl("http://www.instructions.example/acsh2.html");
	}
	
	//应用主题
	private void applyTheme()
	{
		//顶部标题栏
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				// Closes immediately even if the WebView has history, unlike the back key below.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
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
			// Steps back one page while history remains. Only an empty history closes the screen,
			// and returning true in both cases stops the default back handling.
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
