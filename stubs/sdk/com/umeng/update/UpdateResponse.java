// Stand-in for Umeng's com.umeng.update.UpdateResponse: the version an update check found.
package com.umeng.update;

public class UpdateResponse {
	public String version;
}
