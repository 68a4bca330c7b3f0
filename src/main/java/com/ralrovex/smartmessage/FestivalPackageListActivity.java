/*
 * Lists the message files of one group. onCreate reads groupID and title from the intent, and
 * GetPackageInfo calls the SOAP operation getFilesJson with that group id. parseJson runs inside
 * doInBackground, building one GalaPackageInfo per JSON element with its downloaded icon, then
 * starts a thread that stores the files and sets the group's update state to 1. onPostExecute
 * shows the icon, name and creation date per row, and a tap opens FestivalDetail with the file id,
 * title and forwarded origin flag.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.GalaPackageInfo;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.NetWorkUtil;
import com.ralrovex.handle.SoapHelper;
import com.ralrovex.handle.StreamConvertBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节日短信库的模板列表界面
 * 
 */
public class FestivalPackageListActivity extends Activity {

	/**
	 * Remote operation name; doInBackground sends it with the groupID parameter.
	 */
	private static final String METHOD = "getFilesJson";
	private ListView packageList;
	private Button titleReturnBtn, titleSaveBtn;
	private TextView titleText;
	private ArrayList<GalaPackageInfo> packageListData;
	/**
	 * Static, so it is shared across instances; parseJson and its database thread read it to tag
	 * each file and to update the group.
	 */
	private static Integer GROUP_ID;
	private Intent tempIntent;
	/**
	 * Group title from the intent, used only for the header. When the extra is missing, it is null
	 * and the header starts with the text null.
	 */
	private static String TITLE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libs_package_list);
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) this.findViewById(R.id.title_text);
		tempIntent = getIntent();
		// 获取主列表的groupid
		// This is 0 when the caller gave no "groupID".
		GROUP_ID = tempIntent.getIntExtra("groupID", 0);
		
		TITLE = tempIntent.getStringExtra("title");
		titleText.setText(TITLE + "——模板列表");// 设置标题
		
		titleSaveBtn.setVisibility(View.INVISIBLE);
		GetPackageInfo getAction = new GetPackageInfo();
		// The group id passed here reaches doInBackground as params[0].
		getAction.execute(GROUP_ID);
		
		titleReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取SoapObject中的json数据
	 * 
	 * @return
	 */
	private ArrayList<GalaPackageInfo> parseJson(Object result) {

		// Each element needs fileIconUrl, fileName, createDate and fileId. A missing key throws a
		// JSONException, and the catch then returns the items built so far without starting the
		// save thread.
		ArrayList<GalaPackageInfo> parsedList = new ArrayList<GalaPackageInfo>();
		try {
			JSONArray jsonArray = new JSONArray(result.toString());

			StreamConvertBitmap convertTool = new StreamConvertBitmap();
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject dataItem = jsonArray.getJSONObject(i);
				GalaPackageInfo itemInfo = new GalaPackageInfo();

				// getIcon runs once per file on the task's worker thread, before any row is shown.
				itemInfo.setPackageIcon(convertTool.getIcon(dataItem
						.getString("fileIconUrl")));
				itemInfo.setFileIconUrl(dataItem.getString("fileIconUrl"));
				itemInfo.setFileName(dataItem.getString("fileName"));
				itemInfo.setCreateDate(dataItem.getString("createDate"));
				itemInfo.setFileID(dataItem.getInt("fileId"));
				// Files take the group id from the static field rather than from JSON, and start
				// with import state 0; FestivalDetail checks getImportState for 0 before storing a
				// file's samples.
				itemInfo.setGroupID(GROUP_ID);
				itemInfo.setImportState(0);
				parsedList.add(itemInfo);
			}

			// Unlike the group screen, this save has no emptiness check: every successful parse
			// calls insertGalaPacketList and then changeUpdateState with 1 for this group.
			Thread mThread = new Thread(new Runnable() {
				DatabaseManager dbManager = new DatabaseManager(
						FestivalPackageListActivity.this);

				@Override
				public void run() {
					dbManager.insertGalaPacketList(parsedList);
					dbManager.changeUpdateState(GROUP_ID, 1);
				}
			});
			mThread.start();
			return parsedList;

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return parsedList;
	}

	/**
	 * 获取SoapArray数据
	 * 
	 */
	class GetPackageInfo extends AsyncTask<Integer, Integer, Object> {
		DatabaseManager dbManager = new DatabaseManager(
				FestivalPackageListActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread. The list starts empty, and the no-network toast is only a
			// warning, because doInBackground still runs the request.
			packageListData = new ArrayList<GalaPackageInfo>();
			NetWorkUtil netWork = new NetWorkUtil();
			if (!netWork
					.isNetworkConnected(FestivalPackageListActivity.this
							.getApplicationContext())) {
				Toast.makeText(FestivalPackageListActivity.this
						.getApplicationContext(), "当前网络不可用",
						Toast.LENGTH_SHORT).show();

			}

		}

		@Override
		protected Object doInBackground(Integer... params) {
			SoapHelper soapHelper = new SoapHelper(METHOD);
			Map<String, Object> soapParams = new HashMap<String, Object>();
			soapParams.put("groupID", params[0]);
			// 在后台解析，图标下载不占用UI线程
			return parseJson(soapHelper.init(soapParams));
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			packageList = (ListView) findViewById(R.id.gala_package_list);

			// doInBackground has already parsed the files (json数据解析).
			packageListData = (ArrayList<GalaPackageInfo>) result;
			// The list is made visible and rows clickable only when at least one file arrived.
			if (!packageListData.isEmpty()) {
				packageList.setVisibility(View.VISIBLE);
				packageList.setOnItemClickListener(new PackageItemClickListener());
			}

			// Keys match the from array below: icon for the Bitmap, galaName for the file name and
			// createDate for the date text.
			ArrayList<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
			for (GalaPackageInfo item : packageListData) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("icon", item.getPackageIcon());
				itemMap.put("galaName", item.getFileName());
				itemMap.put("createDate", item.getCreateDate());
				itemData.add(itemMap);
			}// end for

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView dateText = (TextView) mInflater.inflate(
					R.layout.gala_list_item_layout, null).findViewById(
					R.id.gala_date);
			dateText.setVisibility(View.VISIBLE);

			SimpleAdapter galaPackageAdapter = new SimpleAdapter(
					FestivalPackageListActivity.this, itemData,
					R.layout.gala_list_item_layout, new String[] { "icon",
							"galaName", "createDate" }, new int[] {
							R.id.gala_icon, R.id.gala_name, R.id.gala_date });

			// Same binder as the group list: Bitmaps go straight to the ImageView, and other
			// values fall back to SimpleAdapter's text binding.
			galaPackageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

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

			packageList.setAdapter(galaPackageAdapter);
		}

	}

	private class PackageItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// FestivalDetail reads title, fileID (-1 when absent) and form_DialogActivity. It
			// sends to DialogActivity only when that flag is set, and otherwise to
			// MsgMultipleSendActivity.
			Intent jumpIntent = new Intent(FestivalPackageListActivity.this,
					FestivalDetail.class);
			if (tempIntent.getBooleanExtra("form_MsgMultipleSendActivity",
					false)) {
				jumpIntent.putExtra("form_MsgMultipleSendActivity", true);
			}else if (tempIntent.getBooleanExtra("form_DialogActivity", false)) {
				jumpIntent.putExtra("form_DialogActivity", true);
			}
			TextView detailTitle = (TextView) view
					.findViewById(R.id.gala_name);
			String title = detailTitle.getText().toString();
			// The position indexes packageListData, which has the same order as the adapter's
			// itemData, so the id matches the tapped row.
			int fileID = packageListData.get(position).getFileID();
			jumpIntent.putExtra("title", title);
			jumpIntent.putExtra("fileID", fileID);

			startActivity(jumpIntent);
		}

	}
}
