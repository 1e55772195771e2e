/*
 * Checks the old, new and confirm fields locally, then sends UpdateUserPassword with the stored
 * login name and mode and the old password. onResponse handles the reply. On success it stores the
 * new password in Settings, in the remembered slot for this login mode, and in the login table,
 * then closes the screen. newPwd carries the value from the click to the reply.
 */
package com.yw.ocwl.qchl;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.database.LoginDao;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: changes the password of the signed-in login (a device by IMEI or plate, or an
 * account) with the web method UpdateUserPassword, then the stored and remembered password
 */
public class ChangePwd extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener
{
	/**
	 * Indexed by LoginMode minus one: mode 1 uses the IMEI keys, mode 2 the User keys and mode 3
	 * the CarPlate keys.
	 */
	private static final String[] REMEMBERED = { "IMEI", "User", "CarPlate" };

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	/**
	 * Kept from the click, so onResponse saves the value that was sent even if the field is edited
	 * in the meantime.
	 */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pwd);
		App.getInstance().addActivity(this);

		oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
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
		else if (v.getId() == R.id.btn_right)
		{
			String oldPwd = oldPwdEdit.getText().toString().trim();
			newPwd = newPwdEdit.getText().toString().trim();
			// Both fields are trimmed first, so a field holding only spaces counts as empty.
			if (oldPwd.length() == 0 || newPwd.length() == 0)
			{
				Toast.makeText(this, R.string.no_null, Toast.LENGTH_LONG).show();
			}
			else if (!oldPwd.equals(Settings.getInstance().getString("LoginPwd")))
			{
				// The old password is checked against the one saved at sign-in before any request
				// is sent.
				Toast.makeText(this, R.string.old_password_error, Toast.LENGTH_LONG).show();
			}
			else if (!newPwd.equals(confirmPwdEdit.getText().toString().trim()))
			{
				Toast.makeText(this, R.string.password_differ, Toast.LENGTH_LONG).show();
			}
			else
			{
				// onResponse never looks at the request type, because this is the only request the
				// screen sends.
				HttpRequest request = new HttpRequest(this, 0, true, "UpdateUserPassword");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("loginName", Settings.getInstance().getString("LoginName"));
				params.put("password", oldPwd);
				params.put("loginType", Settings.getInstance().getInt("LoginMode"));
				params.put("newPassword", newPwd);
				request.setResponseListener(this);
				request.execute(params);
			}
		}
	}

	@Override
	public void onResponse(String method, int requestType, String result)
	{
		try
		{
			// Code 1 means the password was changed and 4 means the old password was wrong.
			// Anything else is shown as a failure.
			int code = new JSONObject(result).getInt("Code");
			if (code == 1)
			{
				Settings settings = Settings.getInstance();
				int mode = settings.getInt("LoginMode");
				String loginName = settings.getString("LoginName");
				settings.putString("LoginPwd", newPwd);
				// Example: mode 2 checks UserRemPwd and that LoginUser equals the login name, then
				// rewrites LoginUserPwd. A remembered password that belongs to another login is
				// left alone. Modes outside 1 to 3 skip this step.
				if (mode >= 1 && mode <= 3 && settings.getBoolean(REMEMBERED[mode - 1] + "RemPwd")
						&& loginName.equals(settings.getString("Login" + REMEMBERED[mode - 1])))
				{
					settings.putString("Login" + REMEMBERED[mode - 1] + "Pwd", newPwd);
				}
				ContentValues values = new ContentValues();
				values.put("pwd", newPwd);
				// Updates the stored login row for this mode and name, so the saved logins carry
				// the new password too.
				new LoginDao().updateLogin(mode, loginName, values);
				Toast.makeText(this, R.string.alter_success, Toast.LENGTH_LONG).show();
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			}
			else if (code == 4)
			{
				Toast.makeText(this, R.string.old_password_error, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, R.string.alter_fail, Toast.LENGTH_LONG).show();
			}
		}
		catch (JSONException e)
		{
			// a network failure: HttpRequest has told the user
			e.printStackTrace();
		}
	}
}
