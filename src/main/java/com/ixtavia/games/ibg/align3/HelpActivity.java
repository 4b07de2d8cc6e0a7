/*
 * Shows the help screen with a Play button and an ad area, and closes itself on Play, on Back, or
 * as soon as its window loses focus. Each of these three exits detaches the button listener,
 * destroys the AdManager and then finishes, in that order.
 */
package com.ixtavia.games.ibg.align3;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class HelpActivity extends Activity implements View.OnClickListener {

	Button mPlay;
	private AdManager mAdManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Blurs whatever lies behind this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.help_screen);

		mPlay = (Button) findViewById(R.id.button_play_help);
		mPlay.setOnClickListener(this);

		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_view_help);
		mAdManager = new AdManager(adLayout, HelpActivity.this);

	}

	public void onClick(View v) {
		// Exit and go back to Menu screen
		mPlay.setOnClickListener(null);
		mAdManager.destroy();
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mPlay.setOnClickListener(null);
			mAdManager.destroy();
			finish();
		}
		// The key event is still passed to super after finishing, so the default Back handling
		// also runs.
		return super.onKeyDown(keyCode, event);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			mPlay.setOnClickListener(null);
			mAdManager.destroy();
			finish();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onResume() {
		super.onResume();
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_view_help);
		// Uses the AdManager built in onCreate with a fresh lookup of the same ad container.
		mAdManager.showAdIfNeeded(adLayout, HelpActivity.this);

	}
}
