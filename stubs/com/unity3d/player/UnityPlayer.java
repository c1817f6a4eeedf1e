// Stand-in for Unity's UnityPlayer, the host engine, which cannot be had here. It holds the current
// activity, and keeps and prints each message a script would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Each message as "object.method: message", in the order sent. */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Only records and prints; Unity delivers to a GameObject.
	 */
	public static void UnitySendMessage(String objectName, String methodName, String message) {
		String line = objectName + "." + methodName + ": " + message;
		messages.add(line);
		System.out.println("Unity received " + line);
	}
}
