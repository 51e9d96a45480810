/*
 * Static Android helpers for a Qt app: screen-sleep control, dialogs, vibration, status bar
 * styling, sharing, contact export, app launching, photo copying and camera capture. Dialog and
 * camera methods take a long reference and pass it back unchanged to a matching native callback
 * once the user answers, so the native side can match each reply to its request. Dialog and window
 * changes are posted with runOnUiThread, so those methods return before anything appears on
 * screen. Camera capture depends on VPlayActivity forwarding onActivityResult through VPlayHelper
 * to a one-shot listener registered here.
 */
package net.brineza.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.brineza.plugins.IPluginActivity;
import net.brineza.plugins.Utils;

import org.qtproject.qt5.android.QtNative;

public class NativeUtils {
	/**
	 * Request code that startCameraPicture's listener uses to recognise its own result; results
	 * with any other code are ignored by that listener.
	 */
	private static final int REQUEST_IMAGE = 234;

	/**
	 * Passing true lets the display sleep by clearing keep-screen-on on the decor view; false
	 * keeps the screen on. If the window or decor view is not available yet, the call does nothing
	 * and nothing is retried.
	 */
	public static void setDisplaySleepEnabled(final boolean enabled) {
		final Activity activity = Utils.getQtActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.getWindow() == null) return;
				if (activity.getWindow().getDecorView() == null) return;

