/*
 * Displays and edits the current user's profile, keeping a local database copy, the on-screen
 * views and the server in step. On creation the profile is read from UserDao under the
 * "SelectUserID" setting and shown, and a GetUserInfo request is sent. Its reply, handled in
 * onResponse, overwrites the profile, saves it back and redraws the views. Tapping a text row
 * opens an EditDialog, and the confirmed value goes through updateField, which posts the whole
 * record and on success updates the view, the profile object and the database. Tapping the avatar
 * starts a camera capture or a gallery pick, then a square crop, and the cropped bitmap is
 * hex-encoded and uploaded. Request codes 0, 1 and 2 chain these steps in onActivityResult.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.yw.database.UserDao;
import com.yw.model.UserAlarmSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.HttpRequest.ResponseListener;
import com.yw.utils.ImageLoadCallback;
import com.yw.utils.ImageUtils;
import com.yw.utils.Settings;
import com.yw.views.EditDialog;
import com.yw.views.EditDialog.EditDialogListener;
import com.yw.views.MessageToast;
import com.yw.views.OptionsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseActivity implements View.OnClickListener,
		ResponseListener {
	private UserDao userInfoDao;
	/**
	 * Shared by every handler: refreshViews(true) first loads it from the database, then server
	 * replies and confirmed edits change it in place, and updateField reads the unedited fields
	 * from it.
	 */
	private UserAlarmSetting userProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Restores the camera output name, because the activity can be recreated while the camera
		// app is in front, and onActivityResult with code 0 needs the name to find the picture.
		if (savedInstanceState != null)
			photoFileName = savedInstanceState.getString("photoName");
		App.getInstance().addActivity(this);
		// Must be set before requestUserInfo below, because the HttpRequest objects and the
		// dialogs are built with this field.
		activity = this;
		userInfoDao = new UserDao();
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.rl_contacts).setOnClickListener(this);
		findViewById(R.id.rl_phone_no).setOnClickListener(this);
		findViewById(R.id.rl_email).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
		headView = (ImageView) findViewById(R.id.iv_head);
		headView.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setOnClickListener(this);
		loginNameView = (TextView) findViewById(R.id.tv_login_name);
		contactsView = (TextView) findViewById(R.id.tv_contacts);
		phoneView = (TextView) findViewById(R.id.tv_phone_no);
		emailView = (TextView) findViewById(R.id.tv_email);
		addressView = (TextView) findViewById(R.id.tv_address);
		// The database copy is drawn right away by refreshViews(true), and the server reply
		// replaces it through onResponse, which calls refreshViews(false).
		requestUserInfo();
		refreshViews(true);
		applyTitleTheme();
	}

	/** 适配不同的主题样式 */
	private void applyTitleTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getThemeStyle().getTopBackground());
	}

	/**
	 * With getFromDB true the profile is reloaded from UserDao; with false the in-memory profile,
	 * just filled from the server, is drawn as it is. The login name shown comes from the
	 * "LoginUser" setting, not from the profile.
	 */
	private void refreshViews(boolean getFromDB) {
		if (getFromDB) {
			userProfile = userInfoDao.getUser(Settings.getInstance().getInt(
					"SelectUserID"));
		}
		ImageLoader.getInstance().displayImage(userProfile.getAvatar(),
				headView, new ImageLoadCallback());
		nameView.setText(userProfile.getUserName());
		loginNameView.setText(Settings.getInstance().getString("LoginUser"));
		contactsView.setText(userProfile.getNickname());
		phoneView.setText(userProfile.getPhone());
		emailView.setText(userProfile.getEmail());
		addressView.setText(userProfile.getAddress());
	}

	/**
	 * Tags passed to HttpRequest and handed back as requestTag, so onResponse and the updateField
	 * listener can tell replies apart; as compile-time constants they can serve as switch cases.
	 */
	private final int requestGetInfo = 0;
	private final int requestUpdateHead = 1;
	private final int requestUpdateInfo = 2;
	private final int resultGetInfo = 0;
	private final int resultUpdateHead = 1;
	private final int resultUpdateInfo = 2;
	private ImageView headView;
	private TextView nameView, loginNameView, contactsView, phoneView,
			emailView, addressView;
	private Activity activity;
	/**
	 * Name of the JPEG the camera writes into the external storage root; onSaveInstanceState keeps
	 * it across recreation.
	 */
	private String photoFileName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			final OptionsDialog photoDialog = new OptionsDialog(activity, R.string.head_photo);
			photoDialog.show();
			photoDialog.firstButton.setText(R.string.take_photo);
			photoDialog.secondButton.setText(R.string.choose_photo);
			photoDialog.thirdButton.setText(R.string.cancel);
			photoDialog.firstButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoDialog.cancel();
					// The current time in milliseconds gives each capture a new file name.
					photoFileName = System.currentTimeMillis() + ".jpg";
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(), photoFileName)));
					// Request code 0: onActivityResult saves the file and starts the crop from it.
					startActivityForResult(camera, 0);
				}
			});
			photoDialog.secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoDialog.cancel();
					// Request code 1: the picked image's Uri comes back in data and is sent to
					// startCrop.
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				}
			});
			photoDialog.thirdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoDialog.cancel();
				}
			});
			break;
		case R.id.tv_name:
			EditDialog ed_user = new EditDialog(activity, R.string.user_name, InputType.TYPE_CLASS_TEXT);
			ed_user.setContent(userProfile.getUserName());
			ed_user.setOnETClickListener(new EditDialogListener() {
				@Override
				public void onConfirm(String value) {
					// Empty input is ignored here; input equal to the current value is dropped
					// inside updateField.
					if (!TextUtils.isEmpty(value))
						updateField(R.string.user_name, value,
								userProfile.getUserName());
				}
			});
			ed_user.show();
			// Caps the user name at 20 characters.
			ed_user.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			break;
		case R.id.btn_left:
			finishWithAnimation(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.rl_contacts:
			EditDialog ed = new EditDialog(activity, R.string.Contacts, InputType.TYPE_CLASS_TEXT);
			ed.setContent(userProfile.getNickname());
			ed.setOnETClickListener(new EditDialogListener() {
				@Override
				public void onConfirm(String value) {
					if (!TextUtils.isEmpty(value))
						updateField(R.string.Contacts, value,
								userProfile.getNickname());
				}
			});
			ed.show();
			break;
		case R.id.rl_phone_no:
			EditDialog edi = new EditDialog(activity, R.string.PhoneNumber, InputType.TYPE_CLASS_PHONE);
			edi.setContent(userProfile.getPhone());
			edi.setOnETClickListener(new EditDialogListener() {
				@Override
				public void onConfirm(String value) {
					if (!TextUtils.isEmpty(value))
						updateField(R.string.PhoneNumber, value,
								userProfile.getPhone());
				}
			});
			edi.show();
			break;
		case R.id.rl_email:
			EditDialog ediE = new EditDialog(activity, R.string.email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			ediE.setContent(userProfile.getEmail());
			ediE.setOnETClickListener(new EditDialogListener() {
				@Override
				public void onConfirm(String value) {
					if (!TextUtils.isEmpty(value))
						updateField(R.string.email, value,
								userProfile.getEmail());
				}
			});
			ediE.show();
			break;
		case R.id.rl_address:
			EditDialog ediA = new EditDialog(activity, R.string.address, InputType.TYPE_CLASS_TEXT);
			ediA.setContent(userProfile.getAddress());
			ediA.setOnETClickListener(new EditDialogListener() {
				@Override
				public void onConfirm(String value) {
					if (!TextUtils.isEmpty(value))
						updateField(R.string.address, value,
								userProfile.getAddress());
				}
			});
			ediA.show();
			break;
		}
	}

	/**
	 * Sends the stored login name, password and login mode; the reply comes back to this
	 * activity's onResponse with requestGetInfo.
	 */
	private void requestUserInfo() {
		HttpRequest request = new HttpRequest(activity, requestGetInfo, false,
				"GetUserInfo");
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("loginName", Settings.getInstance().getString("LoginName"));
		values.put("password", Settings.getInstance().getString("LoginPwd"));
		values.put("loginType", Settings.getInstance().getInt("LoginMode"));
		request.setResponseListener(this);
		request.execute(values);
	}

	/**
	 * Hex text of the cropped PNG. handleCropResult sets it just before uploadHeadPhoto, and it is
	 * cleared once the server accepts the photo.
	 */
	private String photoHex;

	private void uploadHeadPhoto() {
		HttpRequest request = new HttpRequest(activity, requestUpdateHead,
				true, "UpdateUserHeadPhoto");
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("loginName", Settings.getInstance().getString("LoginName"));
		values.put("password", Settings.getInstance().getString("LoginPwd"));
		values.put("photo", photoHex);
		request.setResponseListener(this);
		request.execute(values);
	}

	/**
	 * Returns without a request when the value is unchanged. fieldId is one of the five string
	 * resource ids used by the dialogs and selects which field takes newValue.
	 */
	private void updateField(int fieldId, String newValue, String oldValue) {
		if (newValue.equals(oldValue))
			return;
		HttpRequest request = new HttpRequest(activity, requestUpdateInfo,
				true, "UpdateUserInfo");
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("loginName", Settings.getInstance().getString("LoginName"));
		values.put("password", Settings.getInstance().getString("LoginPwd"));
		values.put("loginType", Settings.getInstance().getInt("LoginMode"));
		// Every field is sent each time: the edited one gets newValue and the others are copied
		// from userProfile. For example, changing the phone from 111 to 222 posts cellPhone=222
		// together with the current name, contact, email and address.
		if (fieldId == R.string.user_name)
			values.put("userName", newValue);
		else
			values.put("userName", userProfile.getUserName());
		if (fieldId == R.string.Contacts)
			values.put("contact", newValue);
		else
			values.put("contact", userProfile.getNickname());
		if (fieldId == R.string.PhoneNumber)
			values.put("cellPhone", newValue);
		else
			values.put("cellPhone", userProfile.getPhone());
		if (fieldId == R.string.email)
			values.put("primaryEmail", newValue);
		else
			values.put("primaryEmail", userProfile.getEmail());
		if (fieldId == R.string.address)
			values.put("address1", newValue);
		else
			values.put("address1", userProfile.getAddress());
		// This request uses its own listener instead of the activity, so its reply never reaches
		// the activity's onResponse; the listener's switch acts only on requestUpdateInfo.
		request.setResponseListener(new ResponseListener() {
			@Override
			public void onResponse(String taskTag, int requestTag,
					String result) {
				try {
					JSONObject json = new JSONObject(result);
					switch (requestTag) {
					case requestUpdateInfo:
						if (json.getInt("Code") == 1) {
							// These are database column names, which differ from the request keys:
							// contact is stored as FirstName and address1 as Address. Only the
							// edited column is put, so updateUserValues changes just that column
							// for userProfile's user id. This map is separate from the request map
							// above.
							ContentValues values = new ContentValues();
							if (fieldId == R.string.user_name) {
								values.put("UserName", newValue);
								userProfile.setUserName(newValue);
								nameView.setText(userProfile.getUserName());
							}
							if (fieldId == R.string.Contacts) {
								values.put("FirstName", newValue);
								userProfile.setNickname(newValue);
								contactsView.setText(userProfile.getNickname());
							}
							if (fieldId == R.string.PhoneNumber) {
								values.put("CellPhone", newValue);
								userProfile.setPhone(newValue);
								phoneView.setText(userProfile.getPhone());
							}
							if (fieldId == R.string.email) {
								values.put("PrimaryEmail", newValue);
								userProfile.setEmail(newValue);
								emailView.setText(userProfile.getEmail());
							}
							if (fieldId == R.string.address) {
								values.put("Address", newValue);
								userProfile.setAddress(newValue);
								addressView.setText(userProfile.getAddress());
							}
							new UserDao().updateUserValues(
									userProfile.getUserId(), values);
						} else {
							// Any Code other than 1 leaves the profile, the views and the database
							// untouched.
							MessageToast.makeText(R.string.alter_fail).show();
						}
						break;
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks "Code", is only logged, and no
					// message is shown.
					e.printStackTrace();
				}
			}
		});
		request.execute(values);
	}

	@Override
	public void onResponse(String taskTag, int requestTag, String result) {
		try {
			JSONObject json = new JSONObject(result);
			switch (requestTag) {
			case requestGetInfo:
				// A Code of 1 means the reply carries the full record, including the alarm flags,
				// and every field of userProfile is replaced from it.
				if (json.getInt("Code") == 1) {
					userProfile.setUserId(json.getInt("UserID"));
					userProfile.setUserName(json.getString("UserName"));
					userProfile.setLoginName(json.getString("LoginName"));
					userProfile.setAvatar(json.getString("HeadImg"));
					userProfile.setNickname(json.getString("FirstName"));
					userProfile.setPhone(json.getString("CellPhone"));
					userProfile.setEmail(json.getString("PrimaryEmail"));
					userProfile.setAddress(json.getString("Address1"));
					userProfile.setSosAlarm(json.getString("IsSOS"));
					userProfile.setVibrateAlarm(json.getString("IsVibrate"));
					userProfile.setOfflineAlarm(json.getString("IsOffLine"));
					userProfile.setLowPowerAlarm(json.getString("IsLowbat"));
					userProfile.setPowerOffAlarm(json.getString("IsPowerOff"));
					userProfile.setEntryFenceAlarm(json.getString("IsEnter"));
					userProfile.setExitFenceAlarm(json.getString("IsExit"));
					userProfile.setExpireAlarm(json.getString("IsExpired"));
					userProfile.setNotificationOn(json.getString("IsOpen"));
					userProfile.setSoundAlarm(json.getString("IsSound"));
					userProfile.setShakeAlarm(json.getString("IsShake"));
					// The flags arrive as strings, and only the exact value "1" turns the matching
					// notification setting on; anything else, including "0", turns it off.
					Settings.getInstance().putBoolean("IsNoti",
							userProfile.getNotificationOn().equals("1"));
					Settings.getInstance().putBoolean("IsNotiSound",
							userProfile.getSoundAlarm().equals("1"));
					Settings.getInstance().putBoolean("IsNotiVibrate",
							userProfile.getShakeAlarm().equals("1"));
					// Saved under SelectUserID, the same key refreshViews(true) reads from, then
					// redrawn from memory so the database is not read again.
					userInfoDao.updateUser(Settings.getInstance().getInt(
							"SelectUserID"), userProfile);
					refreshViews(false);
				} else {
					MessageToast.makeText(R.string.get_user_info_fail).show();
				}
				break;
			case requestUpdateHead:
				if (json.getInt("Code") == 1) {
					// Evicts the old avatar URL from the memory and disc caches before the URL is
					// replaced; the head view already shows the cropped bitmap set in
					// handleCropResult.
					MemoryCacheUtil.removeFromCache(userProfile.getAvatar(),
							ImageLoader.getInstance().getMemoryCache());
					DiscCacheUtil.removeFromCache(userProfile.getAvatar(),
							ImageLoader.getInstance().getDiscCache());
					userProfile.setAvatar(json.getString("PhotoUrl"));
					photoHex = "";
				} else {
					MessageToast.makeText(R.string.alter_fail).show();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks a crop activity for a 1:1 selection scaled to 128 by 128 pixels, returned as a bitmap
	 * in the result extras because of "return-data". The result arrives in onActivityResult under
	 * request code 2.
	 */
	public void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * When the extras are missing nothing happens. Otherwise the bitmap is shown at once, then
	 * encoded and uploaded.
	 */
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			headView.setImageBitmap(photo);
			photoHex = bytesToHex(bitmapToBytes(photo));
			uploadHeadPhoto();
		}
	}

	public byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 50 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		return baos.toByteArray();
	}

	/**
	 * Each byte becomes two lowercase hex digits, so the text is twice as long as the input.
	 * Masking with 0xFF maps negative bytes to 0..255: byte -1 gives 255, written "ff", and byte
	 * 10 gives "a", padded to "0a". Null or empty input returns null, not an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder("");
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is handled without reading data, since the picture goes to the file
		// named in EXTRA_OUTPUT. The existence test below decides whether cropping starts.
		if (requestCode == 0) {
			ImageUtils.saveImage(photoFileName);
			File tempAvatar = new File(Environment
					.getExternalStorageDirectory()
					+ "/" + photoFileName);
			if (tempAvatar.exists()) {
				startCrop(Uri.fromFile(tempAvatar));
			}
		}
		// Gallery and crop results carry their payload in data, so both need it non-null; a null
		// data for code 1 or 2 ends the flow with no message.
		if (data != null) {
			if (requestCode == 1)
				startCrop(data.getData());
			else if (requestCode == 2)
				handleCropResult(data);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pending camera file name, which onCreate reads back.
		outState.putString("photoName", photoFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back uses the same slide-out animation as the title's left button. Returning
		// true consumes the key, so the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
