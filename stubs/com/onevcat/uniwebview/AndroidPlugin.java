package com.onevcat.uniwebview;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for UniWebView's activity, MainActivity's base: Unity's activity, nothing more.
 */
public class AndroidPlugin extends UnityPlayerActivity {
}
