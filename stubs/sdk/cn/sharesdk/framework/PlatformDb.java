// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform was authorized with.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String token, userId, userName;

	PlatformDb(String token, String userId, String userName) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
