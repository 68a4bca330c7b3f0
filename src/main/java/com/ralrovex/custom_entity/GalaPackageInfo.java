/*
 * Carries one template file of the festival library as plain get/set fields. It has no constructor
 * that takes values, so callers fill it in one field at a time after creating it.
 */
package com.ralrovex.custom_entity;

import android.graphics.Bitmap;

/*
 * 节日短信包（模板文件）列表项的实体类
 */
public class GalaPackageInfo {
	private int fileID;//file ID
	private String fileIconUrl;//Icon name on the server
	private String fileName;//file title
	private String createDate;//creation date
	/**
	 * Integer rather than int, so this stays null until set, unlike fileID, which reads 0 when it
	 * was never set.
	 */
	private Integer groupID;//festival ID
	private Integer importState;//content import state
	/**
	 * Holds the decoded image in memory, apart from fileIconUrl, which only names it; null until a
	 * bitmap is assigned.
	 */
	private Bitmap packageIcon;//file icon(local)
	
	public int getFileID() {
		return fileID;
	}
	public void setFileID(int fileID) {
		this.fileID = fileID;
	}
	public String getFileIconUrl() {
		return fileIconUrl;
	}
	public void setFileIconUrl(String fileIconUrl) {
		this.fileIconUrl = fileIconUrl;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public Integer getGroupID() {
		return groupID;
	}
	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}
	public Integer getImportState() {
		return importState;
	}
	public void setImportState(Integer importState) {
		this.importState = importState;
	}
	public Bitmap getPackageIcon() {
		return packageIcon;
	}
	public void setPackageIcon(Bitmap packageIcon) {
		this.packageIcon = packageIcon;
	}
}
