/*
 * Hosts the main screen: a custom action bar, a side drawer menu and a ViewPager with the
 * recorder, audio library and transcriptions pages. onCreate wires the views, listeners and pages
 * and restores the saved page. onStart reinstalls the menu fragment, closes the drawer and, for a
 * signed-in user, requests the current order. The drawer, the menu button's selected state and
 * menuToggle are kept in step, and the back key, top buttons and menu items all route through
 * menuToggle, FragmentController and the pager.
 */
package com.cyrano.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.R;
import com.cyrano.android.adapter.MenuAdapter;
import com.cyrano.android.adapter.PagesAdapter;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.android.fragment.AudioLibraryFragment;
import com.cyrano.android.fragment.RecorderFragment;
import com.cyrano.android.fragment.TranscriptionsFragment;
import com.cyrano.android.functions.Functions;
import com.cyrano.api.answer.CurrentOrderAnswer;
import com.cyrano.api.request.CurrentOrderRequest;
import com.cyrano.constants.EnumConstants;

public class Main extends ControllerActivity {
	// Variables
	private PagesAdapter _adapter = null;
	private ActionBarDrawerToggle _menuToggle;
	
	// Elements
	private DrawerLayout _mainLayout;
	private FrameLayout _menuFrame;
	
	/**
	 * Its selected state mirrors whether the drawer is open, and onKeyDown reads it to decide
	 * whether back should close the menu.
	 */
	private ImageButton _btnMenu;
	private ImageButton _btnAudioLibrary;
	private ImageButton _btnTranscriptions;
	// ############### Required methods ############### //
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Init Action Bar
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setCustomView(R.layout.menu_top_main);
		// setDisplayOptions replaces the whole option mask, so only the custom view flag stays
		// set, whatever the setters above chose.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// Get User
		setUser(getIntent());

