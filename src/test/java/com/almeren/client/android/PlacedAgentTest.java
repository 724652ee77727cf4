/*
 * Runs the public agent against an AgentApiServer on a local port and checks what reaches it:
 * batched session events, client-config sync and storage, and device-info identifiers. start()
 * resets the SDK, points it at the local API, turns the lifecycle off and creates the agent.
 * serve() then registers that agent's subject key and password with the server, together with an
 * optional client config. Posting and syncing happen off the test thread, so the tests poll for up
 * to about five seconds.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import agentapi.AgentApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacedAgentTest {
	private Application app;
	private AgentApiServer server;
	private PlacedAgent agent;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server choose a free port, which getPort reads back when the API URL is
		// built.
		server = new AgentApiServer(0);
		server.start();
		// These tests sync the client config themselves.
		start(false);
	}

	/**
	 * Must run before serve, because serve reads the key and password of the agent created here.
	 * With syncClientConfig false, the sync interval is set to Long.MAX_VALUE so starting does not
	 * fetch the config.
	 */
	private void start(boolean syncClientConfig) throws Exception {
		SdkTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		SdkTestSupport.useLocalApi("http://localhost:" + server.getPort() + "/api/v2");
		AgentConfig.lifecycleEnabled = false;
		if (!syncClientConfig) {
			AgentConfig.configSyncInterval = Long.MAX_VALUE;
		}
		PlacedAgentInternal.getInstance(app, "app-key");
		agent = PlacedAgent.getInstance(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String clientConfig) {
		server.addSubject(agent.getSubjectKey(), agent.getSubjectPassword(), clientConfig);
	}

	@Test
	public void sessionEventsReachTheServer() throws Exception {
		serve(null);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("item", "book");
		// The empty parameter name and the empty event title are both expected to be dropped; only
		// item=book reaches the server.
		parameters.put("", "dropped");
		agent.startSession();
		agent.logEvent("purchase", parameters);
		agent.logEvent("", parameters);
		// This internal event arrives as the second event, with the title MODEL_EVENT.
		EventLogger.logEvent("sleep_reason", "stationary", true);
		agent.endSession();

		// Polls up to 100 times at 50 ms intervals for the batch that is posted in the background.
		for (int i = 0; i < 100 && server.getPosted().isEmpty(); i++) {
			Thread.sleep(50);
		}
		JSONObject batch = new JSONObject(server.getPosted().get(0));
		// The batch's deviceIdentifier is the subject password, not the subject key.
		assertEquals(agent.getSubjectPassword(), batch.getString("deviceIdentifier"));
		JSONArray events = batch.getJSONArray("event");
		assertEquals(2, events.length());
		assertEquals("purchase", events.getJSONObject(0).getString("title"));
		assertEquals("[{\"name\":\"item\",\"value\":\"book\"}]",
				events.getJSONObject(0).getJSONArray("attribute").toString());
		assertEquals("MODEL_EVENT", events.getJSONObject(1).getString("title"));
	}

	@Test
	public void startSyncsTheClientConfig() throws Exception {
		serve("{\"attribute\":[{\"name\":\"s\",\"value\":60000}]}");
		// serve registered the credentials of the agent from setUp. This restart lets the start-up
		// sync fetch that config.
		start(true);
		for (int i = 0; i < 100 && AgentConfig.sleepInterval != 60000L; i++) {
			Thread.sleep(50);
		}
		assertEquals(60000L, AgentConfig.sleepInterval);
		// A positive pref_last_config_sync shows that the time of the sync was stored.
		assertTrue(AgentConfig.getPreferences(app).getLong("pref_last_config_sync", 0) > 0);
	}

	@Test
	public void clientConfigIsAppliedAndStored() {
		// s is applied to sleepInterval and stored as pref_s. The unknown name bogus does not fail
		// the update, and afterwards motionSensing and significantPlacesEnabled are both true.
		serve("{\"attribute\":[{\"name\":\"s\",\"value\":60000},{\"name\":\"bogus\",\"value\":1},"
				+ "{\"name\":\"hw\",\"value\":\"no\"},{\"name\":\"ms\",\"value\":true}]}");
		assertTrue(ClientConfigManager.updateClientConfig(app));
		assertEquals(60000L, AgentConfig.sleepInterval);
		assertTrue(AgentConfig.motionSensing);
		assertTrue(AgentConfig.significantPlacesEnabled);
		assertEquals(60000L, AgentConfig.getPreferences(app).getLong("pref_s", 0));
	}

	@Test
	public void clientConfigAnswersWithoutSettings() {
		// Before serve the server does not know the subject, so the update fails. With a null
		// config it succeeds and leaves sleepInterval at 300000. A body that is not JSON makes it
		// fail.
		assertFalse("not signed in", ClientConfigManager.updateClientConfig(app));
		serve(null);
		assertTrue("no content", ClientConfigManager.updateClientConfig(app));
		assertEquals(300000L, AgentConfig.sleepInterval);
		serve("not json");
		assertFalse(ClientConfigManager.updateClientConfig(app));
	}

	@Test
	public void deviceInfoCarriesTheIdentifiers() throws Exception {
		JSONObject json = new JSONObject(DeviceIdentifiers.collectDeviceInfo(app).toJson());
		assertEquals(agent.getSubjectPassword(), json.getString("identifier"));
		assertEquals("Android", json.getString("osName"));
		Map<String, String> ids = new HashMap<String, String>();
		JSONArray alternates = json.getJSONArray("alternateIdentifier");
		for (int i = 0; i < alternates.length(); i++) {
			ids.put(alternates.getJSONObject(i).getString("name"), alternates.getJSONObject(i).getString("value"));
		}
		assertEquals(AdvertisingIdHelper.getAdvertisingId(app), ids.get("advertising_id"));
		assertNotNull(ids.get("random_id"));
		// The main identifier also appears among the alternates, under the name given by
		// identifierType.
		assertEquals(json.getString("identifier"), ids.get(json.getString("identifierType")));

		// TELEPHONY_SERVICE lookups on this context return null, so device info has to report the
		// carrier as "none".
		Context noTelephony = new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				return Context.TELEPHONY_SERVICE.equals(name) ? null : super.getSystemService(name);
			}
		};
		assertEquals("none", new JSONObject(DeviceIdentifiers.collectDeviceInfo(noTelephony).toJson()).getString("carrier"));
	}
}
