/*
 * Tests SurveyManager's survey check, survey delete and token encryption against a local
 * AgentApiServer. setUp stores an app key, registers BouncyCastle for RSA on the JVM, and points
 * the survey info URL, the delete URL and the SDK API at the server. check() starts checkSurvey
 * and pumps the main looper for up to about five seconds until the callback answers. Survey state
 * is read straight from tracking_prefs as pref_survey_status and pref_survey_check.
 */
package com.almeren.client.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.almeren.client.android.PlacedAgentInternal;
import com.almeren.client.android.SdkTestSupport;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import agentapi.AgentApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyManagerTest {
	private Application app;
	private SharedPreferences prefs;
	private AgentApiServer server;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("tracking_prefs", Context.MODE_PRIVATE);
		TrackingPrefs.setAppKey(app, "app-key");
		// An Android device has the "BC" provider; the JVM gets the served one.
		Security.addProvider(new BouncyCastleProvider());
		server = new AgentApiServer(0);
		server.start();
		String base = "http://localhost:" + server.getPort();
		SurveyManager.surveyInfoUrl = base + "/api/v2/user/me/info";
		SurveyManager.surveyDeleteUrl = base + "/delete_survey";
		// The SDK's start syncs the client config from the same server.
		SdkTestSupport.useLocalApi(base + "/api/v2");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<Boolean> check(Activity activity) throws InterruptedException {
		final List<Boolean> answers = new ArrayList<Boolean>();
		SurveyManager.checkSurvey(activity, new SurveyStatusCallback() {
			public void onSurveyStatusUpdate(boolean hasActiveSurvey) {
				answers.add(hasActiveSurvey);
			}
		});
		// Up to 200 rounds of a 25 ms sleep followed by a main-looper idle, so the answer can
		// arrive even if it is posted to the main thread.
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers;
	}

	@Test
	public void checkWithAFailedRequestOrWithoutNetworkAnswersFalse() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Status starts as true, so the test can see the failed request reset it to false; no
		// subject is registered on the server.
		prefs.edit().putBoolean("pref_survey_status", true).commit();
		assertEquals("[false]", check(activity).toString());
		assertFalse(prefs.getBoolean("pref_survey_status", true));

		// A null active network means no connection: the check still answers false and clears the
		// status. Neither this check nor the failed one above stored pref_survey_check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		prefs.edit().putBoolean("pref_survey_status", true).commit();
		assertEquals("[false]", check(activity).toString());
		assertFalse(prefs.getBoolean("pref_survey_status", true));
		assertFalse(prefs.contains("pref_survey_check"));

		// A delete that cannot reach the server keeps the participation.
		prefs.edit().putBoolean("pref_survey_status", true).commit();
		SurveyManager.deleteSurvey(app);
		// deleteTask is read by reflection. It becomes null once the delete has finished, which is
		// how the test waits for it.
		Field deleteTask = SurveyManager.class.getDeclaredField("deleteTask");
		deleteTask.setAccessible(true);
		for (int i = 0; i < 200 && deleteTask.get(null) != null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(deleteTask.get(null));
		assertTrue(prefs.getBoolean("pref_survey_status", false));
	}

	@Test
	public void checkAndDeleteReachTheSurveyServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlacedAgentInternal agent = PlacedAgentInternal.getInstance(app, "app-key");
		// Registers the subject with no client config. Until addActiveSurvey, the check answers
		// false.
		server.addSubject(agent.getUsername(), agent.getUserId(), null);
		assertEquals("[false]", check(activity).toString());
		assertTrue(prefs.contains("pref_survey_check"));
		server.addActiveSurvey(agent.getUsername(), agent.getUserId());
		assertEquals("[true]", check(activity).toString());
		assertTrue(prefs.getBoolean("pref_survey_status", false));

		SurveyManager.deleteSurvey(app);
		for (int i = 0; i < 200 && prefs.getBoolean("pref_survey_status", false); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(prefs.getBoolean("pref_survey_status", true));
		// The server received exactly one delete token.
		assertEquals(1, server.getDeleteTokens().size());
	}

	@Test
	public void tokenIsRsaEncryptedWithFreshPadding() {
		// A 256-byte result matches one 2048-bit RSA block. Two calls with the same input differ
		// because the padding is randomized.
		String token = SurveyManager.encryptToken("user", "id");
		assertEquals(256, Base64.decode(token, Base64.DEFAULT).length);
		assertNotEquals(token, SurveyManager.encryptToken("user", "id"));
	}
}