		// Get elements
		_mainLayout = findViewById(R.id.mainContent);
		_menuFrame = findViewById(R.id.menuFrame);
		// INIT Menu toggle
		_menuToggle = new ActionBarDrawerToggle(this, _mainLayout, R.string.menu_open, R.string.menu_close) {
			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// These drawer callbacks also fire when the drawer is swiped, so the menu button's
				// state follows gestures as well as taps.
				_btnMenu.setSelected(false);
			}
	
			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				_btnMenu.setSelected(true);
			}
		};
		_mainLayout.addDrawerListener(_menuToggle);
		
		_menuAdapter = new MenuAdapter(this, _listMenu);
		
		_pager = findViewById(R.id.pager);

		_btnMenu = findViewById(R.id.btnMenu);
		_btnAudioLibrary = findViewById(R.id.btnAudioLibrary);
		_btnTranscriptions = findViewById(R.id.btnTranscriptions);
		// Init UI
		setTextTitle(findViewById(R.id.textTitle));
		
		setProgressBar(findViewById(R.id.progressBar));
		BtnClick click = new BtnClick();
		_btnMenu.setOnClickListener(click);
		_btnAudioLibrary.setOnClickListener(click);
		_btnTranscriptions.setOnClickListener(click);
		
		// Init Fragments
		FragmentController.backFragment(this, true);
		
		_menuClickListener = new MenuClickListener();
		_adapter = new PagesAdapter(this, getSupportFragmentManager(), _pager);
		
		// Pager positions are read elsewhere as PAGER_MAIN ordinals, so these tabs must be added
		// in that enum's order, or buttons land on the wrong page.
		_adapter.addTab(RecorderFragment.class, null);
		_adapter.addTab(AudioLibraryFragment.class, null);
		_adapter.addTab(TranscriptionsFragment.class, null);
		
		startUploadService();
		// A recreated activity returns to the page stored under "page" by onSaveInstanceState; a
		// fresh start, or a bundle without that key, opens the recorder.
		_pager.setCurrentItem(savedInstanceState != null ? savedInstanceState.getInt("page", EnumConstants.PAGER_MAIN.RECORDER
				.ordinal()) : EnumConstants.PAGER_MAIN.RECORDER.ordinal());
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// The menu fragment is replaced on every start; commitAllowingStateLoss lets the commit go
		// through even after instance state has been saved, at the cost of it not being restored
		// with that state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menuFrame, FragmentController.getFragment(this, EnumConstants.FRAGMENT.MENU, false, false), "MenuFragment")
				.commitAllowingStateLoss();
		menuToggle(true);
		// If already logged - get current order
		if (getCurrentUser().isAuth())
			HttpHelper.getInstance().call(this, new CurrentOrderRequest(getCurrentUser().getSession()), new CurrentOrderAnswer(this));
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (_menuToggle != null)
			_menuToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (_menuToggle != null)
			_menuToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("page", _pager.getCurrentItem());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful Auth result changes anything: its intent becomes the current user and
		// the menu is rebuilt. A cancelled Auth result is dropped here and not passed to the
		// superclass.
		if (requestCode == EnumConstants.ACTIVITY_REQUEST_CODE.AUTH.ordinal()) {
			if (resultCode == RESULT_OK) {
				setUser(data);
				invalidateMenu();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Send BACK Key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: an open menu closes first, then FragmentController
		// may pop a fragment, then any page other than the recorder returns to the recorder, and
		// only on the recorder does a double press exit. Every back ACTION_DOWN is consumed; other
		// keys return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (_btnMenu.isSelected())
				menuToggle(true);
			else if (!FragmentController.backFragment(this, false))
				if (_pager.getCurrentItem() != EnumConstants.PAGER_MAIN.RECORDER.ordinal())
					openRecorder();
				else if (event.getDownTime() - _lastPressedTime < getResources().getInteger(R.integer.exit_period))
					finish();
				else {
					// The first press shows a hint and stores its time, and a later press exits
					// only if its down time is under exit_period milliseconds after that. With a
					// period of 2000, presses at 10000 and 11500 exit, while presses at 10000 and
					// 12500 show the hint again and restart the window.
					Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
					_lastPressedTime = event.getEventTime();
				}

			return true;
		} else
			return false;
	}
	
	/**
	 * Button click 
	 */
	private class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnMenu:
					menuToggle(false);
					break;
				case R.id.btnAudioLibrary:
					_pager.setCurrentItem(EnumConstants.PAGER_MAIN.AUDIO_LIBRARY.ordinal(), false);
					break;
				case R.id.btnTranscriptions:
					openTranscriptions();
					break;
			}
		}
	}
	/**
	 * Menu item click 
	 */
	private class MenuClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id of the item at the clicked position picks the action; whichever it is,
			// menuToggle(true) closes the drawer afterwards.
			switch (_listMenu.get(position).getId()) {
				case R.id.menuItemRecorder:
					_pager.setCurrentItem(EnumConstants.PAGER_MAIN.RECORDER.ordinal(), false);
					break;
				case R.id.menuItemAudioLibrary:
					_pager.setCurrentItem(EnumConstants.PAGER_MAIN.AUDIO_LIBRARY.ordinal(), false);
					break;
				case R.id.menuItemTranscriptions:
					openTranscriptions();
					break;
				case R.id.menuItemLogout:
					logout();
					break;
				case R.id.menuItemLogin:
					openAuth(true);
					break;
				case R.id.menuItemSignup:
					openAuth(false);
					break;
			}
			menuToggle(true);
		}
	}
	/**
	 * Menu controller
	 * @param onlyClose only close the menu, never open it
	 * @return true if the menu was open and got closed
	 */
	private boolean menuToggle(boolean onlyClose) {
		// Returns true only when an open drawer was closed. A closed drawer with onlyClose=false
		// is opened and returns false; with onlyClose=true nothing changes and it returns false.
		if (_mainLayout.isDrawerOpen(_menuFrame)) {
			_mainLayout.closeDrawer(_menuFrame);
			_btnMenu.setSelected(false);
			return true;
		} else {
			if (!onlyClose) {
				_btnMenu.setSelected(true);
				_mainLayout.openDrawer(_menuFrame);
			}
			return false;
		}
	}
	/**
	 * Start upload service
	 */
	private void startUploadService() {
		if (getCurrentUser().isAuth())
			Functions.startUploadService(this);
	}
	/**
	 * Reset activity
	 */
	private void resetActivity() {
		invalidateMenu();
		if (_pager != null)
			_pager.setCurrentItem(EnumConstants.PAGER_MAIN.RECORDER.ordinal(), false);
	}
	/**
	 * Logout
	 */
	@Override
	public void logout() {
		super.logout();
		// Reset activity
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetActivity();
			}
		});
	}
	/**
	 * Open Auth activity
	 * 
	 * @param isLoginMode
	 */
	private void openAuth(boolean isLoginMode) {
		Intent intent = new Intent(this, Auth.class);
		// Auth reads isLoginMode to choose login (true) or sign-up (false), and the AUTH request
		// code routes its result back to onActivityResult.
		intent.putExtra("isLoginMode", isLoginMode);
		startActivityForResult(intent, EnumConstants.ACTIVITY_REQUEST_CODE.AUTH.ordinal());
		overridePendingTransition(R.anim.enter_left, R.anim.exit_fade_out);
	}
}
