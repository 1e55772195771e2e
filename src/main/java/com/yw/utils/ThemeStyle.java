/*
 * Resolves colour and drawable resource ids for one of five numbered styles, 0 to 4, and every
 * getter returns 0 for any other number. Style 0 has its own set. Styles 1 to 4 share the white
 * background, logo_a and the white round button, and differ only in title bar colour and in the
 * loading, top and login backgrounds. The transparent button is the same for all five.
 */
package com.yw.utils;

import com.yw.ocwl.qchl.R;

public class ThemeStyle {

	public ThemeStyle(int style) {
		this.style = style;
	}

	/**
	 * Fixed at construction with no setter, so changing the theme means passing a new ThemeStyle
	 * to App.setThemeStyle.
	 */
	int style;

	public int getBackgroundColor() {
		switch (style) {
			case 0:
				return R.color.blue_light;
			case 1:
			case 2:
			case 3:
			case 4:
				return R.color.white;
		}
		return 0;
	}

	public int getTitleBarColor() {
		switch (style) {
			case 0:
				return R.color.white;
			case 1:
				return R.color.style_a_blue_dark;
			case 2:
				return R.color.style_b_navy;
			case 3:
				return R.color.style_c_green;
			case 4:
				return R.color.style_d_blue_light;
		}
		return 0;
	}

	public int getLoadingBackground() {
		switch (style) {
			case 0:
				return R.drawable.bg_loading;
			case 1:
				return R.drawable.bg_loading_a;
			case 2:
				return R.drawable.bg_loading_b;
			case 3:
				return R.drawable.bg_loading_c;
			case 4:
				return R.drawable.bg_loading_d;
		}
		return 0;
	}

	public int getTopBackground() {
		switch (style) {
			case 0:
				return R.drawable.bg_top;
			case 1:
				return R.drawable.bg_top_a;
			case 2:
				return R.drawable.bg_top_b;
			case 3:
				return R.drawable.bg_top_c;
			case 4:
				return R.drawable.bg_top_d;
		}
		return 0;
	}

	public int getLoginBackground() {
		switch (style) {
			case 0:
				return R.drawable.bg_login;
			case 1:
				return R.drawable.bg_login_a;
			case 2:
				return R.drawable.bg_login_b;
			case 3:
				return R.drawable.bg_login_c;
			case 4:
				return R.drawable.bg_login_d;
		}
		return 0;
	}

	public int getLogo() {
		switch (style) {
			case 0:
				return R.drawable.logo;
			case 1:
			case 2:
			case 3:
			case 4:
				return R.drawable.logo_a;
		}
		return 0;
	}

	public int getRoundButtonBackground() {
		switch (style) {
			case 0:
				return R.drawable.bg_btn_blue_r;
			case 1:
			case 2:
			case 3:
			case 4:
				return R.drawable.bg_btn_white_r;
		}
		return 0;
	}

	public int getTransparentButtonBackground() {
		switch (style) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return R.drawable.bg_btn_white_t_r;
		}
		return 0;
	}
}
