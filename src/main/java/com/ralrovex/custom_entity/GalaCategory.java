package com.ralrovex.custom_entity;

import android.graphics.Bitmap;

/*
 * This class is the bean class related to the list item of festival package
 */
public class GalaCategory {
	/**
	 * Each field starts as null until its setter runs, so getGroupID and getUpdate_state may
	 * return null rather than 0. Callers that unbox them to int must set them first.
	 */
	private String GroupTitle;//List item title
	private String iconUrl;//Icon related to its Url
	private Bitmap galaIcon;//Festival Logo(local)
	private Integer groupID;//festival ID
	private Integer update_state;//festival package update state
	
	public Bitmap getGalaIcon() {
		return galaIcon;
	}
	public void setGalaIcon(Bitmap galaIcon) {
		this.galaIcon = galaIcon;
	}
	public Integer getGroupID() {
		return groupID;
	}
	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}
	public String getGroupTitle() {
		return GroupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		GroupTitle = groupTitle;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public Integer getUpdate_state() {
		return update_state;
	}
	public void setUpdate_state(Integer update_state) {
		this.update_state = update_state;
	}
}
