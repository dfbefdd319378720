// A plain stand-in of the Unity engine's UnityPlayer, with only the members this library calls.
// The game's Unity runtime supplies the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println(gameObject + " " + method + " " + message);
	}
}
