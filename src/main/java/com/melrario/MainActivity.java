/*
 * Bridges the game engine and a native SDK. onCreate checks the network, asks for storage
 * permission and sets up Common and WDQCPlatform, and the game side then calls the public methods.
 * Payments and shares parse a JSON string, call WDQCPlatform, and report back through
 * Unity3DCallback as JSON objects. forceUpdate runs gameUpdate on a background thread. gameUpdate
 * reads vc, which onCreate must set first, and hands the response to dialog on the UI thread. The
 * "sdupdate" callback's update value is -2 on a request failure, -1 on a non-200 status, 1 when
 * ret is "0" and 0 for any other ret.
 */
package com.melrario;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.onevcat.uniwebview.AndroidPlugin;
import com.velvenia.japansdk.SDKManager.WDQCPlatform;
import com.velvenia.japansdk.listener.PayListener;
import com.velvenia.japansdk.listener.ShareListener;
import com.velvenia.japansdk.share.FacebookShare;
import com.velvenia.japansdk.share.GoogleShare;
import com.velvenia.sdo.utils.APNUtil;
import com.velvenia.sdo.utils.CallbackListener;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.MiscUtil;
import com.velvenia.sdo.utils.PackageUtil;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AndroidPlugin 
{
	/**
	 * Self reference, so the anonymous Runnables and listeners below can pass this activity to
	 * WDQCPlatform.
	 */
	private MainActivity activity = this;
	
	/**
	 * App version code, set in onCreate and sent as the vc query parameter by gameUpdate; it stays
	 * 0 if gameUpdate runs before onCreate.
	 */
	private int vc=0;

	/**
	 * Permissions that requestRuntimePermissions asks for when they are not yet granted.
	 */
	private static String[] permissions = new String[] {
	        "android.permission.WRITE_EXTERNAL_STORAGE"//这里填写权限，逗号隔开
	};	

	/**
	 * Log tag for every Log call in this class.
	 */
	private String TAG = "mygjjapan";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Called before super.onCreate; any reflection failure is caught and printed, so startup
		// continues.
		closeAndroidPDialog();
		super.onCreate(savedInstanceState);
		
		vc = PackageUtil.getVersionCode();
		
		// 未连接，Internet接続してみてく
		if (!APNUtil.isNetworkAvailable()) 
		{
			// With no network, all SDK setup is skipped; the dialog's callback finishes the
			// activity and then ends the process with System.exit(0).
			MiscUtil.errorExit("未連結し、インターネット接続してみてください", "確認する",
					new CallbackListener<Integer>() {
						@Override
						public void callback(Integer result) {
							finish();
							System.exit(0);
						}
					});
		} else {
			//android6.0动态权限
	        requestRuntimePermissions();
			
			// 初始化游戏曰本sdk需要
			Common.Init();
			//ゲーム内にログインボタンを表示する
			Common.SetLoginPanel(false);
			//未知の致命的なエラー、ゲームを再開してください！
			Common.SetFatalMsg("未知のエラー、ゲームを再開してください!","確認する",null);
			//统计模块
			Common.SupportBugly(true);
			Common.SupportTalkingData(false);
			Common.SupportXGPush(false);
			Common.SupportQCloud(false);
					
			// Reached only on the networked path, after Common has been configured.
			initSDK();
		}

	}
	//support6.0 ,get request runtime permissions
    @TargetApi(Build.VERSION_CODES.M)
    public void requestRuntimePermissions() 
    {
        // Collects only the permissions that are not yet granted, so a call made when all are
        // granted requests nothing.
        List<String> permissionList = new ArrayList<String>();
        for(String permission : permissions){
            if (ContextCompat.checkSelfPermission(MainActivity.this, permission) !=
                    PackageManager.PERMISSION_GRANTED)
                permissionList.add(permission);
        }
        if(!permissionList.isEmpty()){
            // Request code 1 identifies this request in the permission result callback.
            ActivityCompat.requestPermissions(this,permissionList.
                    toArray(new String[permissionList.size()]),1);
        }
    }
    
	//--------------------------------以下是接口--------------------------------

	//设置渠道，没有就不用写
	public void setPublisher(String publisher) 
	{
		Log.i(TAG, "publisher:"+publisher);
	}
	
	//设置分辨率
	public void setResolution(int w, int h) 
	{
		Log.i(TAG, "w:"+w);
		Log.i(TAG, "h:"+h);
	}

	//设置服务器ID
	public void setServerId(String serverId)
	{
		Log.i(TAG, "serverId:"+serverId);
	}
	
	//是否登录过，返回是否
	public boolean IsLogined(boolean doLoginWhenNotLogined) 
	{
		// Always reports logged in; doLoginWhenNotLogined is ignored.
		return true;
	}
	
	//如果为游客使用了，则返回true;
	public boolean IsVisitor() 
	{
		// Always reports a non-visitor.
		return false;
	}
	
	//玩家等级
	public void roleLevelChanged(int newLevel)
	{
		Log.i(TAG, "newLevel:"+newLevel);
	}
	
	//玩家昵称
	public void roleNameChanged(boolean isCreate,String roleName) 
	{
		Log.i(TAG, "roleName:"+roleName);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Common.Uninit runs after the superclass teardown.
		destroySDK();
	}
	
	private void destroySDK() 
	{
		//游戏退出，资源回收
		Common.Uninit();
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{    
        // Every result, whatever its request code, is forwarded to both the Facebook and the
        // Google share handlers in turn.
        super.onActivityResult(requestCode, resultCode, data);
        
		//fb
        FacebookShare.manager.onActivityResult(requestCode, resultCode, data);
		  
		//gl
    	GoogleShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	public void submitExtendData(final String data)
	{
		Log.d(TAG,"数据统计:"+data);
	}
	
	/**
	 * Makes the String constructor of PackageParser$Package accessible without invoking it. It
	 * then gets the current ActivityThread through its static currentActivityThread method and
	 * sets that thread's mHiddenApiWarningShown field to true. If any of these classes or members
	 * is missing, the exception is printed and no later step runs.
	 */
	private void closeAndroidPDialog()
	{
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);

            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Static method, so null is passed as the receiver.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * All three arguments are ignored; gameUpdate does blocking network I/O, so it runs on a new
	 * thread.
	 */
	public void forceUpdate(String areaID, int nTimeout, int nMobileDownloadMaxValue)
	{
		// 在后台线程检查版本更新
		new Thread() {
			public void run() {
				super.run();
				gameUpdate();
			};
		}.start();
	}
	
	//--------------------------------sdk接口开始 --------------------------------

	public void initSDK() {
		// Passes the application context, the string "fb_fcm" and SDKConfig.URL.
		WDQCPlatform.getInstance().initSDK(getApplicationContext(), "fb_fcm", SDKConfig.URL);
	}
	
	/**
	 * Empty body, as are the other account, role, server and panel methods below, so calls from
	 * the game have no effect.
	 */
	public void login() {
		
	}

	public void switchAccount() {
		
	}
	public void logout() {
		
	}

	public void playerState(int dataType) {
		
	}

	public void createRole(String data) {
		
	}

	public void selectServer(String data) {
		
	}
	
	public void ShowBindAccount() {
		
	}
	
	public void HideBindAccount() {
		
	}
	
	public void ShowPlatformPayPanel() {
		
	}
	
	public void HidePlatformPayPanel() {
		
	}
	
	/**
	 * Expects JSON with productID, productName, payAmount, zoneId, source, pfid and pfuid;
	 * optString and optInt return an empty string or 0 for missing keys instead of throwing.
	 */
	public void pay(final String data) {
		Log.d(TAG, "支付:" + data);
		
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(data);
					final String productId = jsonObject.optString("productID");
					final String productName = jsonObject.optString("productName");
					int payAmount = jsonObject.optInt("payAmount");
					// Integer division by 100: a payAmount of 1299 gives "12", and 50 gives "0".
					final String amount = String.valueOf(payAmount/100);
					
					String zoneId = jsonObject.optString("zoneId");
					final String source = jsonObject.optString("source");
					
					String pfid = jsonObject.optString("pfid");
					String pfuid = jsonObject.optString("pfuid");
					
					// pfid, pfuid, zoneId and source are packed into exinfo as a JSON string, with
					// zoneId stored under the key zid.
					JSONObject payJsonObject = new JSONObject();
					payJsonObject.put("pfid", pfid);
					payJsonObject.put("pfuid", pfuid);
					payJsonObject.put("zid", zoneId);
					payJsonObject.put("source", source);
					
					Map<String, String> payInfo = new HashMap<String, String>();
					payInfo.put("secret", "YOUR_PAY_SECRET");
					payInfo.put("productid", productId);
					payInfo.put("exinfo", payJsonObject.toString());
					WDQCPlatform.getInstance().platformPay(activity,payInfo,new PayListener() {
						@Override
						public void onPayCallback(int error_code, String message, Map<String, String> payinfo) {
							 // Success is reported only when error_code is 0 and payinfo is
							 // non-null; the SDK's orderno and productid become orderid and
							 // googleProductid.
							 if(error_code == 0 && payinfo != null)
							 {
								 try {
									 JSONObject jObject = new JSONObject();
									 jObject.put("orderid", payinfo.get("orderno"));
									 jObject.put("gameProductid", productId);
									 jObject.put("gameProductname", productName);
									 jObject.put("googleProductid", payinfo.get("productid"));
									 jObject.put("amount", amount);
									 jObject.put("source", source);

									 Unity3DCallback.doPayResultCallback(ErrorCode.SUCCESS, jObject);
								 } catch(Exception e) {
									 e.printStackTrace();
								 }
							 }
							 
							 // Only -1 is reported as a failure; any other non-zero code, or 0
							 // with a null payinfo, sends no callback to the game.
							 if(error_code == -1)
							 {
								 try {
									 JSONObject jObject = new JSONObject();
									 jObject.put("gameProductid", productId);

									 Unity3DCallback.doPayResultCallback(ErrorCode.ERROR_PAY_FAIL, jObject);
								 } catch(Exception e) {
									 e.printStackTrace();
								 }
							 }
						}			
					});
					
				} catch (JSONException e) {
					// Malformed input JSON is only printed: no SDK call is made and no callback is
					// sent.
					e.printStackTrace();
				}
			}
		});
	}
	
	public void ShowPlatformCenterPanel() {
		
	}
	
	public void HidePlatformCenterPanel() {
		
	}
	
	/**
	 * msgId is ignored and routing depends on funcName; only SDKConfig.Share is handled, and a
	 * missing funcName throws a JSONException that is printed.
	 */
	public void sendMessageToSDK(int msgId, String msgBody) {
		try {
			String action = new JSONObject(msgBody).getString("funcName");
	
			if (action.equals(SDKConfig.Share)) {
				Log.d(TAG, "分享请求" + msgBody);
				
				share(msgBody);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All six keys are read with getString, so a missing key aborts the share and no callback is
	 * sent. messageIndex is captured so the game can match each result to its request.
	 */
	public void share(final String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			final String messageIndex = jsonObject.getString("messageIndex");
			String title = jsonObject.getString("title");
			String desc = jsonObject.getString("desc");
			String linkUrl = jsonObject.getString("linkUrl");
			String localPath = jsonObject.getString("localPath");
			String platform = jsonObject.getString("platform");
			
			// An unknown platform does nothing and sends no callback; the Google and Twitter calls
			// receive no desc.
			if (platform.equals(SDKConfig.Tag_Facebook)) {
				WDQCPlatform.getInstance().platformFBShare(activity, localPath, linkUrl, title, desc, new ShareListener() {
					@Override
					public void onShareCallback(boolean success, String msg) {
						shareCallback(SDKConfig.Tag_Facebook, messageIndex, success);
					}
				});
			} else if (platform.equals(SDKConfig.Tag_Google)) {
				WDQCPlatform.getInstance().platformGShare(activity, localPath, linkUrl, title, new ShareListener() {
					@Override
					public void onShareCallback(boolean success, String msg) {
						shareCallback(SDKConfig.Tag_Google, messageIndex, success);
					}
				});
			} else if (platform.equals(SDKConfig.Tag_Twitter)) {
				WDQCPlatform.getInstance().platformTShare(activity, localPath, linkUrl, title, new ShareListener() {
					@Override
					public void onShareCallback(boolean success, String msg) {
						shareCallback(SDKConfig.Tag_Twitter, messageIndex, success);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds {"funcName":"share","funcParams":{"platform":...,"messageIndex":...}}; success or
	 * failure is carried only by the error code.
	 */
	private void shareCallback(String platform, String messageIndex, boolean callSuccess) {
		try {
			JSONObject jsonObject = new JSONObject();

			JSONObject jObject = new JSONObject();
			jObject.put("platform", platform);
			jObject.put("messageIndex", messageIndex);
			
			jsonObject.put("funcParams", jObject);
			jsonObject.put("funcName", SDKConfig.Share);
			
			if (callSuccess) {
				Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, jsonObject);
				Log.i(TAG, "分享回调字符串:" + jsonObject.toString());
			} else {
				Unity3DCallback.doUnityfuncCallback(ErrorCode.ERROR_FAIL, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs off the UI thread. Example: with vc 12, the request query is "?pfid=1001&vc=12"
	 * appended to SDKConfig.URL_VERSION.
	 */
	private void gameUpdate()
	{
		String uploadData = "";
		String path = SDKConfig.URL_VERSION + "?pfid=" + SDKConfig.platformId + "&vc=" + vc;
		
		try {
			URL url = new URL(path);
			HttpURLConnection conn =(HttpURLConnection) url.openConnection();
            // Five-second connect and read limits bound the wait; a timeout goes to the catch
            // block, which reports -2.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
         
            //获得网络的状态码
            int code = conn.getResponseCode();
            
            if (code == HttpURLConnection.HTTP_OK) {
            	 // Body lines are joined with no separator and then parsed as one JSON text by
            	 // dialog.
            	 BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                 String lines;
                 while ((lines = in.readLine()) != null) {
                     uploadData += lines;
                 }
                 in.close();
                 
                 // Final copy so the Runnable can capture it; dialog builds an AlertDialog, so it
                 // has to run on the UI thread.
                 final String upData = uploadData;
                 runOnUiThread(new Runnable() {
						public void run() {
							dialog(upData);
						}
					});
            } else {
            	try {
	            	JSONObject retObject = new JSONObject();
	    			JSONObject jObject = new JSONObject();
	    			// -1 means the server answered with a status other than 200.
	    			jObject.put("update", String.valueOf(-1));
	    			retObject.put("funcParams", jObject);
	    			retObject.put("funcName", "sdupdate");
	    			
	    			Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, retObject);
	    			Log.i(TAG, "强更回调字符串:" + retObject.toString());
            	}catch (JSONException e) {
            		e.printStackTrace();
				}
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            
            try {
            	JSONObject retObject = new JSONObject();
    			JSONObject jObject = new JSONObject();
    			// -2 covers any exception in the request, such as a bad URL, a connect or read
    			// failure, or a timeout.
    			jObject.put("update", String.valueOf(-2));
    			retObject.put("funcParams", jObject);
    			retObject.put("funcName", "sdupdate");
    			
    			Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, retObject);
    			Log.i(TAG, "强更回调字符串:" + retObject.toString());
        	}catch (JSONException jsonException) {
        		jsonException.printStackTrace();
			}
        }
	}
	
	/**
	 * A ret of "0" means an update is required: update 1 is sent first, then the non-cancelable
	 * dialog is shown. A JSONException, for example when msg is not itself a JSON string, is
	 * printed, and if it happens after the callback, no dialog appears.
	 */
	private void dialog(String data)
	{
		Log.i(TAG,"版本更新:"+data);
		try {
			JSONObject dataObject = new JSONObject(data);
			String ret = dataObject.optString("ret");
			if (ret.equals("0")) {
				JSONObject retObject = new JSONObject();
    			JSONObject jObject = new JSONObject();
    			jObject.put("update", String.valueOf(1));
    			retObject.put("funcParams", jObject);
    			retObject.put("funcName", "sdupdate");
    			
    			Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, retObject);
    			Log.i(TAG, "强更回调字符串:" + retObject.toString());
    			
				String msg = dataObject.optString("msg");
				JSONObject msgJson = new JSONObject(msg);
				final String url = msgJson.optString("url");
				String title = msgJson.optString("title");
				JSONArray array = msgJson.optJSONArray("content");
				
				String realContent ="";
				
				// Each entry is prefixed with a newline, so ["a","b"] gives "\na\nb"; a null array
				// leaves the message empty.
				for (int i = 0; array != null && i < array.length(); i++) {
					String content = msgJson.optJSONArray("content").optString(i);
					realContent += "\n"+content;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(realContent);
				builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							try {	
								// 保持对话框显示，防止点击后关闭
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
									
								if (url.indexOf("http://") !=- 1|| url.indexOf("https://")!=- 1) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// resolveActivity checks that some activity can handle the
									// intent, since startActivity throws when none exists.
									if (intent.resolveActivity(getPackageManager()) != null)
										startActivity(intent);
										
								} else {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id="+getPackageName()));
									intent.setPackage("com.android.vending");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if (intent.resolveActivity(getPackageManager()) != null)
											startActivity(intent);
									else {
										Intent intent2 = new Intent(Intent.ACTION_VIEW);
										intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
										intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										if (intent2.resolveActivity(getPackageManager()) != null)
											startActivity(intent2);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}							
						}
				});
				// Back cannot close the dialog; its OK button also reopens the store without
				// dismissing it.
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
			    dialog.show();
				onPause();
			} else {
				JSONObject retObject = new JSONObject();
    			JSONObject jObject = new JSONObject();
    			// 0 means no update is needed, including when ret is missing.
    			jObject.put("update", String.valueOf(0));
    			retObject.put("funcParams", jObject);
    			retObject.put("funcName", "sdupdate");
    			
    			Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, retObject);
    			Log.i(TAG, "强更回调字符串:" + retObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
