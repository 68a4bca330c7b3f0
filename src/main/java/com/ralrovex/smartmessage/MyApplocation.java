/*
 * Holds four lists that live as long as the app process and are shared by the activities through
 * getApplication(). onCreate creates each list empty. Getters return the live list, so changes
 * made through them are seen everywhere. Setters replace the stored reference, so later getters
 * return the new list.
 */
package com.ralrovex.smartmessage;

import android.app.Application;

import com.ralrovex.custom_entity.MsgEntity;
import com.ralrovex.custom_entity.PersonAttribute;

import java.util.ArrayList;

public class MyApplocation extends Application {

	private ArrayList<PersonAttribute> whiteListData;
	private ArrayList<PersonAttribute> phonebookListData;
	private ArrayList<MsgEntity> historyData;
	/**
	 * Read by MsgMultipleSendActivity in onResume and replaced when PhoneBookActivity saves a
	 * selection for it.
	 */
	private ArrayList<PersonAttribute> filtData;
	@Override
	public void onCreate() {
		super.onCreate();
		phonebookListData = new ArrayList<PersonAttribute>();
		filtData = new ArrayList<PersonAttribute>();
		historyData = new ArrayList<MsgEntity>();
		whiteListData = new ArrayList<PersonAttribute>();
	}

	public ArrayList<PersonAttribute> getFiltData() {
		return filtData;
	}

	public void setFiltData(ArrayList<PersonAttribute> filtData) {
		this.filtData = filtData;
	}

	public ArrayList<PersonAttribute> getWhiteListData() {
		return whiteListData;
	}

	public void setWhiteListData(ArrayList<PersonAttribute> whiteListData) {
		this.whiteListData = whiteListData;
	}

	public ArrayList<PersonAttribute> getPhonebookListData() {
		return phonebookListData;
	}

	public void setPhonebookListData(
			ArrayList<PersonAttribute> phonebookListData) {
		this.phonebookListData = phonebookListData;
	}

	public ArrayList<MsgEntity> getHistoryData() {
		return historyData;
	}

	public void setHistoryData(ArrayList<MsgEntity> historyData) {
		this.historyData = historyData;
	}

}
