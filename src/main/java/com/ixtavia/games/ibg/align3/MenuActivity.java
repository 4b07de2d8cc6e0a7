/*
 * Runs the main menu: a drawn menu view sized to the display, Play, Facebook and Twitter buttons,
 * and a difficulty spinner stored through GameData. Clicks are dispatched by view id. Play tears
 * down GameData, ads and listeners before starting GameActivity, while Facebook and Twitter open a
 * URL taken from GameData. onResume re-initialises the view, recreates GameData if Play nulled it,
 * shows ads again and reattaches every listener, so the menu works again after returning from a
 * game. The spinner and GameData share the difficulty through a fixed position order: 0 easy, 1
 * medium, 2 hard.
 */
package com.ixtavia.games.ibg.align3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.ibg.align3.logic.GameRules;

public class MenuActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	// Difficulty Spinner instance
	private Spinner mDifficultySpinner;
	// Align3MenuView object. Can be used to view general menu stuff
	Align3MenuView mMenuView;
	// Play button object
	Button mPlayButton;
	// facebook button
	Button mFacebookButton;
	// twitter button
	Button mTwitterButton;

	/**
	 * Set to null by activityExitCleanup and rebuilt in onResumeSettings; the spinner callbacks
	 * assume onResume has run since the last cleanup.
	 */
	private GameData mGameData;

	AdManager mAdManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGameData = new GameData(this);

		setContentView(R.layout.menu_screen);

		// Initialing Ad object to work properly in this activity
		RelativeLayout adLayoutMenu = (RelativeLayout) findViewById(R.id.ad_view_menu);
		mAdManager = new AdManager(adLayoutMenu, MenuActivity.this);

		mMenuView = (Align3MenuView) findViewById(R.id.menu_view);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		// The view is sized from the default display, not from its own layout size.
		mMenuView.init(displayWidth, displayHeight);

		mPlayButton = (Button) findViewById(R.id.button_menu_play);
		mPlayButton.setOnClickListener(this);
		
		mFacebookButton = (Button) findViewById(R.id.button_facebook);
		mFacebookButton.setOnClickListener(this);
		
		mTwitterButton = (Button) findViewById(R.id.button_twitter);
		mTwitterButton.setOnClickListener(this);

		Window window = getWindow();
		if (window != null) {

			window.setWindowAnimations(android.R.style.Animation_Toast);
		}
		
		setDifficultyMenu();
	}

	private void setDifficultyMenu() {
		// Looked up only once; this method runs on every resume and rebuilds only the adapter.
		if (mDifficultySpinner == null)
			mDifficultySpinner = (Spinner) findViewById(R.id.difficulty);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.difficulty_levels_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDifficultySpinner.setAdapter(adapter);

		// The listener is attached before setSelection, so the selection below may fire
		// onItemSelected, which writes the same difficulty back to GameData.
		mDifficultySpinner.setOnItemSelectedListener(this);

		// Maps the stored difficulty to its spinner position; any other value falls back to
		// position 0.
		switch (mGameData.getDifficulty()) {
		case EASY:
			mDifficultySpinner.setSelection(0);
			break;
		case MEDIUM:
			mDifficultySpinner.setSelection(1);
			break;
		case HARD:
			mDifficultySpinner.setSelection(2);
			break;
		default:
			mDifficultySpinner.setSelection(0);
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu_play:
			startGameActivity();
			break;
		case R.id.button_facebook:
			showFacebookPage();
			break;
		case R.id.button_twitter:
			showTwitterPage();
			break;
		default:
			break;
		}
	}

	private void showTwitterPage() {
		try {			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(GameData.getTwitterURL()));
			startActivity(browserIntent);
		} catch (Exception e) {
			LogEngine.logError(getClass().getName() + e.getMessage());
		}
	}

	private void showFacebookPage() {
		try {			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(GameData.getFacebookURL()));
			startActivity(browserIntent);
		} catch (Exception e) {
			LogEngine.logError(getClass().getName() + e.getMessage());
		}
	}

	private void startGameActivity() {
		Intent intent = new Intent();
		intent
				.setClassName("com.ixtavia.games.ibg.align3",
						"com.ixtavia.games.ibg.align3.GameActivity");
		try {
			// Cleanup runs before startActivity; if starting fails, the exception is logged and
			// the listeners stay detached until onResumeSettings reattaches them.
			activityExitCleanup();
			startActivity(intent);
		} catch (Exception e) {
			LogEngine.logError(getClass().getName() + e.getMessage());
		}
	}

	private void activityExitCleanup() {

		mGameData.release();
		// Nulling it makes onResumeSettings create a fresh GameData when the menu comes back.
		mGameData = null;
		mAdManager.destroy();

		mPlayButton.setOnClickListener(null);
		mFacebookButton.setOnClickListener(null);
		mTwitterButton.setOnClickListener(null);
		mDifficultySpinner.setOnItemSelectedListener(null);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The view's drawing thread is stopped and joined before anything else is released,
			// and the key is still passed to super so the default Back handling runs.
			mMenuView.stopDrawing();
			mMenuView.stopDrawingThread();
			mMenuView.waitForThreadToDie();
			mAdManager.destroy();

			mPlayButton.setOnClickListener(null);
			mFacebookButton.setOnClickListener(null);
			mTwitterButton.setOnClickListener(null);
			mDifficultySpinner.setOnItemSelectedListener(null);

			// Unlike activityExitCleanup, GameData is released here but not set to null.
			mGameData.release();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		onResumeSettings();
	}

	private void onResumeSettings() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		// Runs on every resume, after the same call in onCreate on first start.
		mMenuView.init(displayWidth, displayHeight);

		if (mGameData == null) {
			mGameData = new GameData(this);
		}

		RelativeLayout adLayoutMenu = (RelativeLayout) findViewById(R.id.ad_view_menu);
		mAdManager.showAdIfNeeded(adLayoutMenu, MenuActivity.this);

		mPlayButton.setOnClickListener(this);
		mFacebookButton.setOnClickListener(this);
		mTwitterButton.setOnClickListener(this);
		setDifficultyMenu();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			// Ads are destroyed whenever focus is lost, without finishing; onResumeSettings shows
			// them again through showAdIfNeeded.
			mAdManager.destroy();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Positions follow the order used in setDifficultyMenu. Any position above 2 leaves the stored
	 * difficulty unchanged.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)
		switch (position) {
		case 0:
			mGameData.setDifficulty(GameRules.DIFFICULTY.EASY);
			break;
		case 1:
			mGameData.setDifficulty(GameRules.DIFFICULTY.MEDIUM);
			break;
		case 2:
			mGameData.setDifficulty(GameRules.DIFFICULTY.HARD);
			break;
		default:
			break;
		}
	}

	/**
	 * Falls back to position 0, the easy level.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
		parent.setSelection(0);
	}
}
