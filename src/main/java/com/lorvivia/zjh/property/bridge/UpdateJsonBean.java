/*
 * Version check result: an upgrade code, the version name and code, the download url and the
 * release notes.
 */
package com.lorvivia.zjh.property.bridge;

/**
 * 版本检查返回的 data（/v3/public/version）
 */
public class UpdateJsonBean implements java.io.Serializable {

	/** upgrade：有新版本，可选更新 */
	public static final int VERSION_OLDER = 1;
	/** upgrade：版本过低，必须更新后才能登录 */
	public static final int VERSION_NOT_ALLOW_LOGIN = 2;

	/**
	 * Compare this with VERSION_OLDER and VERSION_NOT_ALLOW_LOGIN; 0 means current, and any value
	 * other than 0, 1 or 2 matches neither constant.
	 */
	public int upgrade;// 0 已是最新，其余见上面的常量
	public String version;// 版本名
	public Long versionCode;
	public String url;// 新版本下载地址
	public String description;// 更新说明

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
