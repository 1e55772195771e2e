/*
 * Lists the SMS commands recorded for one device, in the order SendDao returns them. Each entry
 * uses the platform's two-line row: the command key and content, then the send time. The device
 * comes from the DeviceID extra, or else from the selected device in Settings.
 */
package com.yw.ocwl.qchl;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.database.SendDao;
import com.yw.model.ItemRecord;
import com.yw.utils.App;
import com.yw.utils.Settings;

import java.util.List;

/**
 * 指令发送记录: the commands sent to one device by SMS, as the command screen keeps them in the
 * Sends table
 */
public class CommandRecord extends BaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command_record);
		App.getInstance().addActivity(this);

		// -1 marks a missing extra, so a device id that really is -1 would also fall back to
		// SelectDeviceID.
		int deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1)
		{
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		}
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());

		final List<ItemRecord> sends = new SendDao(this).getSends(deviceId);
		// The list is built only here, so the empty notice and the rows stay as they are while the
		// screen is open.
		if (sends.isEmpty())
		{
			findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
		}
		((ListView) findViewById(R.id.lv)).setAdapter(new ArrayAdapter<ItemRecord>(this,
				android.R.layout.simple_list_item_2, android.R.id.text1, sends)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The superclass inflates or reuses the row and puts the item's toString into
				// text1. Both lines are then overwritten from the record.
				View view = super.getView(position, convertView, parent);
				ItemRecord send = sends.get(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(send.commandKey + "  " + send.content);
				((TextView) view.findViewById(android.R.id.text2)).setText(send.sendTime);
				return view;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_left)
		{
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
