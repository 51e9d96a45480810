/*
 * Calls the static Utils helpers after start() builds a VPlayActivity, the way a plugin reaches
 * them, and checks the results. Expected values come from the test manifest, Settings.Secure and
 * the default shared preferences.
 */
package net.brineza.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.brineza.helper.VPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Utils called as a plugin calls it, with the app started from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private VPlayActivity start() {
        return Robolectric.buildActivity(VPlayActivity.class).setup().get();
    }

    @Test
    public void getVPlayActivityNeedsTheManifestSetUp() {
        VPlayActivity activity = start();
        assertSame(activity, Utils.getVPlayActivity());

        // A plain QtActivity created afterwards becomes the activity Utils sees. It is no
        // VPlayActivity, so the call fails with a ClassCastException whose message names the
        // expected class.
        Robolectric.buildActivity(QtActivity.class).setup();
        try {
            Utils.getVPlayActivity();
            fail();
        } catch (ClassCastException e) {
            assertTrue(e.getMessage().contains("net.brineza.helper.VPlayActivity"));
        }
    }

    @Test
    public void packageFactsComeFromTheManifest() {
        start();
        // Expected values are those of the test manifest: its package, label, versionCode and
        // versionName.
        assertEquals("net.brineza.helper", Utils.getPackageName());
        assertEquals("Brineza Helper", Utils.getPackageTitle());
        assertEquals("1", Utils.getVersionCode());
        assertEquals("1.0", Utils.getVersionName());
    }

    @Test
    public void userAgentIsReadOffTheUiThread() throws Exception {
        start();
        final AtomicReference<String> agent = new AtomicReference<String>();
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                agent.set(Utils.getUserAgent());
            }
        });
        caller.start();
        // Keeps running main-looper tasks until the caller thread ends, so work the call needs
        // from the main thread can complete; join(10) polls every 10 ms.
        while (caller.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(10);
        }
        assertTrue(agent.get().length() > 0);
    }

    @Test
    public void udidIsANameBasedUuidOfTheAndroidId() throws Exception {
        VPlayActivity activity = start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String udid = Utils.getUdid();
        // UUID.nameUUIDFromBytes builds a name-based (MD5, version 3) UUID from the UTF-8 bytes of
        // ANDROID_ID, so the value is reproducible.
        assertEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("UTF-8")).toString(), udid);
        // Same ANDROID_ID, same UDID on every call.
        assertEquals(udid, Utils.getUdid());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A different ANDROID_ID yields a different UDID, so the value follows the current setting
        // and is not cached.
        assertNotEquals(udid, Utils.getUdid());
    }

    @Test
    public void sharedPreferencesAreTheDefaultOnes() {
        VPlayActivity activity = start();
        // commit() writes synchronously, so the value is readable right after.
        Utils.getSharedPreferences().edit().putString("level", "3").commit();
        assertEquals("3", Utils.getSharedPreferences(activity).getString("level", null));
        // Both Utils overloads return the application's default shared preferences.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("level", null));
    }

    @Test
    public void joinSkipsNullAndEmptyElements() {
        assertEquals("a,b,c", Utils.join(Arrays.asList("a", "b", "c"), ","));
        // Null and empty elements are dropped without leaving doubled separators: six elements
        // give "a,b".
        assertEquals("a,b", Utils.join(Arrays.asList(null, "a", "", "b", "", null), ","));
        // A null collection gives the empty string, not an exception.
        assertEquals("", Utils.join(null, ","));
    }
}
