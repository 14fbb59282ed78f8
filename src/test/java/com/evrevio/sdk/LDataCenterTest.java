/*
 * Tests LDataCenter: one-time set-up of its JSON log file and timer, recording of config, events,
 * pay data and page visits into that file, and periodic rewriting of run info. LDataCenter and
 * JsonFileUtils keep static singletons and a static file path, so setUp clears them before each
 * test and tearDown cancels the timer that init starts. Assertions read the log back from disk, so
 * they check what was written.
 */
package com.evrevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evrevio.sdk.entity.GamerActionEntity;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;
import com.evrevio.sdk.utils.JsonFileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LDataCenterTest {

	private Context app;
	private LDataCenter dc;

	@Before
	public void setUp() throws Exception {
		// The singletons outlive a test: start each test from new ones on its own application.
		reset();
		app = RuntimeEnvironment.getApplication();
		dc = LDataCenter.getInstance(app);
	}

	@After
	public void tearDown() {
		if (dc.timer != null) {
			dc.timer.cancel();
		}
	}

	/**
	 * Nulls the private static mInstance of both classes by reflection, so the next getInstance
	 * builds a new object; it throws NoSuchFieldException if either field is renamed.
	 */
	private static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { LDataCenter.class, JsonFileUtils.class }) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		JsonFileUtils.filePath = "";
	}

	private static JSONObject log() throws Exception {
		// Parses the whole file at the current path as UTF-8; a missing file throws, so tests that
		// delete it must let LDataCenter rewrite it first.
		return new JSONObject(new String(Files.readAllBytes(new File(JsonFileUtils.filePath).toPath()), "UTF-8"));
	}

	@Test
	public void initMakesTheLogOnceAndRecordsConfigAndEvents() throws Exception {
		dc.init();
		Timer timer = dc.timer;
		// The same Timer after a second call shows set-up runs only once after it succeeds.
		dc.init();
		assertSame(timer, dc.timer);
		assertTrue(JsonFileUtils.filePath.startsWith(app.getFilesDir().getPath()));

		dc.setAppConfig("", null, "c1");
		GamerActionEntity act = new GamerActionEntity();
		act.actID = 7;
		act.userID = "u1";
		dc.addEventData(act);
		dc.addPayConfigData(new PayConfigEntity());
		dc.addPayEventData(new PayEventEntity());

		JSONObject log = log();
		JSONObject config = log.getJSONObject("appConfig");
		assertEquals("0|none|c1", config.getString("appId") + "|" + config.getString("configChannelID") + "|"
				+ config.getString("channelID"));
		JSONObject event = log.getJSONArray("events").getJSONObject(0);
		assertEquals("gamerAction|7|u1", event.getString("eventId") + "|" + event.getInt("actID") + "|"
				+ event.getString("userID"));
		assertEquals(1, log.getJSONArray("events").length());
		assertEquals("payConfig", log.getJSONArray("payConfigs").getJSONObject(0).getString("eventId"));
		assertEquals("payEvent", log.getJSONArray("payEvents").getJSONObject(0).getString("eventId"));

		// the id is kept: a new instance has the same one
		reset();
		LDataCenter.getInstance(app);
		assertEquals(log.getString("uuid"), LDataCenter.uuid);
	}

	@Test
	public void initRunsAgainWhileTheLogCannotBeMade() throws Exception {
		// A directory at the log's path makes file creation fail and leaves filePath empty; init
		// is then expected to start a new Timer on each call until the directory is removed.
		File blocker = new File(app.getFilesDir(), "data_center.json");
		blocker.mkdirs();
		dc.init();
		assertEquals("", JsonFileUtils.filePath);
		Timer first = dc.timer;
		dc.init();
		// Cancelled here because tearDown only cancels the timer held at the end.
		first.cancel();
		assertNotSame(first, dc.timer);
		blocker.delete();
		dc.init();
		assertTrue(new File(JsonFileUtils.filePath).isFile());
	}

	@Test
	public void pagesMergeWithinHalfAnHourAndRunTimeIsRefreshed() throws Exception {
		dc.setDebugModel(true);
		dc.init();
		for (int i = 0; i < 2; i++) {
			dc.pageResume("Main", "MainScene");
			Thread.sleep(1100);
			dc.pagePause();
		}
		dc.pageResume("Shop", "ShopScene");
		dc.pagePause(); // a second or less: dropped
		JSONObject log = log();
		// One entry: the two Main visits merge by name into a count of 2, and the Shop visit is
		// not kept.
		assertEquals(1, log.getJSONArray("pages").length());
		JSONObject page = log.getJSONArray("pages").getJSONObject(0);
		assertEquals("Main|2", page.getString("pageName") + "|" + page.getInt("count"));
		assertTrue(page.getInt("stayTime") >= 2); // 1 s or more each, added
		assertFalse(ShadowLog.getLogsForTag("LDataCenter").isEmpty());

		// the 10 s refresh and the 5 s timer's task each rewrite the run info
		Looper main = Looper.getMainLooper();
		shadowOf(main).idle();
		File file = new File(JsonFileUtils.filePath);
		// Deleting the log first means runInfo found afterwards must have been written again by
		// the step under test.
		file.delete();
		shadowOf(main).idleFor(Duration.ofSeconds(10));
		assertTrue(log().getJSONObject("runInfo").getInt("runSeconds") >= 2);
		file.delete();
		// Runs the timer's task directly instead of waiting 5 s; the idle() after it lets any work
		// it posts to the main looper finish before the log is read.
		dc.task.run();
		shadowOf(main).idle();
		assertTrue(log().getJSONObject("runInfo").getInt("runSeconds") >= 2);
	}
}
