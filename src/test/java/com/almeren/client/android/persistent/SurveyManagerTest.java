package com.almeren.client.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.almeren.client.android.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyManagerTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("tracking_prefs", Context.MODE_PRIVATE);
		TrackingPrefs.setAppKey(app, "app-key");
		// An Android device has the "BC" provider; the JVM gets the served one.
		Security.addProvider(new BouncyCastleProvider());
	}

	private List<Boolean> check(Activity activity) throws InterruptedException {
		final List<Boolean> answers = new ArrayList<Boolean>();
		SurveyManager.checkSurvey(activity, new SurveyStatusCallback() {
			public void onSurveyStatusUpdate(boolean hasActiveSurvey) {
				answers.add(hasActiveSurvey);
			}
		});
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers;
	}

	@Test
	public void checkWithoutNetworkOrWithAFailedRequestAnswersFalse() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs.edit().putBoolean("pref_survey_status", true).commit();
		assertEquals("[false]", check(activity).toString());
		assertFalse(prefs.getBoolean("pref_survey_status", true));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		prefs.edit().putBoolean("pref_survey_status", true).commit();
		assertEquals("[false]", check(activity).toString());
		assertFalse(prefs.getBoolean("pref_survey_status", true));
		assertFalse(prefs.contains("pref_survey_check"));
	}

	@Test
	public void restClientSignsInAndReadsTheAnswer() throws Exception {
		final List<String> requests = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] body = "{\"hasActiveSurvey\":true}".getBytes();
			exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 200 : 204,
					exchange.getRequestMethod().equals("GET") ? body.length : -1);
			exchange.getResponseBody().write(exchange.getRequestMethod().equals("GET") ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			RestClient client = new RestClient();
			client.setBasicAuth("user", "id");
			client.addParam("version", "1");
			assertTrue(client.getJson(base + "/user/me/info").getBoolean("hasActiveSurvey"));
			assertTrue(new RestClient().delete(base + "/delete_survey"));
			assertEquals("GET /user/me/info?version=1 Basic dXNlcjppZA==", requests.get(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void deleteRecordsNoSurvey() throws Exception {
		prefs.edit().putBoolean("pref_survey_status", true).commit();
		SurveyManager.deleteSurvey(app);
		for (int i = 0; i < 200 && prefs.getBoolean("pref_survey_status", true); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(prefs.getBoolean("pref_survey_status", true));
	}

	@Test
	public void tokenIsRsaEncryptedWithFreshPadding() {
		String token = SurveyManager.encryptToken("user", "id");
		assertEquals(256, Base64.decode(token, Base64.DEFAULT).length);
		assertNotEquals(token, SurveyManager.encryptToken("user", "id"));
	}
}
