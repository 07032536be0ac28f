/*
 * Shared test helpers: run the Robolectric main looper, search a view tree, start the local ad and
 * module servers and publish their URLs through the cauly.ad.url and cauly.module.url system
 * properties, and provide a calendars content provider. The core under test runs its callbacks on
 * the main looper, so tests poll with await, which keeps idling it, rather than only sleeping.
 * Each start method must be paired with stopServers in tearDown, which also clears both
 * properties.
 */
package com.fsn.cauly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;

/** What the tests share: the main looper, view search, the stand-in servers, a calendars provider. */
public class TestSupport
{
	public static void idle()
	{
		// Runs the tasks already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (about 5 s at the most), then asserts it. */
	public static void await(BooleanSupplier done) throws InterruptedException
	{
		// The condition is checked before each idle, so a condition that is already true returns
		// at once. 1000 rounds with a 5 ms sleep give the 5 s bound, plus the time spent idling.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			idle();
			Thread.sleep(5);
		}
		// Checked once more, so a success on the last round still passes and a timeout fails with
		// an assertion.
		assertTrue(done.getAsBoolean());
	}

	/** The first view of root's tree (root first, depth first) that passes the test, or null. */
	public static View find(View root, Predicate<View> test)
	{
		// Pre-order search: a matching ViewGroup is returned before any of its children are tried.
		if (test.test(root)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) return found;
			}
		return null;
	}

	/** A TextView that shows text. */
	public static Predicate<View> hasText(String text)
	{
		// Matches the whole text exactly. A TextView whose text only contains the given text does
		// not pass.
		return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}

	/** The stand-in ad server, named in cauly.ad.url. */
	public static AdServer startAdServer() throws Exception
	{
		// Port 0 lets the server pick a free port, and base() then gives the URL with that port.
		AdServer server = new AdServer(0);
		System.setProperty("cauly.ad.url", server.base());
		return server;
	}

	/** The stand-in module server offering that module, named in cauly.module.url. */
	public static ModuleServer startModuleServer(int version, byte[] module) throws Exception
	{
		ModuleServer server = new ModuleServer(0, version, module);
		System.setProperty("cauly.module.url", server.checkUrl());
		return server;
	}

	/** A module server that answers "no update": the bundled module stays. */
	public static ModuleServer startModuleServer() throws Exception
	{
		// Version 1 with an empty module. checkAnswer is set after the server starts but before
		// any core code asks it.
		ModuleServer server = startModuleServer(1, new byte[0]);
		server.checkAnswer = "no update";
		return server;
	}

	/** Stops the stand-ins (moduleServer may be null) and clears their properties. */
	public static void stopServers(AdServer adServer, ModuleServer moduleServer)
	{
		adServer.stop();
		// moduleServer may be null, but adServer may not.
		if (moduleServer != null) moduleServer.stop();
		System.clearProperty("cauly.ad.url");
		System.clearProperty("cauly.module.url");
	}

	/** Grants the calendar permissions and sets up the calendars provider with these calendars (id, name, account). */
	public static Calendars calendars(Activity activity, Object[]... rows)
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		// Registers the provider under the calendar authority, so content resolver calls from the
		// code under test reach it.
		Calendars calendars = Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
		calendars.rows = rows;
		return calendars;
	}

	/** The calendars provider: the calendars it was given; inserted rows are kept. */
	public static class Calendars extends ContentProvider
	{
		public final List<ContentValues> inserted = new ArrayList<ContentValues>();
		Object[][] rows;

		public boolean onCreate()
		{
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			// Rows are returned only for /calendars queries. Each row must have as many values as
			// the projection has columns, in the same order, or addRow throws. Every other path
			// gets an empty cursor with the requested columns.
			if (uri.getPath().equals("/calendars")) for (Object[] row : rows) cursor.addRow(row);
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			// Every insert is kept, whatever its URI, so an event and its reminder show up as
			// inserted.get(0) and get(1).
			inserted.add(values);
			// Ids count from 1: the first insert returns the URI with id 1 appended.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		public String getType(Uri uri)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			// Changes nothing and reports zero rows, as update does too.
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