				activity.getWindow().getDecorView().setKeepScreenOn(!enabled);
			}
		});
	}

	/**
	 * Implemented natively; receives the caller's reference and true for OK, or false for Cancel
	 * or a cancelled dialog.
	 */
	private static native void messageBoxCallback(long reference, boolean accepted);
	/**
	 * buttonType 2 adds a Cancel button; any other value shows only OK. An empty title or
	 * description is left off, so ("", "Saved", 1) shows only the message and an OK button.
	 */
	public static void displayMessageBox(final long reference, final String title, final String description, final int buttonType) {
		Utils.getQtActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());

				if (title.length() > 0)
					builder.setTitle(title);

				if (description.length() > 0)
					builder.setMessage(description);

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NativeUtils.messageBoxCallback(reference, true);
					}

				});

				if (buttonType == 2) {
					// Ok and cancel button
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NativeUtils.messageBoxCallback(reference, false);
						}
					});
				}

				// The cancel listener covers back presses and outside touches, so the native side
				// gets false even when there is no Cancel button. Button clicks dismiss the dialog
				// without cancelling it, so they do not also trigger this listener.
				final AlertDialog dialog = builder.create();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						NativeUtils.messageBoxCallback(reference, false);
					}
				});
				dialog.show();
			}
		});
	}

	private static native void alertDialogCallback(long reference, boolean okPressed);
	/**
	 * Like displayMessageBox, but with caller-chosen labels: an empty okTitle falls back to "OK",
	 * and an empty cancelTitle removes the negative button entirely, leaving cancelling as the
	 * only way to report false.
	 */
	public static void displayAlertDialog(final long reference, final String title, final String description, final String okTitle, final String cancelTitle) {
		Utils.getQtActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());

				if (title.length() > 0)
					builder.setTitle(title);

				if (description.length() > 0)
					builder.setMessage(description);

				builder.setPositiveButton(okTitle.length() > 0 ? okTitle : "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NativeUtils.alertDialogCallback(reference, true);
					}

				});

				if (cancelTitle.length() > 0)
					builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NativeUtils.alertDialogCallback(reference, false);
						}

					});

				final AlertDialog dialog = builder.create();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						NativeUtils.alertDialogCallback(reference, false);
					}
				});
				dialog.show();
			}
		});
	}

	private static native void textInputCallback(long reference, boolean okPressed, String text);
	/**
	 * Shows a dialog with a single EditText: placeholder becomes the hint and startText the
	 * initial content. OK reports true with the field's current text; Cancel or cancelling reports
	 * false with null text. Example: startText "abc", the user types "d", presses OK, and the
	 * callback gets (reference, true, "abcd").
	 */
	public static void displayTextInput(final long reference, final String title, final String description, final String placeholder, final String startText, final String okTitle, final String cancelTitle) {
		Utils.getQtActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());

				if (title.length() > 0) {
					builder.setTitle(title);
				}

				if (description.length() > 0) {
					builder.setMessage(description);
				}

				final EditText input = new EditText(Utils.getQtActivity());
				if (placeholder.length() > 0) {
					input.setHint(placeholder);
				}

				if (startText.length() > 0) {
					input.setText(startText);
				}

				builder.setView(input);

				// Empty labels fall back to the defaults, so this dialog always has both buttons.
				final String buttonOKTitle = okTitle.length() > 0 ? okTitle : "OK";
				final String buttonCancelTitle = cancelTitle.length() > 0 ? cancelTitle : "Cancel";

				builder.setPositiveButton(buttonOKTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();
						NativeUtils.textInputCallback(reference, true, text);
					}
				});

				builder.setNegativeButton(buttonCancelTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NativeUtils.textInputCallback(reference, false, null);
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						NativeUtils.textInputCallback(reference, false, null);
					}
				});

				builder.create().show();
			}
		});
	}

	private static native void alertSheetCallback(long reference, int buttonIndex);
	/**
	 * Reports the zero-based index of the tapped entry; with titles {"Edit", "Delete"}, tapping
	 * Delete reports 1.
	 */
	public static void displayAlertSheet(final long reference, final String title, final String[] buttonTitles, final boolean cancelButton) {
		Utils.getQtActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());

				if (title.length() > 0) {
					builder.setTitle(title);
				}

				// cancelling reports index -1
				builder.setCancelable(cancelButton);
				// With cancelButton false, back presses and outside touches do not cancel the
				// dialog, so -1 is reported only when cancelButton is true.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						NativeUtils.alertSheetCallback(reference, -1);
					}
				});
				// add the buttons as list items
				// With an empty buttonTitles no item list is set.
				if (buttonTitles.length > 0) {
					builder.setItems(buttonTitles, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NativeUtils.alertSheetCallback(reference, which);
						}
					});
				}

				builder.create().show();
			}
		});
	}

	/**
	 * Runs on the calling thread and takes the vibrator service from the Qt activity.
	 */
	public static void vibrate() {
		Activity activity = Utils.getQtActivity();
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 300 milliseconds
		v.vibrate(300);
	}

	/**
	 * Any positive style leaves fullscreen and lets content run under a tinted status bar; zero or
	 * a negative value hides the status bar with FLAG_FULLSCREEN. All positive values behave the
	 * same.
	 */
	public static void setStatusBarStyle(int statusBarStyle) {
		if (statusBarStyle > 0) {
			QtNative.activity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Window window = QtNative.activity().getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						View decorView = window.getDecorView();
						// LAYOUT_STABLE with LAYOUT_FULLSCREEN makes the content lay out behind
						// the status bar while keeping the reported insets steady.
						int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
						decorView.setSystemUiVisibility(uiOptions);
					}
					// The translucent-status flag must be cleared and
					// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or setStatusBarColor has no visible
					// effect.
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(0x33000000);
					}
				}
			});
		}
		else {
			QtNative.activity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QtNative.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			});
		}
	}

	/**
	 * Returns the system's status_bar_height dimension in pixels. It returns 0 below Honeycomb, or
	 * when getIdentifier finds no such resource and returns 0.
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int resourceId = QtNative.activity().getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = QtNative.activity().getResources().getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	/**
	 * The shared text is the message and the URL joined by one space, so "Hi" and "x" send "Hi x".
	 * If there is no activity, the method returns without doing anything.
	 */
	public static void share(String message, String url) {
		final Activity activity = QtNative.activity();
		if (activity == null) return;

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
		sendIntent.setType("text/plain");
		activity.startActivity(sendIntent);
	}

	public static String deviceModel() {
		return Build.MODEL;
	}

	/**
	 * Writes content to contacts.vcf in the public Documents directory, replacing any earlier
	 * file, then opens it with an ACTION_VIEW intent as text/vcard. Any exception while building
	 * the path or writing returns false, and no viewer is started in that case. Characters outside
	 * US-ASCII are replaced by the encoder.
	 */
	public static boolean storeContacts(String content) {
		final Activity activity = QtNative.activity();
		if (activity == null) return false;

		File file = null;
		try {
			file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "contacts.vcf");
			// Try-with-resources closes and flushes the writer before the viewer is launched, so
			// the viewer sees the complete file.
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "US-ASCII"))) {
				writer.write(content);
			}
		} catch (Exception e) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "text/vcard");
		activity.startActivity(intent);
		return true;
	}

	/**
	 * Returns false when there is no activity or when the package has no launch intent, for
	 * example when it is not installed. Otherwise it starts the app and returns true.
	 */
	public static boolean openApp(String applicationBundle) {
		final Activity activity = QtNative.activity();
		if (activity == null) return false;

		PackageManager manager = activity.getPackageManager();
		Intent i = manager.getLaunchIntentForPackage(applicationBundle);
		if (i == null) {
			return false;
		}
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		activity.startActivity(i);
		return true;
	}

	/**
	 * The Object argument is cast to Uri. Only URIs with an authority, such as content URIs, are
	 * read. The image is decoded and written to destinationFile as PNG whatever its source format;
	 * PNG ignores the quality value of 100. Returns destinationFile on success, and "" when there
	 * is no authority, the stream cannot be decoded, or a FileNotFoundException occurs.
	 */
	public static String resolvePhotoUri(Object photoObjectUri, String destinationFile) {
		Uri photoUri = (Uri)photoObjectUri;
		if (photoUri.getAuthority() != null) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = Utils.getQtActivity().getContentResolver().openInputStream(photoUri);
				Bitmap bitmapImage = BitmapFactory.decodeStream(in);
				if (bitmapImage == null) return "";
				out = new FileOutputStream(destinationFile);
				bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
				return destinationFile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the early returns, so the input is closed and the
				// output is flushed and closed.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Builds a prefix of "JPEG_", a yyyyMMdd_HHmmss timestamp and "_". createTempFile appends
	 * generated characters and ".jpg", so two calls in the same second still get different files.
	 * The file is created empty in the app's external Pictures directory.
	 */
	private static File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Utils.getQtActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		return image;
	}

	private static native void cameraImageCallback(long reference, boolean success, String path);
	/**
	 * Creates the target file, asks a camera app to write into it, and registers a listener that
	 * reports the outcome through cameraImageCallback.
	 */
	public static void startCameraPicture(final long reference) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File imageFile = createImageFile();
			// The "file:" prefix gives the native side a file URL. The same path is reported on
			// success and failure, and on failure the file may still be empty.
			final String dest = "file:" + imageFile.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			Utils.getQtActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE);
			// The result arrives later through VPlayActivity.onActivityResult and
			// VPlayHelper.notifyPluginsActivityResult. That method iterates over a copy, so this
			// listener can remove itself while it is being called.
			VPlayHelper.getInstance().addPluginActivityListener(
					new IPluginActivity() {
						@Override
						public void onPluginCreate(Bundle savedInstanceState) {
						}
						@Override
						public void onPluginStart() {
						}
						@Override
						public void onPluginResume() {
						}
						@Override
						public void onPluginPause() {
						}
						@Override
						public void onPluginStop() {
						}
						@Override
						public void onPluginDestroy() {
						}
						@Override
						public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
							// Results with other request codes are ignored and the listener stays
							// registered.
							if (requestCode == REQUEST_IMAGE) {
								if (resultCode == Activity.RESULT_OK) {
									NativeUtils.cameraImageCallback(reference, true, dest);
								} else {
									NativeUtils.cameraImageCallback(reference, false, dest);
								}
								// single shot
								VPlayHelper.getInstance().removePluginActivityListener(this);
							}
						}

						@Override
						public boolean onPluginBackPressed() {
							return false;
						}

						@Override
						public void onSaveInstanceState(Bundle outState) {
						}

						@Override
						public void onPluginConfigurationChanged(Configuration newConfig) {

						}
					}
			);
		} catch (IOException ex) {
			// If the image file cannot be created, no camera intent is started and no callback is
			// made.
			ex.printStackTrace();
		}
	}
}
