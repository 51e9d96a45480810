/*
 * Static helpers that reach the current Qt activity through QtNative and read app metadata, the
 * device identifier, the WebView user agent and the default shared preferences from it. The
 * metadata getters swallow any exception and return an empty string instead. The logging helpers
 * are gated by a constant that is false, so they print nothing.
 */
package net.brineza.plugins;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import net.brineza.helper.VPlayActivity;

import org.qtproject.qt5.android.QtNative;

public class Utils {
    private static final boolean DEBUG_LOG = false;

    public static Activity getQtActivity(){
        return QtNative.activity();
    }

    public static VPlayActivity getVPlayActivity(){

        Activity activity = getQtActivity();

        // Any other activity type is logged and rejected with a ClassCastException carrying the
        // same setup message.
        if( activity instanceof VPlayActivity )
            return (VPlayActivity)activity;
        else
        {
            String message = "ERROR: In order to use V-Play Plugins you have to set " +
                    "the application name to <net.brineza.helper.VPlayApplication> and activity name to net.brineza.helper.VPlayActivity in your AndroidManifest file. " +
                    "See https://docs.example/doc/android-gradle/#androidmanifest-xml-file for more details.";
            Log.e("VPlay", message);
            throw new ClassCastException(message);
        }
    }

    public static String getPackageName() {
        return getQtActivity().getPackageName();
    }

    public static String getPackageTitle()
    {
        String result = "";

        try {
            PackageManager packageManager = getQtActivity().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo( getPackageName(), 0 );
            // Appending to the empty string turns the label CharSequence into a String, and the
            // result stays empty if any lookup throws.
            result += packageManager.getApplicationLabel(applicationInfo);
        }
        catch (Exception e){ }

        return result;
    }

    public static String getVersionCode()
    {
        String result = "";

        try {
            int versionCode = getQtActivity().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // String concatenation turns an int such as 42 into "42".
            result += versionCode;
        } catch (Exception e) { }

        return result;
    }

    public static String getVersionName()
    {
        String result = "";

        try {
            PackageInfo packageInfo = getQtActivity().getPackageManager().getPackageInfo(getPackageName(), 0);

            result = packageInfo.versionName;
        }
        catch (Exception e){ }

        return result;
    }

    public static String getUserAgent()
    {
        // Declared final so the runnable can capture it, and written on the UI thread and read by
        // the caller afterwards.
        final StringBuffer s = new StringBuffer();

        // the WebView has to be created on the UI thread; block until it is done
        Runnable r = new Runnable()
        {
            public void run()
            {
                try {
                    WebView wv = new WebView(Utils.getQtActivity());
                    String userAgent = wv.getSettings().getUserAgentString();
                    s.append(userAgent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Notifies on the runnable itself because the caller waits on that same object,
                // and notify requires holding its monitor.
                synchronized (this)
                {
                    notify();
                }
            }
        };

        // The caller holds r's monitor while posting, so the runnable's notify block on the UI
        // thread can enter only after wait releases it.
        synchronized (r)
        {
            Utils.getQtActivity().runOnUiThread(r);

            try {
                // Interruptions are ignored, and the returned string is empty if WebView creation
                // failed.
                r.wait();
            }catch (Exception e){

            }
        }

        return s.toString();
    }

    public static String getUdid()
    {
        Context context = getQtActivity();
        ContentResolver cr = context.getContentResolver();
        String id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        try {
            // A name-based UUID of the ID's UTF-8 bytes, so the same ID always maps to the same
            // UUID string.
            UUID uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8"));

            return uuid.toString();
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw ID if the charset name is rejected.
            return id;
        }


    }
    
    public static SharedPreferences getSharedPreferences(Context context){
        // Uses the context package's default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(){
        // Uses the application context rather than the activity.
        return getSharedPreferences( getQtActivity().getApplicationContext() );
    }

    public static String join(Collection<?> s, String delimiter) {

        // A null collection yields an empty string.
        if (s == null)
            return "";

        Iterator<?> iter = s.iterator();

        StringBuilder builder = new StringBuilder();

        while( iter.hasNext() )
        {
            Object o = iter.next();

            String text = o == null ? "" : o.toString();

            // Null elements and elements whose text is empty are skipped, and the delimiter goes
            // only between kept items: ["a", null, "", "b"] with "," gives "a,b".
            if( text.length() > 0 )
            {
                if (builder.length() > 0) {
                    builder.append(delimiter);
                }
                builder.append(o);
            }
        }
        return builder.toString();
    }

    public static void log(final String name, final String message)
    {
        // The tag gets a fixed prefix before the caller's name.
        if( DEBUG_LOG )
            Log.i("VPlay->JA->" + name, message);
    }

    public static void logw(final String name, final String message)
    {
        if( DEBUG_LOG )
            Log.w("VPlay->JA->" + name, message);
    }

    public static void loge(final String name, final String message)
    {
        if( DEBUG_LOG )
            Log.e("VPlay->JA->" + name, message);
    }

}
