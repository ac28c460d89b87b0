package com.jalvovik.weimi.aidl;

import com.jalvovik.weimi.aidl.AidlBean;

interface WeimiAIDL {
	AidlBean getBean();
	void setBean(in AidlBean bean);
	String getIgexin_id();
}
