package com.jalvovik.weimi.aidl;

parcelable AidlBean;
