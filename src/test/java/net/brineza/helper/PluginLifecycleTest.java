/*
 * Each RecordingPlugin logs the callbacks it receives as strings. The tests create plugins, drive
 * a VPlayActivity through Robolectric's controller, and compare the logs. Creating a plugin is
 * enough for it to receive the activity's events; no separate registration call is made here. The
 * registry lives in VPlayHelper's singleton and outlasts a test, so the @After step empties it
 * before the next test's plugins are created.
 */
package net.brineza.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brineza.plugins.AbstractPluginItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plugins registered through AbstractPluginItem follow VPlayActivity's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLifecycleTest {
	/**
	 * consumesBack sets the back-key answer. leavesOnResult makes the plugin remove itself while
	 * an activity result is being dispatched.
	 */
	static class RecordingPlugin extends AbstractPluginItem {
		final List<String> events = new ArrayList<String>();
		boolean consumesBack;
		boolean leavesOnResult;

		/**
		 * 42 is handed to AbstractPluginItem. destroyTellsEveryPlugin shows m_nativeRef reads 0
		 * once the base destroy has run.
		 */
		RecordingPlugin() {
			super(42);
		}

		@Override
		public void onPluginCreate(Bundle state) { events.add("create"); }
		@Override
		public void onPluginStart() { events.add("start"); }
		@Override
		public void onPluginResume() { events.add("resume"); }
		@Override
		public void onPluginPause() { events.add("pause"); }
		@Override
		public void onPluginStop() { events.add("stop"); }
		@Override
		public void onSaveInstanceState(Bundle outState) { events.add("save"); }
		@Override
		public void onPluginConfigurationChanged(Configuration configuration) { events.add("configuration"); }

		@Override
		public void onPluginDestroy() {
			// The base destroy runs before logging, so the logged reference is the value left
			// after it (0 in the test).
			super.onPluginDestroy();
			events.add("destroy, reference " + m_nativeRef);
		}

		@Override
		public boolean onPluginBackPressed() {
			events.add("back");
			return consumesBack;
		}

		@Override
		public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
			events.add("result " + requestCode + " " + resultCode);
			// Removing itself during dispatch tests that the other plugins still get the same
			// result.
			if (leavesOnResult)
				VPlayHelper.getInstance().removePluginActivityListener(this);
		}
	}

	@After
	public void emptyRegistry() {
		// Tells every remaining plugin it is destroyed and empties the shared registry, so no
		// plugin receives events from a later test.
		VPlayHelper.getInstance().notifyPluginsDestroy();
	}

	@Test
	public void pluginFollowsTheActivityLifecycle() {
		RecordingPlugin plugin = new RecordingPlugin();
		ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();
		assertTrue(controller.get().isVisible());

		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		// The orientation is flipped so the new configuration really differs and the change is
		// passed to plugins.
		turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(turned);
		controller.pause();
		assertFalse(controller.get().isVisible());
		controller.saveInstanceState(new Bundle()).stop();

		// pause comes before save, and save before stop, because of the controller calls above;
		// configuration is reported between resume and pause.
		assertEquals(Arrays.asList("create", "start", "resume", "configuration", "pause", "save", "stop"), plugin.events);
	}

	@Test
	public void destroyTellsEveryPluginAndEmptiesTheRegistry() {
		RecordingPlugin first = new RecordingPlugin();
		RecordingPlugin second = new RecordingPlugin();
		Robolectric.buildActivity(VPlayActivity.class).setup().pause().stop().destroy();

		// Both plugins got destroy as their last event, with the reference already back at 0.
		assertEquals("destroy, reference 0", first.events.get(first.events.size() - 1));
		assertEquals("destroy, reference 0", second.events.get(second.events.size() - 1));

		// A new activity after destroy adds no events, proving destroy removed the plugins from
		// the registry.
		int seen = first.events.size();
		Robolectric.buildActivity(VPlayActivity.class).setup();
		assertEquals(seen, first.events.size());
	}

	@Test
	public void backKeyIsOfferedToEveryPluginAndConsumedWhenOneTakesIt() {
		RecordingPlugin keeper = new RecordingPlugin();
		RecordingPlugin other = new RecordingPlugin();
		// Only keeper consumes the key, yet other must still be asked, so dispatch does not stop
		// at the first plugin that consumes it.
		keeper.consumesBack = true;
		VPlayActivity activity = Robolectric.buildActivity(VPlayActivity.class).setup().get();

		KeyEvent consumed = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, consumed));
		assertTrue(keeper.events.contains("back"));
		assertTrue(other.events.contains("back"));
		// Activity's own handling starts tracking the key; a consumed key never reaches it.
		assertEquals(0, consumed.getFlags() & KeyEvent.FLAG_START_TRACKING);

		keeper.consumesBack = false;
		KeyEvent passed = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, passed);
		// With no plugin consuming the key, it reaches Activity's own handling, which sets
		// FLAG_START_TRACKING.
		assertTrue((passed.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0);

		activity.onBackPressed();
		// A direct onBackPressed leaves the activity running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void activityResultsReachEveryPluginAndNewIntentReplacesTheIntent() {
		RecordingPlugin leaving = new RecordingPlugin();
		RecordingPlugin staying = new RecordingPlugin();
		// leaving removes itself while handling the result; staying must still get result 7.
		leaving.leavesOnResult = true;
		ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();
		VPlayActivity activity = controller.get();

		Intent request = new Intent("net.brineza.PICK");
		activity.startActivityForResult(request, 7);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(leaving.events.contains("result 7 " + Activity.RESULT_OK));
		assertTrue(staying.events.contains("result 7 " + Activity.RESULT_OK));

		Intent newer = new Intent("net.brineza.NEWER");
		controller.newIntent(newer);
		// After onNewIntent, getIntent returns the new intent object itself.
		assertSame(newer, activity.getIntent());
	}
}
