// Stand-in for the engine's native library: a Robolectric shadow that implements NativeUtils'
// native callbacks and keeps each call (its name, reference and values) for the caller to read.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brineza.helper.NativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeUtils.class)
public class ShadowNativeUtils {
	public static final List<List<Object>> calls = new ArrayList<List<Object>>();

	@Implementation
	protected static void messageBoxCallback(long reference, boolean accepted) {
		calls.add(Arrays.<Object>asList("messageBox", reference, accepted));
	}

	@Implementation
	protected static void alertDialogCallback(long reference, boolean okPressed) {
		calls.add(Arrays.<Object>asList("alertDialog", reference, okPressed));
	}

	@Implementation
	protected static void textInputCallback(long reference, boolean okPressed, String text) {
		calls.add(Arrays.<Object>asList("textInput", reference, okPressed, text));
	}

	@Implementation
	protected static void alertSheetCallback(long reference, int buttonIndex) {
		calls.add(Arrays.<Object>asList("alertSheet", reference, buttonIndex));
	}

	@Implementation
	protected static void cameraImageCallback(long reference, boolean success, String path) {
		calls.add(Arrays.<Object>asList("cameraImage", reference, success, path));
	}

	@Resetter
	public static void reset() {
		calls.clear();
	}
}
