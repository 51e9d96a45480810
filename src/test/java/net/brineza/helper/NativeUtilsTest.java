/*
 * Calls NativeUtils' static methods the way the engine would, against a VPlayActivity that
 * Robolectric builds fresh before each test. The tests then check the effects on the window,
 * dialogs, started intents and files. Answers that NativeUtils sends back to the engine are
 * recorded in ShadowNativeUtils.calls. Each dialog test therefore shows the dialog, clicks a
 * button or goes back, runs the main looper, and reads the newest recorded answer. Any test that
 * needs a dialog or a started intent depends on startApp having built the activity first.
 */
package net.brineza.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import engine.ShadowNativeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;

/**
 * NativeUtils called as the engine calls it, with the answers read from the engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeUtils.class)
public class NativeUtilsTest {
	/**
	 * Rebuilt before every test, so window flags, started intents and dialogs never carry over
	 * from one test to the next.
	 */
	private VPlayActivity activity;

	@Before
	public void startApp() {
		// setup() takes the activity through create, start and resume and makes it visible, which
		// the window and intent checks depend on.
		activity = Robolectric.buildActivity(VPlayActivity.class).setup().get();
	}

	/**
	 * Runs the main looper before asking for the newest dialog, so a dialog posted there has been
	 * shown. The result is null if no dialog was ever shown.
	 */
	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The idle after the click lets any answer posted to the main looper reach ShadowNativeUtils
	 * before the test reads it.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Goes back the way the back key would, then idles so a cancel answer is recorded before the
	 * test reads it.
	 */
	private static void back(AlertDialog dialog) {
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the newest recorded answer. On an empty list, size() - 1 is -1 and get throws, so a
	 * dialog that never answered fails the test.
	 */
	private static List<Object> lastAnswer() {
		return ShadowNativeUtils.calls.get(ShadowNativeUtils.calls.size() - 1);
	}

	@Test
	public void displaySleepFollowsTheSetting() {
		View decor = activity.getWindow().getDecorView();
		// The flag reads inverted: disabling display sleep is what keeps the screen on.
		NativeUtils.setDisplaySleepEnabled(false);
		assertTrue(decor.getKeepScreenOn());
		NativeUtils.setDisplaySleepEnabled(true);
		assertFalse(decor.getKeepScreenOn());
	}

	@Test
	public void messageBoxAnswersOk() {
		NativeUtils.displayMessageBox(1, "Title", "Text", 2);
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// The int reference 1 comes back as the long 1L. Arrays.asList equality uses Integer/Long
		// equals, so writing 1 here would not match.
		assertEquals(Arrays.<Object>asList("messageBox", 1L, true), lastAnswer());
	}

	@Test
	public void alertDialogGivesOwnTitlesOrOk() {
		NativeUtils.displayAlertDialog(2, "Title", "Text", "Yes", "No");
		AlertDialog dialog = latestDialog();
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.<Object>asList("alertDialog", 2L, true), lastAnswer());

		// Empty button titles fall back to a positive button labelled "OK" and a hidden negative
		// button.
		NativeUtils.displayAlertDialog(3, "", "", "", "");
		dialog = latestDialog();
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void textInputReturnsTheEditedText() {
		NativeUtils.displayTextInput(4, "Title", "Text", "Your name", "Ann", "Save", "Skip");
		AlertDialog dialog = latestDialog();
		// The EditText is the dialog's custom view, pre-filled with the given text and carrying
		// the given hint.
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Your name", input.getHint().toString());
		assertEquals("Ann", input.getText().toString());
		input.setText("Bob");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The answer carries the text as edited ("Bob"), not the initial "Ann".
		assertEquals(Arrays.<Object>asList("textInput", 4L, true, "Bob"), lastAnswer());
	}

	@Test
	public void alertSheetReturnsTheTappedIndex() {
		NativeUtils.displayAlertSheet(5, "Pick", new String[] {"Red", "Green", "Blue"}, true);
		// Index 1 is the second item, "Green". The answer holds it as an int, unlike the long
		// reference.
		shadowOf(latestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.<Object>asList("alertSheet", 5L, 1), lastAnswer());
	}

	@Test
	public void cancelAndBackAnswerFalseInTheDialogs() {
		NativeUtils.displayMessageBox(1, "", "Text", 2);
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.<Object>asList("messageBox", 1L, false), lastAnswer());
		// With last argument 2 the box has a negative button (clicked above); with 1 only OK is
		// shown, so the back key is the only way to refuse.
		NativeUtils.displayMessageBox(2, "", "Text", 1);
		AlertDialog okOnly = latestDialog();
		assertEquals(View.GONE, okOnly.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		back(okOnly);
		assertEquals(Arrays.<Object>asList("messageBox", 2L, false), lastAnswer());

		NativeUtils.displayAlertDialog(3, "", "Text", "Yes", "No");
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.<Object>asList("alertDialog", 3L, false), lastAnswer());
		NativeUtils.displayAlertDialog(4, "", "Text", "Yes", "");
		back(latestDialog());
		assertEquals(Arrays.<Object>asList("alertDialog", 4L, false), lastAnswer());

		NativeUtils.displayTextInput(5, "", "", "", "Ann", "", "");
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		// A refused text input answers with null text, even though the field started as "Ann".
		assertEquals(Arrays.<Object>asList("textInput", 5L, false, null), lastAnswer());
		NativeUtils.displayTextInput(6, "", "", "", "Ann", "", "");
		back(latestDialog());
		assertEquals(Arrays.<Object>asList("textInput", 6L, false, null), lastAnswer());

		NativeUtils.displayAlertSheet(7, "", new String[] {"Red"}, true);
		back(latestDialog());
		// Going back from a sheet created with true answers index -1.
		assertEquals(Arrays.<Object>asList("alertSheet", 7L, -1), lastAnswer());
		// Answer count taken before the second sheet, to prove that going back adds no answer.
		int answers = ShadowNativeUtils.calls.size();
		// A sheet created with false ignores the back key: it stays shown and nothing is recorded.
		NativeUtils.displayAlertSheet(8, "", new String[] {"Red"}, false);
		AlertDialog sheet = latestDialog();
		back(sheet);
		assertTrue(sheet.isShowing());
		assertEquals(answers, ShadowNativeUtils.calls.size());
	}

	@Test
	public void vibratesFor300Milliseconds() {
		NativeUtils.vibrate();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// vibrate() takes no argument, so 300 ms is the fixed duration.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void statusBarStyleAndHeight() {
		// Style 1 leaves fullscreen, lets the window draw the status bar background, and sets that
		// exact status bar colour.
		NativeUtils.setStatusBarStyle(1);
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		assertEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
		assertEquals(0x33000000, activity.getWindow().getStatusBarColor());

		// Style 0 sets FLAG_FULLSCREEN again.
		NativeUtils.setStatusBarStyle(0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		assertTrue(NativeUtils.getStatusBarHeight() > 0);
	}

	@Test
	public void shareSendsMessageAndUrl() {
		NativeUtils.share("Look", "https://example.org");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Look https://example.org", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceModelIsTheBuildModel() {
		ShadowBuild.setModel("Tablet 7");
		assertEquals("Tablet 7", NativeUtils.deviceModel());
	}

	@Test
	public void storeContactsWritesAndOpensTheCard() throws Exception {
		// The card is expected at Documents/contacts.vcf in public external storage, written as
		// US-ASCII bytes.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "contacts.vcf");
		assertTrue(NativeUtils.storeContacts("BEGIN:VCARD\nEND:VCARD\n"));
		assertEquals("BEGIN:VCARD\nEND:VCARD\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("text/vcard", opened.getType());
		// The viewer is opened with a file: Uri of that path and the text/vcard type.
		assertEquals(Uri.fromFile(file), opened.getData());

		// a folder where the file would go cannot be written
		assertTrue(file.delete() && file.mkdir());
		// A failed write makes storeContacts return false instead of throwing.
		assertFalse(NativeUtils.storeContacts("BEGIN:VCARD\nEND:VCARD\n"));
	}

	@Test
	public void openAppLaunchesOnlyAppsWithALaunchIntent() {
		PackageManager manager = activity.getPackageManager();
		// Both packages are installed, but only the game gets an activity with a MAIN/LAUNCHER
		// filter, so only it has a launch intent.
		for (String name : new String[] {"org.example.game", "org.example.service"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(manager).installPackage(info);
		}
		ComponentName main = new ComponentName("org.example.game", "org.example.game.Main");
		shadowOf(manager).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(manager).addIntentFilterForActivity(main, launcher);

		assertTrue(NativeUtils.openApp("org.example.game"));
		// The launched component is exactly the registered launcher activity.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		// An installed package without a launch intent gives false and starts nothing.
		assertFalse(NativeUtils.openApp("org.example.service"));
	}

	@Test
	public void resolvePhotoUriCopiesTheImageAsPng() throws Exception {
		// A 3x2 bitmap is compressed to PNG and served as the content stream of the photo Uri.
		Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://media/external/images/1");
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));

		String destination = new File(activity.getCacheDir(), "photo.png").getPath();
		// On success the method returns the destination path it was given.
		assertEquals(destination, NativeUtils.resolvePhotoUri(photo, destination));
		Bitmap copy = BitmapFactory.decodeFile(destination);
		assertNotNull(copy);
		// Width 3 shows that the written file decodes back to the source image's dimensions.
		assertEquals(3, copy.getWidth());

		// A relative Uri with no scheme gives an empty string rather than a path.
		assertEquals("", NativeUtils.resolvePhotoUri(Uri.parse("photo.png"), destination));

		// data that is no image, which a device decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Uri text = Uri.parse("content://media/external/images/2");
		shadowOf(activity.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not an image".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("", NativeUtils.resolvePhotoUri(text, destination));
	}

	@Test
	public void cameraPictureAnswersWithTheFile() {
		// The capture intent carries EXTRA_OUTPUT; the answer's path is built from that Uri.
		NativeUtils.startCameraPicture(9);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		// After RESULT_OK the answer path is "file:" followed by the output Uri's path.
		assertEquals(Arrays.<Object>asList("cameraImage", 9L, true, "file:" + output.getPath()), lastAnswer());

		NativeUtils.startCameraPicture(10);
		capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		// After a cancel only name, reference and false are compared; the path in the fourth slot
		// is not checked.
		assertEquals(Arrays.<Object>asList("cameraImage", 10L, false), lastAnswer().subList(0, 3));
	}
}
