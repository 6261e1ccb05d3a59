package com.cyrano.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyrano.R;
import com.cyrano.android.ConnectionDetector;
import com.cyrano.android.controller.DialogFragmentController;
import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.android.task.AsyncTaskExecutionHelper;
import com.cyrano.android.task.SyncRecords;
import com.cyrano.constants.EnumConstants;

/**
 * Entry screen: checks the connection, syncs records on first run, then opens Main.
 */
public class Splash extends ControllerActivity {
	// Variables
	private final Handler _handler = new Handler();
	private CustomSyncRecords _syncRecords;

	// Required methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		setUser(null);
		
		// Init UI
		setProgressBar(findViewById(R.id.progressBar));
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the settings screen opened by the internet
		// dialog retries the check.
		// A sync still running from before a pause is not started again.
		if (isConnectingToInternet())
			if (isFirstRun()) {
				if (_syncRecords == null)
					AsyncTaskExecutionHelper.executeParallel(_syncRecords = new CustomSyncRecords(this), new Void[] {});
			} else
				showSplash();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A pending launch of Main is dropped; the next resume starts it again.
		_handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Check is first run
	 */
	private boolean isFirstRun() {
		// Reads true until a false value is stored under "firstRun" in "settingsPrefs".
		return  getSharedPreferences("settingsPrefs", MODE_PRIVATE).getBoolean("firstRun", true);
	}

	/**
	 * Send back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double check for exit
			if (event.getDownTime() - _lastPressedTime < getResources().getInteger(R.integer.exit_period))
				finish();
			else {
				Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
				_lastPressedTime = event.getEventTime();
			}
			return true;
		} else
			return false;
	}

	/**
	 * Show Splash screen
	 */
	private void showSplash() {
		// Main gets the current user as an extra. Splash finishes itself, so back from Main does
		// not return here. A launch still pending is replaced, so Main opens once.
		_handler.removeCallbacksAndMessages(null);
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Show main activity
				Intent intent = new Intent(Splash.this, Main.class);
				intent.putExtra("user", getCurrentUser());
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}, getResources().getInteger(R.integer.sleep_time_splash));
	}
	/**
	 * Check internet connection
	 */
	private boolean isConnectingToInternet() {
		boolean isConnectingToInternet = new ConnectionDetector(getApplicationContext()).isConnectingToInternet(); 
		
		if (!isConnectingToInternet)
			DialogFragmentController.make(
					new DialogParamsHolder(EnumConstants.DIALOG_MODE.CUSTOM_ALERT, getString(R.string.title_internet),
							getString(R.string.msg_internet), false, _internetDialogBtnClick), getSupportFragmentManager()).show();
		
		return isConnectingToInternet;
	}
	// #################### Simple Listeners ####################
	/**
	 * Internet Dialog button listener 
	 */
	private DialogInterface.OnClickListener _internetDialogBtnClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int button) {
			// The positive button opens system settings; any other button closes the app's splash.
			if (button == DialogInterface.BUTTON_POSITIVE) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else
				finish();
		}
	};
	/**
	 * Sync records additional class
	 *
	 */
	private class CustomSyncRecords extends SyncRecords {
		public CustomSyncRecords(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			startProgress();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			stopProgress();
			
			// A splash closed during the sync opens nothing.
			if (_context != null && !isFinishing())
				showSplash();
		}
		
	}
}
