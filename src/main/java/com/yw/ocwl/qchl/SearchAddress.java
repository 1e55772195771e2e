/*
 * Lets the user find a place by typing, then returns its coordinates to the calling activity.
 * Every edit of the search box asks AddressSearcher for suggestions and shows them in the list.
 * Tapping a suggestion, or pressing search with non-empty text, resolves that text to a list of
 * YWLatLng. The list is put in the result intent under YWLatLngList with RESULT_OK, and the
 * activity finishes. Tapping the background or pressing back finishes without setting a result.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.maputils.AddressSearcher;
import com.yw.model.YWLatLng;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddress extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	private AddressSearcher addressSearcher;
	private EditText searchInput;
	private ListView resultList;
	private ArrayAdapter<String> adapter;
	private Activity activity;
	private final int initialFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address);
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.rl_bg).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search);
		resultList = (ListView) findViewById(R.id.lv);
		// One searcher serves both suggestion and location lookups.
		addressSearcher = new AddressSearcher(activity);

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including when the box is cleared, and passes the trimmed
				// text as it is.
				addressSearcher
						.querySuggestions(searchInput.getText().toString().trim(),
								new AddressSearcher.SuggestionListener() {
									@Override
									public void onSuggestions(List<String> list) {
										// A null list leaves the previous suggestions showing.
										// Each non-null list gets a new adapter, so the adapter
										// field always backs the visible list that onItemClick
										// reads from.
										if (list != null) {
											adapter = new ArrayAdapter<String>(
													getApplicationContext(),
													R.layout.search_address_item,
													R.id.tv, list);
											resultList.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											resultList
													.setVisibility(ListView.VISIBLE);
										}
									}
								});
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped suggestion's text is resolved to coordinates, and the result is
				// returned in the same way as the search button does.
				addressSearcher.queryLocation(adapter
						.getItem(position), new AddressSearcher.LocationListener() {
					@Override
					public void onLocations(ArrayList<YWLatLng> YWLatLngList) {
						Intent data = new Intent();
						data.putParcelableArrayListExtra("YWLatLngList",
								YWLatLngList);
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		});
		
		applyTheme();
	}

	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing here without setResult leaves the caller with the default RESULT_CANCELED.
		case R.id.rl_bg:
			finish();
			break;
		case R.id.btn_search:
			String input = searchInput.getText().toString().trim();
			// Empty input is ignored without a message.
			if (!TextUtils.isEmpty(input)) {
				addressSearcher.queryLocation(input, new AddressSearcher.LocationListener() {
					@Override
					public void onLocations(ArrayList<YWLatLng> YWLatLngList) {
						Intent data = new Intent();
						data.putParcelableArrayListExtra("YWLatLngList",
								YWLatLngList);
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponse(String tag, int resultCode, String result) {
		try {
			JSONObject object;
			object = new JSONObject(result);
			if (resultCode == 0) {
				// Only a Code other than 1 in a reply with resultCode 0 produces a toast of the
				// server's Message; anything else is silent.
				if (object.getInt("Code") != 1) {
					MessageToast.makeText(object.getString("Message")).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once without a result or an animation.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
