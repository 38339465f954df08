/*
 * Holds the WeChat official-account app ID as one shared constant.
 */
package com.melnetia.application;

/**
 * 微信应用ID
 */
public class Constants {
	public static final String APP_ID="YOUR_WECHAT_APP_ID";//公众号ID

}
