/*
 * Checks that the manifest's application is a VPlayApplication and that creating it again notifies
 * a registered listener exactly once with that new instance. Also checks that the manifest's
 * launcher activity is a VPlayActivity, and that this activity is what QtNative.activity() returns
 * once it has been built.
 */
package net.brineza.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.brineza.plugins.IApplicationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from the manifest: its application and its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	@SuppressWarnings("unchecked")
	public void startsTheManifestApplicationAndLauncherActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof VPlayApplication);

		// Android creates the manifest's application class the same way again, with a listener now
		// registered.
		final List<Application> created = new ArrayList<Application>();
		IApplicationListener listener = new IApplicationListener() {
			@Override
			public void onApplicationCreate(Application application) {
				created.add(application);
			}
		};
		VPlayHelper.getInstance().addApplicationListener(listener);
		// The class comes from ApplicationInfo.className, so the manifest entry is what gets
		// instantiated; callApplicationOnCreate then runs its onCreate.
		Application second = Instrumentation.newApplication(Class.forName(app.getApplicationInfo().className), app);
		new Instrumentation().callApplicationOnCreate(second);
		// Removed before the asserts, so a failing assert cannot leave the listener on the shared
		// singleton.
		VPlayHelper.getInstance().removeApplicationListener(listener);
		assertEquals(1, created.size());
		assertSame(second, created.get(0));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is taken from the package's launch intent, so this checks the
		// manifest's launcher entry, not a fixed class.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertTrue(activity instanceof VPlayActivity);
		// QtNative.activity() gives this activity because QtActivity's onCreate stored it.
		assertSame(activity, QtNative.activity());
	}
}
