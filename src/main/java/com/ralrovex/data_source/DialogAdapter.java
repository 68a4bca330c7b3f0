/*
 * Backs the conversation list with a list of messages owned by the caller. Each row uses one of
 * two layouts, chosen from the message type, and addItem appends a message and refreshes the list
 * at once.
 */
package com.ralrovex.data_source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.MsgEntity;

import java.util.ArrayList;

/*
 * 对话界面的适配器：本机发出的短信（type 4）在右边，对方的在左边
 */
public class DialogAdapter extends BaseAdapter {
	/**
	 * The message type that makes a row view type 1, drawn with the right-side layout; every other
	 * type gets view type 0 and the left layout.
	 */
	private static final int TO = 4;
	private Context mContext;
	private ArrayList<MsgEntity> list;

	public DialogAdapter(Context context, ArrayList<MsgEntity> list) {
		this.mContext = context;
		this.list = list;
	}

	public void addItem(MsgEntity item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types let the ListView keep separate recycled rows for each layout, so getView can
	 * reuse convertView without checking which layout it came from.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType() == TO ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int layout = getItemViewType(position) == 1 ? R.layout.dialog_right_self_item
					: R.layout.dialog_left_other_itm;
			convertView = LayoutInflater.from(mContext).inflate(layout, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.content_btn);
		content.setText(list.get(position).getMsgContent());
		return convertView;
	}
}
