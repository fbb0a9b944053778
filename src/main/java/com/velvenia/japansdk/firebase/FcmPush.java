/*
 * Starts Firebase for the given context and asks for this installation's push token in the
 * background. The token is written to the log when the request succeeds; otherwise the error is
 * logged.
 */
package com.velvenia.japansdk.firebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FcmPush {
	private static String TAG = "FcmPush";

	/**
	 * Initialises Firebase and asks for the push token; the token or the failure is logged.
	 */
	public static void init(Context context) {
		// The default FirebaseApp has to exist before FirebaseInstanceId.getInstance() is called,
		// so initialisation comes first.
		FirebaseApp.initializeApp(context);
		// The listener runs later, once the token request completes; init returns at once and
		// gives its caller no token.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task) {
				if (task.isSuccessful()) {
					Log.i(TAG, "fcm token: " + task.getResult().getToken());
				} else {
					Log.e(TAG, "fcm token failed", task.getException());
				}
			}
		});
	}
}
