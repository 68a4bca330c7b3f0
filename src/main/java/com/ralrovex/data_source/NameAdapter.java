/*
 * Shows contact rows in a list, each with a checkbox and a letter header above the first row of
 * each letter group. It keeps a selection list of name/number pairs in step with the rows' check
 * flags. setIsSelected, allCheck and repealCheck change both the flags and that list, then call
 * notifyDataSetChanged so getView redraws each row from its stored flag. getPositionForSection
 * maps a section character to the first row whose letter starts with it, so a caller can jump to
 * that group.
 */
package com.ralrovex.data_source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.Content;
import com.ralrovex.custom_entity.PersonAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NameAdapter extends BaseAdapter implements SectionIndexer{
	
	/**
	 * The field is static, so every NameAdapter shares one row list, and building a new adapter
	 * replaces the rows that earlier instances read.
	 */
	private static List<Content> list = null;
	private Context mContext;
	/**
	 * Holds the selected contacts as name/number pairs. It changes only through the selection
	 * methods below, and getFiltedContact returns this same list object.
	 */
	private ArrayList<PersonAttribute> filtedContact;
	
	/**
	 * Keeps a row's child views in its tag, so a recycled row is bound without calling
	 * findViewById again.
	 */
	static final class ViewHolder{
		private TextView usrName;
		private TextView usrNumber;
		private CheckBox checkStateBtn;
		private TextView tvTitle;
	}
	
	public NameAdapter(Context context, List<Content> list) {
		this.mContext = context;
		NameAdapter.list = list;
		filtedContact = new ArrayList<PersonAttribute>();
	}
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is stored. Otherwise the holder is read back from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phonebook_list_item, null);
			viewHolder.usrName = (TextView)convertView.findViewById(R.id.usr_name);
			viewHolder.usrNumber = (TextView)convertView.findViewById(R.id.usr_number);
			viewHolder.checkStateBtn = (CheckBox) convertView.findViewById(R.id.checkState);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.catalog);
	        
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
        // View display
		Content mContent = list.get(position);
		
		// A header shows on row 0 and wherever a row's letter differs from the row above. For
		// letters A, A, B, headers appear on rows 0 and 2 only, so rows must be grouped by letter
		// to get one header per group.
		if(position == 0){
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(mContent.getLetter());
		} else {
			Content mContent_catalog = list.get(position-1);
			String lastCatalog = mContent_catalog.getLetter();
			
			if(mContent.getLetter().equals(lastCatalog)) {
				
				viewHolder.tvTitle.setVisibility(View.GONE);
			} else {
				viewHolder.tvTitle.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText(mContent.getLetter());
			}
			
		}
		viewHolder.usrName.setText(this.list.get(position).getName());  
		viewHolder.usrNumber.setText(this.list.get(position).getNumber());
		viewHolder.checkStateBtn.setChecked(this.list.get(position).getCheckState()); 
      
		return convertView;
	}
	/**
     * Toggles the check state of the contact at the given position.
     * @param position
     */
    public void setIsSelected(int position) {
        // The row's current check flag decides whether this call deselects it or selects it.
        if(list.get(position).getCheckState())
        {
            list.get(position).setCheckState(false);
           // Unchecking removes the one selected entry with this row's name and number, so another
           // checked contact sharing the number stays selected.
           Iterator<PersonAttribute> iterator = filtedContact.iterator();
           while(iterator.hasNext()) {
               PersonAttribute element=iterator.next();
    	           if (element.getPhoneNumber().equals(list.get(position).getNumber())
    	        		   && Objects.equals(element.getUsrName(), list.get(position).getName())) {
    	               iterator.remove();
    	               break;
    	           }
    	       }
        }else {
             // Selecting appends a new pair without looking for an existing one. Only the flag
             // toggle keeps one entry per row.
             list.get(position).setCheckState(true);  
             PersonAttribute personAttr = new PersonAttribute();
             personAttr.setUsrName(list.get(position).getName());
             personAttr.setPhoneNumber(list.get(position).getNumber());
             filtedContact.add(personAttr);
        }
        notifyDataSetChanged();
    }
    
    /**
     * All selected
     */
    public void allCheck() {
        // Clearing first means repeated calls leave exactly one entry per row instead of piling up
        // copies.
        filtedContact.clear();
        for (int i = 0; i < list.size(); i++)
        {
            list.get(i).setCheckState(true);  
            PersonAttribute personAttr = new PersonAttribute();
    		personAttr.setUsrName(list.get(i).getName());
    		personAttr.setPhoneNumber(list.get(i).getNumber());
    		filtedContact.add(personAttr);
        }
        notifyDataSetChanged();
    }
    /**
     * Clears all selections.
     */
    public void repealCheck() {
        // Every flag is reset before the selection list is emptied, so all rows redraw unchecked.
        for (int i = 0; i < list.size(); i++)
        {
            list.get(i).setCheckState(false);
        }
        filtedContact.clear();
        notifyDataSetChanged();
    }
    
    public  ArrayList<PersonAttribute> getFiltedContact() {
        return filtedContact;
    }
	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int sectionIndex) {
		return 0;
	}

	public int getPositionForSection(int sectionIndex) {
		// section '!' maps to the top of the list
		if(sectionIndex == '!') {
			return 0;
		}
		// This returns the first row whose letter starts with the section character. For
		// example, if the first 'B' is at index 3, the result is 3. It returns -1 when no row
		// matches. Every letter must be non-empty, or charAt(0) throws.
		for(int index=0; index<getCount(); index++) {
			Content mContent = list.get(index);
			String name = mContent.getLetter();
			char firstChar = name.toUpperCase().charAt(0);
			if(firstChar == sectionIndex){
				return index;
			} 
		}
		return -1;
	}
}
