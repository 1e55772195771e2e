/*
 * Shows the street panorama for the coordinates passed in the intent and keeps the panorama view's
 * lifecycle in step with the activity's. The listener acts only on a load error, which shows a
 * toast and finishes the activity.
 */
package com.yw.ocwl.qchl;

import android.os.Bundle;
import android.view.Window;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.yw.utils.App;
import com.yw.views.MessageToast;

/**
 * The street panorama at the device's position (extras "lat", "lng"), from the Baidu panorama engine
 * that App initialises. Where there is no panorama it says so and closes.
 */
public class PanoViewNew extends BaseActivity implements PanoramaViewListener {
	private PanoramaView panoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pano_view);
		App.getInstance().addActivity(this);
		panoramaView = (PanoramaView) findViewById(R.id.panorama);
		panoramaView.setPanoramaViewListener(this);
		// setPanorama takes longitude first and latitude second; a missing extra falls back to 0.
		panoramaView.setPanorama(getIntent().getDoubleExtra("lng", 0), getIntent().getDoubleExtra("lat", 0));
	}

	@Override
	public void onLoadPanoramaBegin() {
	}

	@Override
	public void onLoadPanoramaEnd(String json) {
	}

	@Override
	public void onLoadPanoramaError(String error) {
		// runOnUiThread keeps the toast and finish on the main thread whichever thread the engine
		// calls back on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageToast.makeText(R.string.no_data).show();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		panoramaView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The panorama view is destroyed before the activity's own teardown runs.
		panoramaView.destroy();
		super.onDestroy();
	}
}
