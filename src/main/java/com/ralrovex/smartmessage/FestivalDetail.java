/*
 * Shows the message samples of one festival file. It reads the file id and title from the
 * launching intent, fetches the file text with the SOAP operation getFileContextJson on an
 * AsyncTask, splits it into samples and lists them. Each sample is rendered as HTML where
 * {s}-style markers become a link to SignatureActivity and {c}-style markers are dropped. The
 * shared msgContentList backs the adapter and the row buttons: send opens returnTarget with the
 * sample, and copy puts it on the clipboard.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.SoapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FestivalDetail extends Activity {
	/**
	 * Remote operation name given to SoapHelper; doInBackground sends it with the single parameter
	 * fileID.
	 */
	private static final String METHOD = "getFileContextJson";
	/**
	 * Static, so it is shared by every FestivalDetail instance. It is set in onCreate from the
	 * fileID extra (-1 when absent) and read by the background task and by the database thread in
	 * parseJson.
	 */
	private static Integer fileID;
	private LibsDetailAdapter mAdapter;
	private ListView libsDetailList;
	private Button titleReturnBtn, titleSaveBtn;
	private TextView titleText;
	private LayoutInflater inflater;
	/**
	 * Sample texts shown by the list. This list is replaced wholesale in onPostExecute and indexed
	 * by position in getView and BtnClickListener through the row button tags.
	 */
	private ArrayList<String> msgContentList;
	/**
	 * Activity the send button opens: DialogActivity when launched with form_DialogActivity,
	 * otherwise MsgMultipleSendActivity; onNewIntent may change it later.
	 */
	private Class<?> returnTarget;
	private View inflateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libs_detail_view);
		libsDetailList = (ListView) this
				.findViewById(R.id.libs_detail_list);
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) this.findViewById(R.id.title_text);

		Intent intent = getIntent();
		titleSaveBtn.setVisibility(View.INVISIBLE);
		titleText.setText(intent.getStringExtra("title"));
		fileID = intent.getIntExtra("fileID", -1);
		
		if (intent.getBooleanExtra("form_DialogActivity", false)) {
			returnTarget = DialogActivity.class;
		}else {
			returnTarget = MsgMultipleSendActivity.class;
		}
		
		// 请求数据查看详情
		GetDataList getContextTask = new GetDataList();
		// execute runs onPreExecute synchronously here, so msgContentList is already an empty list
		// when the adapter below first asks getCount; the fetched data arrives later through
		// onPostExecute.
		getContextTask.execute(fileID);

		mAdapter = new LibsDetailAdapter();
		libsDetailList.setAdapter(mAdapter);

		titleReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取SoapObject中的数据
	 * 
	 * @return list列表
	 */
	private ArrayList<String> parseJson(Object result) {

		// Reads the context string, removes newlines and splits on the literal marker {p}. For
		// example, a context of A{p}B{p} yields [A, B], because split drops trailing empty pieces;
		// a leading {p} would give an empty first item. On a JSONException the returned list is
		// empty and nothing is saved.
		ArrayList<String> parsedList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			String context = jsonObject.getString("context");
			
			// The pattern \n* also matches empty strings, but replacing those with nothing has no
			// effect, so the net result is that every newline character is removed.
			context = context.replaceAll("\\n*", "");
			
			String separator = "\\{p\\}";
			String[] list = context.split(separator);
			for (String item : list) {
				parsedList.add(item);
			}

			// Stores the samples off the UI thread. They are inserted only while getImportState
			// reports 0 for this file, and the state is then set to 1 whether or not an insert
			// took place.
			Thread mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					DatabaseManager dm = new DatabaseManager(
							FestivalDetail.this);
					if (dm.getImportState(fileID) == 0) {
						dm.insertDetailContent(fileID, parsedList);
					}
					dm.changeImportState(fileID, 1);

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
	 * Prepares one sample for Html.fromHtml. The first pattern deletes {c}, {c and c} markers, and
	 * the second replaces {s}, {s and s} with a fixed anchor whose underlined text is the
	 * signature-settings label. For example, a sample ending in {s} ends in that anchor instead.
	 * The href is never followed, because getView swaps each URLSpan for a MyURLSpan.
	 */
	String addSignatureLink(String sample) { // 解析网络获取的字串加入span
		sample = sample.replaceAll("\\{c\\}?|\\{?c\\}", "");

		String signaturePattern = "\\{s\\}?|\\{?s\\}";
		String signatureLink = "<a href=\\ <u>签名设置</u></a>";

		return sample.replaceAll(signaturePattern, signatureLink);
	}

	/**
	 * Updates returnTarget when the running activity receives a new intent, checking
	 * form_MsgMultipleSendActivity first; with neither flag set, the previous target stays.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("form_MsgMultipleSendActivity", false)) {
			returnTarget = MsgMultipleSendActivity.class;
		} else if (intent.getBooleanExtra("form_DialogActivity", false)) {
			returnTarget = DialogActivity.class;
		}
	}

	/**
	 * Fetches the file content off the UI thread; onPostExecute treats the reply as a ready list,
	 * an empty string or JSON text.
	 */
	class GetDataList extends AsyncTask<Integer, Void, Object> {
		DatabaseManager dbManager = new DatabaseManager(
				FestivalDetail.this.getApplicationContext());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the calling thread before doInBackground, giving the adapter an empty list
			// until the reply is in.
			msgContentList = new ArrayList<String>();
		}

		@Override
		protected Object doInBackground(Integer... params) {
			// params is not read; the request uses the static fileID, which holds the same value
			// that was passed to execute.
			SoapHelper soapHelper = new SoapHelper(METHOD);
			Map<String, Object> soapParams = new HashMap<String, Object>();
			soapParams.put("fileID", fileID);
			return soapHelper.init(soapParams);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A list reply is shown as is. An empty string only shows a no-content toast and keeps
			// the empty list. Anything else is parsed as JSON, which also starts the database
			// save.
			if (result instanceof ArrayList) {
				msgContentList = (ArrayList) result;
			} else {
				if (result.equals("")) {
					Toast.makeText(FestivalDetail.this, "里面没有内容",
							Toast.LENGTH_SHORT).show();
				} else {
					msgContentList = parseJson(result); // json数据解析
				}
			}
			// Needed because msgContentList now points to a new list; the adapter reads the field
			// on every call, so notifying it makes the list redraw from the new data.
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 自定义节目详情适配器
	 */
	class LibsDetailAdapter extends BaseAdapter {

		/**
		 * The count follows whichever list msgContentList currently points to.
		 */
		@Override
		public int getCount() {
			return msgContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return inflateView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 加载xml
			// Rows are recycled: a new row is inflated, and its three child views are cached in a
			// ViewHolder tag, only when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.libs_detail_item, null);
				viewHolder.sampleMsgBox = (TextView) convertView
						.findViewById(R.id.libs_msg_content);
				viewHolder.sendBtn = (Button) convertView
						.findViewById(R.id.libs_send_btn);
				viewHolder.copyBtn = (Button) convertView
						.findViewById(R.id.libs_copy_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Listeners and position tags are set on every bind because a recycled row may have
			// shown another position; BtnClickListener reads the tag to pick the sample.
			viewHolder.sendBtn.setOnClickListener(new BtnClickListener());
			viewHolder.copyBtn.setOnClickListener(new BtnClickListener());
			viewHolder.sendBtn.setTag(position);
			viewHolder.copyBtn.setTag(position);
			// 添加超级连接跳转到签名界面
			viewHolder.sampleMsgBox.setText(Html.fromHtml(addSignatureLink(msgContentList.get(position)))); 
			// LinkMovementMethod lets taps on a link range reach the onClick of a ClickableSpan.
			viewHolder.sampleMsgBox.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = viewHolder.sampleMsgBox.getText(); 
			// Replaces each URLSpan from Html.fromHtml with a MyURLSpan over the same start and
			// end, so a tap opens SignatureActivity instead of following the href. The builder
			// copies the text with its spans, clearSpans removes them all, and only the link
			// ranges get a span back.
			if  (text instanceof  Spannable)   {  
				    int  end = text.length();  
				    Spannable sp =  (Spannable) viewHolder.sampleMsgBox.getText();  
				    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);        
				    SpannableStringBuilder  style=new  SpannableStringBuilder(text);  
				    style.clearSpans();  //should clear old spans  
				    for (URLSpan url : urls)  {  
				    	MyURLSpan myURLSpan = new  MyURLSpan(url.getURL());
				    	style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				    }  
				    viewHolder.sampleMsgBox.setText (style);  
				    
			}  
				
			return convertView;
		}
	}
	/**
	 * Clickable link that stores the anchor URL in mUrl; onClick does not read it and always
	 * starts SignatureActivity.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) { // 重写父类点击事件
			Intent intent=new Intent(getApplicationContext(), SignatureActivity.class);
			startActivity(intent); 
		}
	}

	/**
	 * Holds a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {

		private TextView sampleMsgBox;
		private Button sendBtn;
		private Button copyBtn;

	}

	/**
	 * One listener class serves both row buttons: the view id selects the action, and the Integer
	 * tag set in getView indexes msgContentList.
	 */
	class BtnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			int i = view.getId();
			String sampleMsgContent = msgContentList.get((Integer) view
					.getTag());
			switch (i) {
			case R.id.libs_send_btn:
				// The sample is passed to returnTarget as the msgContent extra.
				Intent intent = new Intent(FestivalDetail.this, returnTarget);
				intent.putExtra("msgContent", sampleMsgContent);
				startActivity(intent);
				break;
			case R.id.libs_copy_btn:
				// 获取系统剪贴板
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Uses the older android.text.ClipboardManager, which holds plain text set through
				// setText.
				cm.setText(sampleMsgContent); // 将文字内容放到系统剪贴板里
			
				Toast.makeText(FestivalDetail.this, "复制成功", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}

		}
	}

}
