/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which ships with the Unity
 * engine. The engine is not rebuilt: UnitySendMessage hands each message to whatever plays the
 * Unity side (the start prints it, a test records it); with nobody there it is logged.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /** Whatever plays the Unity side of the bridge. */
    public interface UnitySide {
        void onMessage(String gameObject, String methodName, String message);
    }

    public static volatile UnitySide unitySide;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        UnitySide side = unitySide;
        if (side != null) {
            side.onMessage(gameObject, methodName, message);
        } else {
            Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
        }
    }
}
