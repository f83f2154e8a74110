package it.codebase.byron.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

import it.codebase.byron.mobile.R;

/**
 * Loading and error dialogs for an activity whose work runs on other threads: every method can be
 * called from any thread and does its work on the activity's UI thread.
 */
@SuppressWarnings("deprecation")
public class UIHelper {

	private final Activity activity;
	private ProgressDialog loadingDialog;

	public UIHelper(Activity activity) {
		this.activity = activity;
	}

	/** Keeps the activity in the orientation it has now, so it is not recreated on rotation. */
	public static void lockScreenOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	/** Shows an indeterminate progress dialog with the message, or changes the one shown. */
	public void showLoadingDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setMessage(message);
				} else {
					loadingDialog = ProgressDialog.show(activity, null, message, true);
				}
			}
		});
	}

	public void dismissLoadingDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = null;
			}
		});
	}

	/** Shows the message in an error dialog closed by OK. */
	public void showErrorDialogOnGuiThread(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity)
						.setTitle(R.string.errore)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}
