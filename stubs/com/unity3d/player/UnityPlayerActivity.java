/*
 * Stand-in for Unity's player activity (com.unity3d.player.UnityPlayerActivity), which ships with
 * the Unity engine. The engine is not rebuilt: this is a plain Activity, and the game's activity
 * overrides its lifecycle methods and calls through to them.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
