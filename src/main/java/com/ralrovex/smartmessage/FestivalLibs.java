/*
 * Shows the festival message groups. On creation, a GetGalaGroupsList task calls the SOAP
 * operation getGroupsJson with no parameters; parseJson, running inside doInBackground, turns the
 * JSON array into GalaCategory items, downloads each group icon and starts a thread that stores
 * the groups when the database has none yet. onPostExecute binds titles and icon bitmaps to the
 * list through a SimpleAdapter. Tapping a group opens FestivalPackageListActivity with the group
 * id and title, passing on the origin flag the launching intent carried.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.GalaCategory;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.SoapHelper;
import com.ralrovex.handle.StreamConvertBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信库主列表界面
 * 
 */

public class FestivalLibs extends Activity {

	/**
	 * Passed to execute; doInBackground uses it as the SoapHelper operation name.
	 */
	private static String METHOD = "getGroupsJson";
	private ListView galaList;
	/**
	 * Parsed groups, replaced by the task result and indexed by position when a row is tapped.
	 */
	private ArrayList<GalaCategory> listData;
	private Button titleReturnBtn, titleSaveBtn;
	private TextView titleText;
	/**
	 * Launching intent, read by GalaItemClickListener to forward the origin flag.
	 */
	private Intent tempIntent;
	Class<?> returnTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libs_festival_main_list);
		listData = new ArrayList<GalaCategory>();
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) this.findViewById(R.id.title_text);
		// 获取主列表数据，从服务器
		GetGalaGroupsList getDataTask = new GetGalaGroupsList();
		// The task starts before tempIntent is assigned below. The item listener that reads
		// tempIntent is attached only in onPostExecute, which runs on the UI thread after onCreate
		// returns.
		getDataTask.execute(METHOD);
		tempIntent = getIntent();
		// 设置标题
		titleSaveBtn.setVisibility(View.INVISIBLE);
		titleText.setText("短信库");
		titleReturnBtn.setOnClickListener(new ClickListener());
	}

	/**
	 * 获取SoapObject中的数据
	 * 
	 * @return
	 */
	private ArrayList<GalaCategory> parseJson(Object result) {

		// Returns an empty list when result is null and one GalaCategory per array element
		// otherwise, in order. A JSONException partway through returns the items built before it,
		// without starting the save thread.
		ArrayList<GalaCategory> parsedList = new ArrayList<GalaCategory>();
		try
		{
			if( result != null )
			{
				JSONArray jsonArray = new JSONArray(result.toString());
				StreamConvertBitmap convertTools = new StreamConvertBitmap();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject dataItem = jsonArray.getJSONObject(i);
					GalaCategory itemInfo = new GalaCategory();
					// parseJson is called from doInBackground, so getIcon runs off the UI thread
					// once per group.
					itemInfo.setGalaIcon(convertTools.getIcon(dataItem
							.getString("groupIconUrl")));
					itemInfo.setIconUrl(dataItem.getString("groupIconUrl"));
					itemInfo.setGroupID(dataItem.getInt("groupId"));
					itemInfo.setGroupTitle(dataItem.getString("groupTitle"));
					// New groups start with update state 0; FestivalPackageListActivity sets a
					// group's state to 1 after saving its files.
					itemInfo.setUpdate_state(0);
					parsedList.add(itemInfo);
				}
				// Saves the groups on a separate thread, but only when queryGalaList returns an
				// empty result, so an already stored list is not inserted again. The
				// DatabaseManager is created when the Runnable is constructed, on the task's
				// worker thread.
				Thread mThread = new Thread(new Runnable() {
					DatabaseManager dm = new DatabaseManager(FestivalLibs.this.getApplicationContext());

					@Override
					public void run() {
						if (dm.queryGalaList().isEmpty()) {
							dm.insertGalaList(parsedList);
						}
					}
				});
				mThread.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parsedList;
	}

	/**
	 * 实现单击事件监听
	 * 
	 */
	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			switch (i) {
			case R.id.title_returnBtn:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取SoapArray数据
	 * 
	 */
	class GetGalaGroupsList extends AsyncTask<String, Integer, Object> {
		DatabaseManager dbManager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request and gives listData an empty list until the
			// result arrives.
			listData = new ArrayList<GalaCategory>();
			dbManager = new DatabaseManager(FestivalLibs.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			// params[0] is the METHOD value passed to execute; init receives null because this
			// request sends no parameters.
			SoapHelper soapHelper = new SoapHelper(params[0]);
			// 在后台解析，图标下载不占用UI线程
			return parseJson(soapHelper.init(null));
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			galaList = (ListView) findViewById(R.id.galaList);
			ArrayList<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
			// doInBackground has already parsed the groups (json数据解析).
			listData = (ArrayList<GalaCategory>) result;

			// The list is made visible and clickable only when at least one group arrived; with
			// none, it keeps the visibility set in its layout.
			if (!listData.isEmpty()) {
				galaList.setVisibility(View.VISIBLE);
				galaList.setOnItemClickListener(new GalaItemClickListener());
			}

			// One map per group, keyed to match the adapter's from array: icon holds the Bitmap
			// and galaName holds the title.
			for (GalaCategory item : listData) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("icon", item.getGalaIcon());
				itemMap.put("galaName", item.getGroupTitle());
				itemData.add(itemMap);
			}// end for
			SimpleAdapter galaAdapter = new SimpleAdapter(FestivalLibs.this,
					itemData, R.layout.gala_list_item_layout, new String[] {
							"icon", "galaName" }, new int[] {
							R.id.gala_icon, R.id.gala_name });

			// SimpleAdapter fills an ImageView only from an int resource or a string, so this
			// binder sets Bitmaps itself and returns true. Returning false for all other values
			// leaves the text binding to SimpleAdapter.
			galaAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if (view instanceof ImageView && data instanceof Bitmap) {
						ImageView i = (ImageView) view;
						i.setImageBitmap((Bitmap) data);
						return true;
					}
					return false;
				}
			});

			galaList.setAdapter(galaAdapter);
		}

	}

	/**
	 * 实现列表点击事件监听
	 * 
	 */
	private class GalaItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Forwards the first origin flag found, form_MsgMultipleSendActivity before
			// form_DialogActivity; the package screen passes it on to FestivalDetail, which picks
			// its send target from it.
			Intent jumpIntent = new Intent(FestivalLibs.this,
					FestivalPackageListActivity.class);
			if (tempIntent.getBooleanExtra("form_MsgMultipleSendActivity",
					false)) {
				jumpIntent.putExtra("form_MsgMultipleSendActivity", true);
			}else if (tempIntent.getBooleanExtra("form_DialogActivity", false)) {
				jumpIntent.putExtra("form_DialogActivity", true);
			}
			// The title comes from the tapped row's text view and the group id from listData at
			// the same position.
			TextView tview = (TextView) view.findViewById(R.id.gala_name);
			String title = tview.getText().toString();
			Integer groupID = listData.get(position).getGroupID();
			jumpIntent.putExtra("groupID", groupID);
			jumpIntent.putExtra("title", title);
			startActivity(jumpIntent);

		}

	}

	/**
	 * Records a return target from a newly delivered intent; with neither flag set, the field
	 * keeps its previous value.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("form_MsgMultipleSendActivity", false)) {
			returnTarget = MsgMultipleSendActivity.class;
		}else if (intent.getBooleanExtra("form_BlackAndWhiteActivity", false)) {
			returnTarget = BlackAndWhiteActivity.class;
		}

	}

}
