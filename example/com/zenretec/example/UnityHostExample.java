package com.zenretec.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.stubs.AdServer;
import com.zenretec.unity.ZenreTecPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Does Unity's part under Robolectric: Unity starts ZenreTecPlugin as its activity and its C#
 * script calls the plugin's static methods. The ad server is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private static boolean impressionSent(AdServer server) {
		for (AdServer.Request request : server.getRequests()) {
			if ("imp".equals(request.params.get("type"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showBannerThenPauseAndResume() throws Exception {
		AdServer server = new AdServer();
		server.addAd("{\"ad_network_type\":\"type_banner\",\"ad_network\":\"demo-network\",\"timeout\":30,"
				+ "\"image_url\":\"" + server.getBaseUrl() + "/banner.png\",\"click_url\":\"http://127.0.0.1/landing\"}");
		PAAdServerAPIManager.setDefaultBaseUrl(server.getBaseUrl());

		// setup() takes the plugin activity through create, start and resume, as launching it from
		// Unity would.
		Robolectric.buildActivity(ZenreTecPlugin.class).setup();
		ZenreTecPlugin.displayAdLayouts("demo-game", "Bottom|HorCenter", true, 320, 50, true, true);
		// Runs the main looper until the banner is shown and its impression is sent.
		for (int i = 0; i < 2000 && !impressionSent(server); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The real sleep gives the SDK's and the server's own threads time to run. The loop
			// ends at the first impression or after 2000 rounds, about 20 s of looper clock, and
			// does not fail either way.
			Thread.sleep(5);
		}

		ZenreTecPlugin.pauseAdService();
		ZenreTecPlugin.resumeAdService();
		// Runs what resume posted to the main looper before the log is printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("The ad server got:");
		for (AdServer.Request request : server.getRequests()) {
			String type = request.params.get("type");
			System.out.println("  " + request.path + (type == null ? "" : " type=" + type));
		}
		server.stop();
	}
}
