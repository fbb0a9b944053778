/*
 * Constants read by MainActivity: the platform id that gameUpdate sends, the update-check and SDK
 * base addresses, the share platform tags matched in share, and the share funcName value.
 */
package com.melrario;

//游戏曰本sdk配置参数
public class SDKConfig {
	//平台id
	public static final String platformId = "1001";
	//渠道标识
	public static final String publisher = "xnhd";
	//更新版本地址
	public static final String URL_VERSION = "https://gameapi.example/forceupdate/xnhd";
	//接口地址
	public static final String URL = "http://gameapi.example";
	//facebook分享
	public static final String Tag_Facebook = "facebook";
	//twitter分享
	public static final String Tag_Twitter = "twitter";
	//google分享
	public static final String Tag_Google = "google";

	public static final String Share = "share";
	public static final String Pay= "pay";	
}
