/*
 * Shows and edits the contacts listed for automatic replies, keeping the list on the application
 * object and in a database table. The static whiteListData refers to the list that MyApplocation
 * returns; CustomAdapter reads and changes that list directly, and each add or delete is also
 * written through DatabaseManager. A typed number is checked, named from the phone's contacts when
 * a match exists, and appended, while another button opens the phone book. onResume re-reads the
 * application's list and redraws.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.PhoneNuHandle;

import java.util.ArrayList;

public class BlackAndWhiteActivity extends Activity{
	private ImageButton addNumBtn, toPhoneBookBtn;
	private EditText editNewNum;
	/**
	 * Static, so every instance of this activity shares it; the adapter reads it on each call, so
	 * reassigning it and calling notifyDataSetChanged is enough to redraw.
	 */
	private static ArrayList<PersonAttribute> whiteListData;
	private ListView targetList;
	private CustomAdapter myAdapter;
	private TextView titleText;
	private Button titleReturnBtn, titleSaveBtn;
	private TextView nameListTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_white_list);
		
		addNumBtn = (ImageButton)findViewById(R.id.addNumBtn);
		toPhoneBookBtn = (ImageButton) findViewById(R.id.addNameBtn);
		editNewNum = (EditText)findViewById(R.id.newNumEditbox);
		whiteListData = new ArrayList<PersonAttribute>();
		targetList = (ListView)findViewById(R.id.whiteList);
		myAdapter = new CustomAdapter();
		titleReturnBtn = (Button)findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button)findViewById(R.id.title_saveBtn);
		titleText = (TextView)findViewById(R.id.title_text);
		nameListTitle = (TextView)findViewById(R.id.nameListTitle);
		
		whiteListData = ((MyApplocation)getApplication()).getWhiteListData();
		targetList.setAdapter(myAdapter);
		
		titleSaveBtn.setText("清空白名单");
		titleSaveBtn.setVisibility(View.INVISIBLE);
		titleText.setText("黑白名单");
		nameListTitle.setText("以下联系人将会自动回复");
		
		// One listener class serves all four buttons and picks the action by the clicked view's
		// id.
		toPhoneBookBtn.setOnClickListener(new BtnClickListener());
		addNumBtn.setOnClickListener(new BtnClickListener());
		titleReturnBtn.setOnClickListener(new BtnClickListener());
		titleSaveBtn.setOnClickListener(new BtnClickListener());
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Re-reading on resume shows changes made to the application's list while another screen,
		// such as the phone book opened from here, was in front.
		whiteListData = ((MyApplocation)getApplication()).getWhiteListData();
		myAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	class BtnClickListener implements OnClickListener{

		@Override
		public void onClick(View clickBtn) {
			int id = clickBtn.getId();
			
			switch(id){
			case R.id.addNumBtn:
				String str = editNewNum.getText().toString();
				PhoneNuHandle illegalCheck = new PhoneNuHandle();
			
				// A number is accepted only when it is non-empty and passes isMobileNum; otherwise
				// a toast asks for re-entry, and the box is cleared either way.
				if(!str.equals("")&&illegalCheck.isMobileNum(str)){
					PersonAttribute attri = new PersonAttribute();
					attri.setPhoneNumber(str);
					
					// The contacts provider is matched on the exact number string, so a contact
					// saved in another format, for example with spaces, is not found.
					Cursor generalCursor = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{str}, null);
					if(generalCursor != null){
						// Only the first matching row supplies the name; with no row the name is
						// not set here.
						if(generalCursor.moveToFirst()){
							String usrName = generalCursor.getString(generalCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
							attri.setUsrName(usrName);
						}
						generalCursor.close();
					}
					else{
						attri.setUsrName("陌生人");
					}
					
					// The entry is shown first and then the whole list is stored, since insertContent
					// replaces the table. Duplicate numbers are not checked here.
					myAdapter.addItem(attri);
					DatabaseManager dbManager = new DatabaseManager(BlackAndWhiteActivity.this);
					dbManager.insertContent(whiteListData);
				}
				else{
					Toast.makeText(getApplicationContext(), "号码错误，请重新输入！", Toast.LENGTH_SHORT).show();
				}
					
				editNewNum.setText("");
				break;
			
			// The boolean extra tells PhoneBookActivity which screen started it.
			case R.id.addNameBtn:
				Intent toPhoneBookIntent = new Intent(BlackAndWhiteActivity.this, PhoneBookActivity.class);
				toPhoneBookIntent.putExtra("form_BlackAndWhiteActivity", true);
				startActivity(toPhoneBookIntent);
				break;
				
			case R.id.title_returnBtn:
				finish();
				break;
				
			// The table and the in-memory list are emptied together so the screen matches the
			// database.
			case R.id.title_saveBtn:
				DatabaseManager dbManager = new DatabaseManager(BlackAndWhiteActivity.this);
				dbManager.emptyTable("white_list");
				whiteListData.clear();
				myAdapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}	
	}
	
	class CustomAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return whiteListData.size();
		}
		
		public void addItem(PersonAttribute attr) {      
			 whiteListData.add(attr);      
			 notifyDataSetChanged();  
		}
		
		@Override
		public Object getItem(int position) {
			return whiteListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder = null;

			LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A row is inflated only when none is offered for reuse, and its child views are
			// cached in a ViewHolder tag so later binds skip findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflate.inflate(R.layout.black_white_list_item, null);
				viewHolder.usrName = (TextView)convertView.findViewById(R.id.usr_name);
				viewHolder.usrNumber = (TextView)convertView.findViewById(R.id.usr_number);
				viewHolder.deleteBtn = (Button)convertView.findViewById(R.id.deleteBtn);
			
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The listener and position tag are reset on every bind because a recycled row may now
			// show another position: a row built for position 0 and reused for position 5 must
			// delete entry 5.
			viewHolder.deleteBtn.setOnClickListener(new DeleteListener());
			viewHolder.deleteBtn.setTag(position);
			
			String name = whiteListData.get(position).getUsrName();
			if(name.equals("")){
				name = "陌生人";
			}
			viewHolder.usrName.setText(name);
			viewHolder.usrNumber.setText(whiteListData.get(position).getPhoneNumber());
			return convertView;
		}
		
		class DeleteListener implements OnClickListener{
			@Override
			public void onClick(View clickBtn) {
				// The phone number is read before remove, since remove shifts later entries down
				// and the same index would then name a different person.
				int tag = (Integer)clickBtn.getTag();
				
				DatabaseManager dbManager = new DatabaseManager(getApplicationContext());
				dbManager.deleteItem(whiteListData.get(tag).getPhoneNumber());
				whiteListData.remove(tag);
				CustomAdapter.this.notifyDataSetChanged();
			}
		}
		
	}
	
	class ViewHolder{
		private TextView usrName;
		private TextView usrNumber;
		private Button deleteBtn;
	}
}
