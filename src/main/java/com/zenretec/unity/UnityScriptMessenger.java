package com.zenretec.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to one method of one object in the Unity scene.
 */
public class UnityScriptMessenger {
	
	private String objectName;
	private String methodName;
	
	public UnityScriptMessenger(String objectName, String methodName) {
		this.objectName = objectName;
		this.methodName = methodName;
	}
	
	public void sendMessage(String message) {
		// Unity finds the object by name in the scene; nothing comes back to the caller.
		UnityPlayer.UnitySendMessage(objectName, methodName, message);
	}
}
