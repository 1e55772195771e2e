/*
 * A menu screen whose buttons open the alarm settings and the app instructions, each with a
 * left-push transition. The back button and the hardware back key both close it with the same
 * animation.
 */
package com.yw.ocwl.qchl;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.yw.utils.App;

/** The app's settings, opened from the main screens: the alarm settings and the app's instructions. */
public class Setting extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		App.getInstance().addActivity(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.tv_alarm_setting).setOnClickListener(this);
		findViewById(R.id.tv_app_instructions).setOnClickListener(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Closing uses the same left-push animations that opening the sub-screens uses.
			finishWithAnimation(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_alarm_setting:
			startActivity(new Intent(this, AlarmSetting.class));
			// The transition override comes right after startActivity, so it applies to that
			// start.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_app_instructions:
			startActivity(new Intent(this, AppInstructions.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the activity closes only through this animated path.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
