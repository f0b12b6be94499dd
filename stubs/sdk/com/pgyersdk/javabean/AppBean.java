/*
 * Stand-in for the Pgyer update-distribution SDK: a new version on offer.
 */
package com.pgyersdk.javabean;

public class AppBean {

	private String releaseNote;
	private String downloadURL;

	public String getReleaseNote() {
		return releaseNote;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
