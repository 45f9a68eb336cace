package com.soltavan.contactpro.ui.noticeservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One pushed notice, filled by NoticeUtils.paserNoticeAdData from an entry of the server's "msgs"
 * array. ShowService passes it in intents and keeps it, serialized, as the key of its install
 * tracking map. Equality is identity.
 */
public class NoticeAdData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Server time of the reply ("nowtime"), sent back as the next "lst" anchor. */
	private String nowTime;
	/** Notice id ("id"), a decimal integer string. */
	private String id;
	/** Statistics id ("logid"). */
	private String logid;
	/** "push_type": "0" store link, "1" and "2" web link, "3" no tap action. */
	private String pushType;
	/** "url", opened on a tap. */
	private String pushUrl;
	private String appTitle;
	private String notifyTitle;
	private String notifyContent;
	/** Icon url ("app_icon"). */
	private String appIcon;
	/** Package of the promoted app ("package_name"), or null. */
	private String packageName;
	private String size;
	private String number;
	private String updateTime;
	private String appContent;
	/** Preview image urls ("app_preview"). */
	private ArrayList<String> appPreviews = new ArrayList<String>();
	/** Packages whose presence stops the notice ("opkgs"); never null. */
	private ArrayList<String> filterPackages = new ArrayList<String>();

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setAppContent(String appContent) {
		this.appContent = appContent;
	}

	public void addAppPreview(String url) {
		appPreviews.add(url);
	}

	public List<String> getFilterPackages() {
		return filterPackages;
	}

	public void addFilterPackage(String packageName) {
		filterPackages.add(packageName);
	}
}
