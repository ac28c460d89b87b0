// Stand-in for the Renren SDK's com.renn.rennsdk.param.GetUserParam: the parameters of /v2/user/get.
package com.renn.rennsdk.param;

public class GetUserParam {
	private Long userId;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
