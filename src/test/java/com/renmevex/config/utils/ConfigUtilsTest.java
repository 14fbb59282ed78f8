/*
 * Tests ConfigUtils.getConfigInfo, which reads a JSON config from an entry in the app's APK: each
 * case writes a zip holding one entry, points the application's sourceDir at it and reads the
 * result. Missing keys take defaults; bad JSON or no META-INF/config entry gives null.
 */
package com.renmevex.config.utils;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsPlainConfigFromTheApkWithDefaultsElseNull() throws Exception {
		// gameInfo comes after a line break, so its assertion shows text past the first line is
		// read.
		ConfigInfo info = configFrom("META-INF/config", "{\"brand\":\"acme\",\"installType\":2,\n\"isShowQrcodeDialog\":true,\"gameInfo\":\"g\"}");
		assertEquals("acme", info.getBrand());
		assertEquals(2, info.getInstallType());
		assertTrue(info.isShowQrcodeDialog());
		assertEquals("", info.getWsUrl());
		assertFalse(info.isInvisibleDialog());
		assertEquals("g", info.getGameInfo());

		// an absent gameInfo stays null and turns the dialog off
		info = configFrom("META-INF/config", "{\"isShowQrcodeDialog\":true}");
		assertFalse(info.isShowQrcodeDialog());
		assertNull(info.getGameInfo());

		assertNull(configFrom("META-INF/config", "not json"));
		assertNull(configFrom("META-INF/other", "{}"));
	}

	private ConfigInfo configFrom(String entry, String text) throws Exception {
		File apk = tmp.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes("utf-8"));
		}
		Application app = RuntimeEnvironment.getApplication();
		// Set on the shared application on every call, so each read uses the zip just made.
		app.getApplicationInfo().sourceDir = apk.getPath();
		return ConfigUtils.getConfigInfo(app);
	}
}
