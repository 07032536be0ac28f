/*
 * Deletes any module files in the app's cauly data directory so the load starts from nothing. It
 * then starts the three local servers, points the library at them through system properties, and
 * drives ExampleActivity through setup, a click on the offerwall button, back, and
 * pause-stop-destroy. Between steps, run pumps the main looper so posted callbacks get to run. The
 * finally block prints what each server received and stops them even when a step throws.
 */
package com.fsn.cauly.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;
import com.fsn.cauly.stubs.TrackerServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Runs the example: starts the stand-ins (a module server offering a newer module, the ad server,
 * the tracker server), drives ExampleActivity through its life and prints what arrived.
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
	static void run(long millis) throws InterruptedException
	{
		// Polls every 10 ms until the wall-clock deadline, idling the main looper each time so
		// work posted from worker threads runs on the main thread; run(2000) gives about 200
		// idles.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception
	{
		// a fresh install: no module yet
		File moduleDir = new File(Environment.getDataDirectory(), "data/com.fsn.cauly.example/cauly");
		// listFiles returns null when the directory does not exist, and an empty array is used
		// then.
		for (File f : moduleDir.listFiles() == null ? new File[0] : moduleDir.listFiles()) f.delete();

		byte[] module = RuntimeEnvironment.getApplication().getAssets().open("core.apk").readAllBytes();
		ModuleServer moduleServer = new ModuleServer(0, 2, module);
		AdServer adServer = new AdServer(0);
		TrackerServer trackerServer = new TrackerServer(0);
		// Set before the activity is built, because the library reads them while running;
		// AdHandler.init reads cauly.ad.url, for example.
		System.setProperty("cauly.module.url", moduleServer.checkUrl());
		System.setProperty("cauly.ad.url", adServer.base());
		System.setProperty("cauly.tracker.url", trackerServer.url());
		try
		{
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
			run(2000);
			controller.get().offerwallButton.performClick();
			run(1000);
			controller.get().onBackPressed();
			run(1000);
			controller.pause().stop().destroy();
			run(1000);
		}
		finally
		{
			System.out.println("module server received: " + moduleServer.requests);
			System.out.println("ad server received: " + adServer.requests);
			System.out.println("tracker server received: " + trackerServer.hits);
			moduleServer.stop();
			adServer.stop();
			trackerServer.stop();
		}
	}
}
