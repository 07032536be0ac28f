/*
 * Robolectric tests of how the public entry classes load the core module. A local ModuleServer
 * answers the update check and serves a module file, while a local AdServer records state and ad
 * requests. setUp wipes the module folder and resets the static loader and the last-check time, so
 * each test starts as a fresh install; tearDown wipes the folder again. The tests check which
 * bytes end up at the module path, the versions stored in the "Cauly-BlackDragon" preferences, and
 * the failure reported when no module can load.
 */
package com.fsn.cauly;

import static com.fsn.cauly.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;
import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;

/** The facade loads the core module (bundled or updated) and reaches the core. */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest
{
	Activity activity;
	AdServer adServer;
	ModuleServer moduleServer;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a fresh install: no module file, no loader, no update check yet
		deleteAll(new File(BDConst.getBasePath(activity)));
		BDLoadModuleCommand.loader = null;
		BDLoadModuleCommand.lastCheckedTime = 0;
		adServer = TestSupport.startAdServer();
		// The module server offers version 2 with these bytes.
		moduleServer = TestSupport.startModuleServer(2, "module v2".getBytes());
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServers(adServer, moduleServer);
		// the other tests read the bundled module's art: no downloaded stand-in module stays behind
		deleteAll(new File(BDConst.getBasePath(activity)));
	}

	/**
	 * Deletes depth first, so children go before their folder; listFiles is null for a plain file
	 * or a missing path, which is then simply deleted.
	 */
	static void deleteAll(File f)
	{
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteAll(c);
		f.delete();
	}

	/**
	 * Bundled module: a bad update answer keeps core.apk at version 1, and the states from before
	 * loading are sent once it has loaded.
	 */
	@Test
	public void initLoadsBundledModuleAndReplaysQueuedStates() throws Exception
	{
		moduleServer.checkAnswer = "no version here";
		CaulySquare square = CaulySquare.initWithAdInfo(activity, new CaulyAdInfo("APP1"));
		square.onStart();
		square.onResume();
		// Loading runs in the background, so it has not finished right after init.
		assertTrue(!square.adProxy.isLoaded());

		// onStart and onResume came before loading; their states 0 and 1 are sent afterwards, and
		// their order is not checked.
		await(() -> adServer.received("/state").size() == 2);
		assertTrue(square.adProxy.isLoaded());
		List<String> states = new ArrayList<String>(adServer.received("/state"));
		assertTrue(states.contains("/state?app_code=APP1&state=0"));
		assertTrue(states.contains("/state?app_code=APP1&state=1"));

		// a bad answer to the update check leaves the bundled module in place
		InputStream bundled = activity.getAssets().open("core.apk");
		// The module file matches core.apk from the assets, byte for byte.
		assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(BDConst.getCoreModuleFilename(activity)).toPath()));
		assertEquals(1, BDPrefUtil.getPref(activity, "Cauly-BlackDragon").getInt("ModuleVersion", 0));

		square.onPause();
		// onPause sends state 3.
		await(() -> adServer.received("/state").contains("/state?app_code=APP1&state=3"));

		// the custom id goes where the core reads it for the inquiry page
		square.setCustomId("user-7");
		assertEquals("user-7", PreferenceUtils.getString(activity, "CID", ""));
	}

	/**
	 * With the default check answer naming version 2, the module is downloaded, written at the
	 * module path, and recorded with its version and "4.0".
	 */
	@Test
	public void newerModuleIsDownloadedAndLoaded() throws Exception
	{
		CaulySquare square = CaulySquare.initWithAdInfo(activity, new CaulyAdInfo("APP1"));
		await(() -> square.adProxy.isLoaded());

		// The version check comes first, with "_4.0" on its path, then the download.
		assertEquals("/sdk/blackdragon/GetModuleInfo.txt_4.0", moduleServer.requests.get(0));
		assertEquals("/module.apk", moduleServer.requests.get(1));
		assertArrayEquals("module v2".getBytes(), Files.readAllBytes(new File(BDConst.getCoreModuleFilename(activity)).toPath()));
		SharedPreferences pref = BDPrefUtil.getPref(activity, "Cauly-BlackDragon");
		assertEquals(2, pref.getInt("ModuleVersion", 0));
		assertEquals("4.0", pref.getString("JarVersion", ""));
	}

	/**
	 * Kept as a field so the test holds the listener strongly while it waits.
	 */
	CaulySquareDisplayAdListener displayListener;

	@Test
	public void moduleThatCannotBeLoadedIsReported() throws Exception
	{
		// the module folder cannot be made (a file stands in its place): no module at all
		new File(BDConst.getBasePath(activity)).getParentFile().mkdirs();
		new File(BDConst.getBasePath(activity)).createNewFile();
		// Marks the update check as done, so the failure comes from loading alone.
		BDLoadModuleCommand.lastCheckedTime = System.currentTimeMillis();
		final List<String> calls = new ArrayList<String>();
		// the ad holds its listener weakly, as an app's Activity would hold it strongly
		displayListener = new CaulySquareDisplayAdListener() {
			public void onReceiveDisplayAd(CaulySquareDisplayAd ad, boolean isChargeable) { calls.add("received"); }
			public void onFailedToReceiveDisplayAd(CaulySquareDisplayAd ad, int code, String msg) { calls.add(code + " " + msg); }
			public void onClosedDisplayAd(CaulySquareDisplayAd ad) { calls.add("closed"); }
		};
		CaulySquareDisplayAd ad = new CaulySquareDisplayAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setDisplayAdListener(displayListener);
		ad.requestDisplayAd(activity);

		await(() -> !calls.isEmpty());
		// Code 6 with the load-failure message, and no other call.
		assertEquals("[6 Failed to load BD module]", calls.toString());
		// Removes the blocking file.
		new File(BDConst.getBasePath(activity)).delete();
	}
}
