/*
 * Shows three login choices and opens the Login screen with a loginMode extra of 1, 2 or 3 for the
 * IMEI, account and car plate buttons. The background, logo and buttons are styled from App's
 * current theme when the screen is created, and this screen is not finished, so it stays beneath
 * Login.
 */
package com.yw.ocwl.qchl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.yw.utils.App;

/**
 * 登录方式选择页面
 */
public class LoginMode extends BaseActivity implements View.OnClickListener {

    /**
     * This activity, used as the Context when the Login intents are built.
     */
    private LoginMode loginModeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_mode);

        loginModeActivity = this;
        findViewById(R.id.btn_IMEI_login).setOnClickListener(this);
        findViewById(R.id.btn_user_login).setOnClickListener(this);
        findViewById(R.id.btn_car_plate_login).setOnClickListener(this);

        // Runs after setContentView because it looks the views up by ID.
        applyTheme();
    }

    /**
     * 设置系统主题
     */
    private void applyTheme() {
        // 获取主题信息
        findViewById(R.id.rl_parent).setBackgroundResource(App.getInstance().getThemeStyle().getLoginBackground());
        ((ImageView) findViewById(R.id.iv_logo)).setImageResource(App.getInstance().getThemeStyle().getLogo());
        // The account and car plate buttons share the round background and the IMEI button gets
        // the transparent one; all three take the theme's title bar color for their text.
        findViewById(R.id.btn_user_login).setBackgroundResource(App.getInstance().getThemeStyle().getRoundButtonBackground());
        ((Button) findViewById(R.id.btn_user_login)).setTextColor(getResources().getColor(App.getInstance().getThemeStyle().getTitleBarColor()));
        findViewById(R.id.btn_IMEI_login).setBackgroundResource(App.getInstance().getThemeStyle().getTransparentButtonBackground());
        ((Button) findViewById(R.id.btn_IMEI_login)).setTextColor(getResources().getColor(App.getInstance().getThemeStyle().getTitleBarColor()));
        findViewById(R.id.btn_car_plate_login).setBackgroundResource(App.getInstance().getThemeStyle().getRoundButtonBackground());
        ((Button) findViewById(R.id.btn_car_plate_login)).setTextColor(getResources().getColor(App.getInstance().getThemeStyle().getTitleBarColor()));
    }

    /**
     * 按钮监听事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // The cases differ only in the loginMode value; 2 matches the account mode that Loading
        // checks for. Any other view ID does nothing.
        switch (v.getId()) {
            case R.id.btn_IMEI_login:
                intent = new Intent(loginModeActivity, Login.class);
                intent.putExtra("loginMode", 1);
                startActivity(intent);
                break;
            case R.id.btn_user_login:
                intent = new Intent(loginModeActivity, Login.class);
                intent.putExtra("loginMode", 2);
                startActivity(intent);
                break;
            case R.id.btn_car_plate_login:
                intent = new Intent(loginModeActivity, Login.class);
                intent.putExtra("loginMode", 3);
                startActivity(intent);
                break;
        }
    }

}
