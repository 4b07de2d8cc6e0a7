/*
 * Shows the outcome of the finished game: win or loss text, the level played, and the duration and
 * move count stored by GameActivity. It then moves the level one step toward HARD or EASY and
 * offers a spinner to change it. Leaving by the play button or back resets the current player and
 * finishes, so GameActivity's onResume starts the next game. Saved instance state carries GameData
 * across re-creation, so the level change and music happen only on the first creation.
 */
package com.ixtavia.games.ibg.align3;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.ibg.align3.logic.GameRules;

public class GameResult extends Activity 
					   implements AdapterView.OnItemSelectedListener, View.OnClickListener{

	private GameData mGameData;
	private Button   mPlayButton;
	private Spinner  mDifficultySpinner;
	private AdManager mAdManager;
	private boolean mFocusLost;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // A separate GameData instance. Level changes made here reach GameActivity only through
        // whatever storage GameData uses.
        mGameData = new GameData(this);
        if(null != savedInstanceState)
			mGameData.restoreState(savedInstanceState);
        
        setContentView(R.layout.game_result);
        mPlayButton = (Button)findViewById(R.id.button_menu_play);
        mPlayButton.setOnClickListener(this);
        TextView aResult = (TextView)findViewById(R.id.result_msg);
        
        // Runs before the adjustment below, so it names the level of the game just played. On
        // re-creation the view's saved text replaces it.
        this.setDifficultyMessage();
        this.setTimeText();
        this.setMovesText();
        
        // The turn is not advanced when a computer move ends the game, so a MANUAL current player
        // means the human made the winning move.
        if(mGameData.getCurrentPlayerMode() == GameRules.PLAYER_MODE.MANUAL){
        	aResult.setText(R.string.well_done_you_won);
        	// Winning raises the level by one step and losing lowers it by one, capped at HARD and
        	// EASY. A re-created screen restores the adjusted level and plays no music again.
        	if(null == savedInstanceState){
        		increaseDifficultyIfPossible();
        		SoundVibeEffects.gameWonMusic(this);
        	}
        }
        else{
        	aResult.setText(R.string.you_lost_try_again);
        	if(null == savedInstanceState){
        		decreaseDifficultyIfPossible();
        		SoundVibeEffects.gameLostMusic(this);
        	}
        }

        setDifficultyMenu();
        
        RelativeLayout aAdLayout = (RelativeLayout)findViewById(R.id.ad_view_result);
		mAdManager = new AdManager(aAdLayout, this);
    }
	
	/**
	 * Steps the level down one notch. EASY stays EASY.
	 */
	private void decreaseDifficultyIfPossible(){
		switch(mGameData.getDifficulty()){
			case EASY:
				//cannot be further reduced
				break;
			case MEDIUM:
				mGameData.setDifficulty(GameRules.DIFFICULTY.EASY);
				break;
			case HARD:
				mGameData.setDifficulty(GameRules.DIFFICULTY.MEDIUM);
				break;
		}
	}
	
	/**
	 * Steps the level up one notch. HARD stays HARD.
	 */
	private void increaseDifficultyIfPossible(){
		switch(mGameData.getDifficulty()){
			case EASY:
				mGameData.setDifficulty(GameRules.DIFFICULTY.MEDIUM);
				break;
			case MEDIUM:
				mGameData.setDifficulty(GameRules.DIFFICULTY.HARD);
				break;
			case HARD:
				//cannot be further increased
				break;
		}
		
	}
	
	private void setMovesText(){
		TextView aMoves = (TextView)findViewById(R.id.moves_text);
		
		int aTurnCount = mGameData.getLastGameMoves();
		String aTime = String.format("Moves:%03d", aTurnCount);
		aMoves.setText(aTime);	
	}
	
	private void setTimeText(){
		TextView aTime = (TextView)findViewById(R.id.time_text);
		// Same formatting as GameActivity's clock: 65000 ms shows as "Time:00:01:05".
		long aSeconds = mGameData.getLastGameDuration()/1000;
		long aHours   = aSeconds/3600;
		int aMins     = (int)((aSeconds/60)%60);
		int aSecs     = (int)(aSeconds % 60); 
		
		String aDuration = String.format("Time:%02d:%02d:%02d", aHours, aMins, aSecs);
		aTime.setText(aDuration);
	}
	
	private void setDifficultyMessage(){
		TextView aDifficulty = (TextView)findViewById(R.id.difficulty_text);
		switch(mGameData.getDifficulty()){
		case EASY:
			aDifficulty.setText(R.string.difficulty_easy);
			break;
		case MEDIUM:
			aDifficulty.setText(R.string.difficulty_medium);
			break;
		case HARD:
			aDifficulty.setText(R.string.difficulty_hard);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAdManager.destroy();
			// Both exits, back and the play button, do the same cleanup so the next game starts
			// from a reset player.
			mGameData.resetCurrentPlayerID();
			mPlayButton.setOnClickListener(null);
			mDifficultySpinner.setOnItemSelectedListener(null);
			finish();	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setDifficultyMenu() {
		mDifficultySpinner = (Spinner) findViewById(R.id.difficulty);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.difficulty_levels_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDifficultySpinner.setAdapter(adapter);
		// The listener is attached before the selection is set, so the selection callback maps
		// back to the level already stored. Positions 0 to 2 must match the order of
		// difficulty_levels_array and of onItemSelected.
		mDifficultySpinner.setOnItemSelectedListener(this);
		switch(mGameData.getDifficulty()){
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
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 0 to 2 leave the level unchanged.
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
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public void onClick(View v) {
		mAdManager.destroy();
		mGameData.resetCurrentPlayerID();
		mPlayButton.setOnClickListener(null);
		mDifficultySpinner.setOnItemSelectedListener(null);
		finish();	
	}
	
	public void onWindowFocusChanged(boolean pHasFocus){
		if(false == pHasFocus){
			mAdManager.destroy();
			// Any earlier focus loss makes the next onResume close this screen instead of showing
			// the ad again.
			mFocusLost = true;
		}
		super.onWindowFocusChanged(pHasFocus);
	}
	
	 protected void onResume() {
		super.onResume();
		
		if (mFocusLost) { // focus was lost earlier: close the result screen
			finish();
		}else{
			RelativeLayout aAdLayout = (RelativeLayout)findViewById(R.id.ad_view_result);
			mAdManager.showAdIfNeeded(aAdLayout, this);	
		}
	 }
	 
	 protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Restored by restoreState in onCreate, which is also how onCreate tells a re-created
			// screen apart and skips the level change and music.
			mGameData.storeState(outState);
	 }
}
