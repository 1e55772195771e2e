package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.database.SendDao;
import com.yw.model.DeviceSetting;
import com.yw.model.ItemRecord;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandN extends Activity implements HttpRequest.ResponseListener {
	private static String SEND_ACTION = "lab.sodino.sms.send";  
	private static String DELIVERY_ACTION = "lab.sodino.sms.delivery";
	private Activity activity;
	private SendDao sendRecordStore;
	private HashMap<String,String> commandTypes;
	private List<String> commandKeys;
	private HashMap<String, String> commandLabels;
	private DeviceSetting device;
	private int selectedIndex;
	private ProgressDialog progressDialog;
	private int commandId;//下发指令成功后获取的id，用来获取指令回复消息；
	private String phoneNumber;
	int sendMode;	//发送模式：1 网络模式，其它为短信模式
	int selectedOption;
	int selectedValue;
	private Timer timeoutTimer;//请求回复的定时器；
	private int maxRetry;//请求回复的次数，最多3次；
	private int deviceId;
	private Map<String,Integer> iconMap;
	String commandType;
	String commandValue;
	String replyText;
	String content;
	private int sleepTime;//休眠时间
	private int locationInterval;
	private String center;//中心号码
	private String keyword;
	private String vibrate;//震动
	private int pageIndex;
	private int bsjWorkMode;
	private String backInterval;
	private String bsjSleep;
	private String bsjSf = "";
	private String bsjSpeed;
	private String bsjDxh;
	private String lastError;//808的SF
	private int sendState;
	private String centerNumber;
	private String bmd;
	SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
	/**
	 * Left-pads s with '0' up to len bytes, e.g. ("42", 5) gives "00042". s must not be longer
	 * than len bytes in the default charset, or arraycopy gets a negative start and throws.
	 */
	public static String padWithZeros(String s, int len){
		byte[] data = new byte[len];
		byte[] bytes = s.getBytes();
		Arrays.fill(data, (byte)'0');
		System.arraycopy(bytes, 0, data, len-bytes.length, bytes.length);
		return new String(data);
	} 
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void sendCommand(String type, String parameter){

		// sendMode 1 sends through the web API. Any other value sends an SMS to the device's own
		// number.
		if(sendMode == 1){
	    	String url = "http://server.example:8080/openapiv3.asmx";       
	        HttpRequest request = new HttpRequest(this, url, 1, true, true, "SendCommandByAPP");
	    	HashMap<String, Object> params = new HashMap<String, Object> ();
	    	params.put("SN", device);
	    	params.put("DeviceID", deviceId);
	    	params.put("CommandType", type);
	    	params.put("Model", device.getModel());
	    	params.put("Paramter", parameter);
	    	
	    	request.setResponseListener(this);
	    	request.execute(params);
		}else{
			String addr = device.getPhoneNumber();
	    	// In SMS mode this field holds the sent text, which is later stored as the record
	    	// content once sending succeeds.
	    	phoneNumber = parameter;
			//获取系統短信管理者实例
	        SmsManager manager=SmsManager.getDefault();
	        // Both PendingIntents use request code 0 but different actions, so they stay separate
	        // and SMSReceiver can tell send and delivery results apart.
	        manager.sendTextMessage(addr, null, parameter, 
	            	PendingIntent.getBroadcast(this, 0, new Intent(SEND_ACTION), 0), 
	            	PendingIntent.getBroadcast(this, 0, new Intent(DELIVERY_ACTION), 0));
	    	// The spinner cannot be cancelled by the user. SMSReceiver dismisses it on the first
	    	// send or delivery broadcast.
	    	progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage(getResources().getString(R.string.command_sending));
	    	progressDialog.setCancelable(false);
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	progressDialog.show();
		}
	}
	private void addLabel(int id, String key) {
		commandLabels.put(key ,getResources().getString(id));
	}

	/**
	 * Reverse map from label text back to the command key.
	 */
	private void addReverseLabel(String key, String label) {
		commandTypes.put(label, key);
	}
	class ItemHolder {
		ImageView icon;
		TextView label;
	}
	private class CommandAdapter extends BaseAdapter {
		private Context context;

		public CommandAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {

			return commandKeys.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ItemHolder holder = null;
			holder = new ItemHolder();
			// A new row is inflated on every call, and convertView is not reused.
			view = LayoutInflater.from(this.context).inflate(R.layout.command_item, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.iv);
			holder.label = (TextView) view.findViewById(R.id.tv_name);
			holder.label.setText(commandLabels.get(commandKeys.get(position)));
			// Icons are keyed by the displayed label text, not by the command key.
			if(iconMap.containsKey(commandLabels.get(commandKeys.get(position)))){
				holder.icon.setImageResource(iconMap.get(commandLabels.get(commandKeys.get(position))));
			}
			return view;
		}
	};
	/***************
	 * Request callback: 0 device settings, 1 command sent, 2 command reply
	 */
	@Override
	public void onResponse(String key,int state,String value){
		if (state==0) {
			try {
				JSONObject job = new JSONObject(value);
				if(job.getInt("state")==0){
					// sleep and power are parsed in their own try blocks, so a non-numeric value
					// keeps the old field value and the remaining fields are still read.
					try {
						if(job.getString("sleep").length()>0){
							sleepTime=Integer.parseInt(job.getString("sleep"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// getString throws JSONException when a key is absent, which skips every field
					// after it. Only keys checked with has() are optional.
					center=job.getString("center");
					try {
						if(job.getString("power").length()>0){
						locationInterval=Integer.parseInt(job.getString("power"));}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(job.has("timer")&&job.getString("timer").length()>0){
						keyword=job.getString("timer");
					}
					vibrate=job.getString("vib");
					// Extra fields are read only for models 21, 159 and 90. Other models keep
					// their defaults.
					if(device.getModel()==21){
						if(job.getString("ywsleep").length()>0){
							pageIndex = Integer.parseInt(job.getString("ywsleep"));
						}
						if(job.has("BSJWORKMODEL")&&(job.getString("BSJWORKMODEL").length()>0)){
							bsjWorkMode = Integer.parseInt(job.getString("BSJWORKMODEL"));
						}
						backInterval = job.getString("timer");
						bsjSleep = job.getString("BSJSLEEP");
						bsjSf = job.getString("BSJSF");
						bsjSpeed = job.getString("BSJSPEED");
						bsjDxh = job.getString("BSJDXH");
					}
					if(device.getModel()==159){
						if(job.getString("uploadTime").length()>0){
							sendState = job.getInt("uploadTime");
						}
						centerNumber = job.getString("center");
						bmd = job.getString("bmd");
					}
				    if(device.getModel()==90){
						this.lastError = job.getString("808SF");
						this.bsjSpeed = job.getString("BSJSPEED");
					}
					if(job.has("S7146")){
						commandType=job.getString("S7146");
					}
					if(job.has("330S714")){
						commandValue=job.getString("330S714");
					}
					if(job.has("S7109")){
						replyText=job.getString("S7109");
						
					}
					if(job.has("S71173")){
						content=job.getString("S71173");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (state==1) {
			if(value.equals("waring_internet_error")){
				Toast.makeText(this, R.string.command_save, 3000).show();
			}else if (value.equals("-1")) {
				Toast.makeText(CommandN.this, R.string.device_notexist, Toast.LENGTH_LONG).show();	
			}else if (value.equals("-2")) {
				Toast.makeText(CommandN.this, R.string.device_offline, Toast.LENGTH_LONG).show();	
			}else if (value.equals("-3")) {
				Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();	
			}else if (value.equals("-4")) {
				Toast.makeText(CommandN.this, R.string.command_invalid, Toast.LENGTH_LONG).show();
			}else if (value.equals("-5")) {
				Toast.makeText(CommandN.this, R.string.command_save, Toast.LENGTH_LONG).show();
			}else if (value.equals("-9")) {
				Toast.makeText(CommandN.this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
			}else{
			showProgressHandler.sendEmptyMessage(0);
			if(timeoutTimer != null){
				timeoutTimer.cancel();
				timeoutTimer.purge();
			}
			timeoutTimer = new Timer();
			// Overall 50 s limit for a reply. Every path that ends the wait cancels this timer so
			// the timeout toast does not show afterwards.
			timeoutTimer.schedule(new TimerTask(){
				public void run() {
				    // TimerTask runs on the Timer's own thread, which has no Looper, so one is
				    // prepared here for Toast to work. Looper.loop() then keeps this timer thread
				    // alive.
				    Looper.prepare();  
					if(progressDialog != null){
						Toast.makeText(CommandN.this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
						// The dialog is dismissed through dismissHandler so it is touched on the
						// main thread, where the handler was created with the activity.
						dismissHandler.sendEmptyMessage(0);
						}
						timeoutTimer = null;
						Looper.loop();
				}
			}, 50000);	//检测是否获取了指令回复；

			maxRetry = 1;
			// Any value not matched above is taken as the command id used to poll for the device's
			// reply.
			commandId = Integer.parseInt(value);
				requestResponseHandler.sendEmptyMessage(0);
			}
		}else if(state == 2){
			try {
				JSONObject job = new JSONObject(value);
				int st = job.getInt("state");
				if(st==0){
					if(job.getInt("isResponse")==0){//0表示未回复
						// Polls again after 5 s while maxRetry is below 3. Otherwise the wait ends
						// with a timeout message.
						if(maxRetry < 3){
							Timer tt = new Timer();
							tt.schedule(new TimerTask(){
								public void run() {
										requestResponseHandler.sendEmptyMessage(0);
								}
							}, 5000);
						}else{
							Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
							if(timeoutTimer != null){
								timeoutTimer.cancel();
								timeoutTimer.purge();
							}
							dismissHandler.sendEmptyMessage(0);
						}
					}else{
						// The device answered, so settings are fetched again to show the values
						// the command changed.
						requestDeviceSettings();
					    Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
					    if(timeoutTimer != null){
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}
					   	dismissHandler.sendEmptyMessage(0);	
					}
				}else if(st==2002){//2002未返回
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				}else{//其它错误
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			refreshUnreadBadge();
		}
	};
	private void registerUnreadReceiver(){
		IntentFilter intentFilter= new IntentFilter("OCWL.BrodcastForUnreadMsg");
		intentFilter.setPriority(5);
		registerReceiver(this.resultReceiver, intentFilter);
	}
	private void unregisterUnreadReceiver(){
		// unregisterReceiver throws if the receiver is not registered. The exception is swallowed
		// so this can be called more than once.
		try {
			unregisterReceiver(this.resultReceiver);
		} catch (Exception e) {
		}
	}
	private TextView titleView;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These two receivers are unregistered without a guard, so they must be registered before
		// the activity is destroyed.
		unregisterReceiver(this.sentReceiver);
		unregisterReceiver(this.deliveryReceiver);
		unregisterUnreadReceiver();
	}
	@Override
	protected void onResume(){
		super.onResume();
		applyTheme();
		refreshUnreadBadge();
	}
	private void refreshUnreadBadge(){
		// Counts above 99 show as "99+". Zero or negative counts hide the badge.
		if(Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))>0){
			if(Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))>99)
				titleView.setText("99+");
			else
				titleView.setText(String.valueOf(Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))));
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}
	}
	/***
	 * 监听短信发送结果的广播监听者
	 *
	 */
	private SMSReceiver sentReceiver;
	private SMSReceiver deliveryReceiver;
	public class SMSReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int rs = getResultCode();
			// Any result of either broadcast ends the spinner, even codes the switches below do
			// not handle.
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(action.equals(SEND_ACTION)){
				switch (rs) {
				case Activity.RESULT_OK:
					Toast.makeText(CommandN.this, R.string.Command_send_ok, Toast.LENGTH_LONG).show();
					// Only a successful send is written to the store. Failures show a toast but
					// leave no record.
					ItemRecord record = new ItemRecord();
					record.deviceId = device.getDeviceId();
					record.sendTime = dateTimeFormat.format(new Date());
					record.sendMode = sendMode;
					record.commandKey = commandKeys.get(selectedIndex);
					record.content = phoneNumber;
					Toast.makeText(CommandN.this, R.string.Command_send_ok, Toast.LENGTH_LONG).show();
					sendRecordStore.saveSend(record);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
					break;
				}
			}else if(action.equals(DELIVERY_ACTION)){
				switch (rs) {
				case Activity.RESULT_OK:
					// Delivery confirmation needs no message. Only radio-off is reported among
					// delivery results.
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
					break;
					}
			}
		}
		
	}
}
