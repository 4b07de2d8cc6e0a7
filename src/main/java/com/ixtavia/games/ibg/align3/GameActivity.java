/*
 * Hosts a running game and routes every game message to UI updates, computer moves or the result
 * screen. GameData holds the board and turn state shared with the view, the AutoPlayEngine and the
 * TimeManager, and each of these reports back through onGameMessage. Leaving the screen by back,
 * help or game end follows the same order: pause the clock and game, then detach listeners and
 * stop the auto-play thread, then start or finish an activity. onResume and regained focus undo
 * that detachment. onResume decides between a fresh game and a resumed one.
 */
package com.ixtavia.games.ibg.align3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.common.OnGameMessageListener;
import com.ixtavia.games.ibg.align3.logic.AutoPlayEngine;
import com.ixtavia.games.ibg.align3.logic.GameRules;
import com.ixtavia.games.ibg.align3.logic.Move;
import com.ixtavia.games.ibg.align3.logic.TimeManager;

public class GameActivity extends Activity implements OnGameMessageListener, View.OnClickListener{

	Align3GameView  mGameView;
	AutoPlayEngine  mAutoPlayEngine;
	TimeManager     mTimeManager;
	GameData        mGameData;
	TextView        mTimeField;
	TextView        mMovesField;
	Button          mUndo;
	Button          mHelp;
	AdManager       mAdManager;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameData = new GameData(this);
		
		setContentView(R.layout.game_screen);
		
		RelativeLayout aAdLayout = (RelativeLayout)findViewById(R.id.ad_view_game);
		mAdManager = new AdManager(aAdLayout, this);
		
        mGameView =(Align3GameView)findViewById(R.id.game_view);
        TextView aVersion = (TextView)findViewById(R.id.version_name);
        try{
        	aVersion.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }catch(Exception e){
        	aVersion.setText("");
        	LogEngine.logError(getClass().getName() + " failed to set version name " + e.getMessage());
        }
        mGameView.setGameMessageListener(this);
        mTimeField = (TextView)findViewById(R.id.time);
        mMovesField = (TextView)findViewById(R.id.moves);
        
        Window aWnd = getWindow();
        if(null != aWnd)
        	aWnd.setWindowAnimations(android.R.style.Animation_Toast);
        
		// The view and board are sized from the full display, not from the view's own measured
		// size.
		Display disp = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int aWidth = disp.getWidth();
		int aHeight = disp.getHeight();
		
		mGameView.init(aWidth, aHeight, mGameData);
		
		// A Handler made here belongs to the main thread, so results the engine posts through it
		// arrive on the UI thread.
		mAutoPlayEngine = new AutoPlayEngine(new Handler(), mGameData);
		mAutoPlayEngine.setOnGameMessageListener(this);
		
		mTimeManager = new TimeManager(mGameData);
		mTimeManager.setOnGameMessageListener(this);
	    mTimeManager.gameStart();
	    
	    mUndo = (Button)findViewById(R.id.button_undo);
	    mUndo.setOnClickListener(this);
		
	    mHelp = (Button)findViewById(R.id.button_help);
		mHelp.setOnClickListener(this);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Drawing stops and its thread is joined before the game data is released, so no frame
		// touches released data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mGameView.stopDrawing();
			mGameView.stopDrawingThread();
			mGameView.waitForThreadToDie();
			mAdManager.destroy();
	        mGameView.setGameMessageListener(null);
	        mGameView.releaseOnTouchListener();
			mAutoPlayEngine.stopThread();
			mAutoPlayEngine.setOnGameMessageListener(null);
			mAutoPlayEngine.waitForThreadToExit();
			mUndo.setOnClickListener(null);
			mHelp.setOnClickListener(null);
			mGameData.release();
			finish();
		}
		// The key still goes to the framework after finish, which keeps the default back handling.
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onGameMessage(MESSAGE_TYPE pMsgType, Object pData) {
		boolean aRet = false;
		
		switch (pMsgType) {
			case UPDATE_UI_ITEMS:
				updateUIItems();
				// Every UI refresh also runs the time manager's scheduled work against the game
				// view.
				mTimeManager.performTimedTasks(mGameView);
				aRet = true;
				break;
			case CLICK_ON_A_PIECE_TO_SEE_POSSIBLE_MOVE:
				Context context = getApplicationContext();
				CharSequence text = getResources().getString(R.string.click_on_a_piece_to_see_possible_move);
				int aDelay = Toast.LENGTH_SHORT;
	
				Toast aToast = Toast.makeText(context, text, aDelay);
				aToast.show();		
				aRet = true;
				break;	
			case NEXT_BEST_MOVE:{
				Move aMove = (Move)pData;
				// A computer move that GameData rejects leaves the turn unchanged and returns
				// false.
				if(mGameData.movePiece(aMove.getPieceID(), aMove.getTargetCellID())){			
					SoundVibeEffects.moveSoundVibeEffects(this);
					// When this move ends the game, the turn is not advanced. GameResult reads the
					// current player's mode to decide who won.
					if(mGameData.isGameOver())
						showGameResult();
					else
						mGameData.gotoNextPlayer();
					
				} else {
					LogEngine.logError(getClass().getName() + ".onGameMessage NEXT_BEST_MOVE move failed");
					aRet = false;
					break;			
				}
				
				aRet = true;
				}
				break;
			case MAKE_AUTO_MOVE:
				mAutoPlayEngine.callProcess();
				aRet = true;
				break;
			case GAME_OVER:{
				showGameResult();
				aRet = true;
				}
				break;
		}
		
		return aRet;
	}


	private void showGameResult(){
		
		if(mGameData.isGameOver()){
			Intent i = new Intent();
			i.setClassName("com.ixtavia.games.ibg.align3", "com.ixtavia.games.ibg.align3.GameResult");
			
			try {
				// Posting queues the final time and move count on the view's UI thread, so the
				// last values show before GameResult opens.
				mGameView.post(new Runnable() {
					
					@Override
					public void run() {
						updateUIItems();
					}
				});
				
				mTimeManager.gamePause();
				
				mGameData.gamePause();
				// GameResult reads these stored values through getLastGameDuration and
				// getLastGameMoves.
				mGameData.storeLastGameDuration(mTimeManager.getGameDuration());
				mGameData.storeLastGameMoves();
				
				mAdManager.destroy();
				mGameView.setGameMessageListener(null);
				mGameView.releaseOnTouchListener();
				mAutoPlayEngine.stopThread();
				mAutoPlayEngine.setOnGameMessageListener(null);	
				mUndo.setOnClickListener(null);
				mHelp.setOnClickListener(null);
				
				startActivity(i);
			}
			catch (Exception e) {
				LogEngine.logError(getClass().getName() + ".startActivity() " + e.getMessage());
			}

		}
	}
	
	private void updateUIItems(){
		// Example: 3725000 ms is 3725 s, which shows as "Time:01:02:05". Hours are not wrapped, so
		// long games show more than two hour digits.
		long aSeconds = mTimeManager.getGameDuration()/1000;
		long aHours   = aSeconds/3600;
		int aMins     = (int)((aSeconds/60)%60);
		int aSecs     = (int)(aSeconds % 60); 
		
		String aTime = String.format("Time:%02d:%02d:%02d", aHours, aMins, aSecs);
		mTimeField.setText(aTime);
		
		int aTurnCount = mGameData.getTurnCount();
		// Zero-padded to three digits, so 7 moves show as "Moves:007".
		String aMoves = String.format("Moves:%03d", aTurnCount);
		mMovesField.setText(aMoves);
		
		if(mGameData.isUndoPossible())
			mUndo.setEnabled(true);
		else
			mUndo.setEnabled(false);
		
		if(mGameData.isHelpPossible ())
			mHelp.setEnabled(true);
		else
			mHelp.setEnabled(false);
		
	}
	
	protected void onResume() {
		super.onResume();
		
		RelativeLayout aAdLayout = (RelativeLayout)findViewById(R.id.ad_view_game);
		mAdManager.showAdIfNeeded(aAdLayout, this);
		mGameView.setGameMessageListener(this);
		
		Display disp = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int aWidth = disp.getWidth();
		int aHeight = disp.getHeight();
		mGameView.init(aWidth, aHeight, mGameData);
		mAutoPlayEngine.createThreadIfNeeded();
		mAutoPlayEngine.setOnGameMessageListener(this);
		
		

		if(null == mGameData)
			mGameData = new GameData(this);
		
		// Coming back from GameResult finds the game over and starts a new one. Coming back from
		// help resumes the paused game and clock.
		if(mGameData.isGameOver() || mGameData.getGameState() == GameRules.GAME_STATE.WAITING_TO_START){
			mGameData.startNewGame();
			mTimeManager.gameStart();
		} else {
			mTimeManager.gameResume();
			mGameData.gameResume();
		}

		mUndo.setOnClickListener(this);		
		mHelp.setOnClickListener(this);
	
		return;
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Any focus loss pauses the clock and game and stops the computer's thread, even while the
		// activity stays in front.
		if(false == hasFocus){
			
			mTimeManager.gamePause();
			
			if(null != mGameData)
				mGameData.gamePause();
			
			mAdManager.destroy();
			mGameView.releaseOnTouchListener();
			mAutoPlayEngine.stopThread();
		}else if(!mGameData.isGameRunning() && !mGameData.isGameOver()){
			// Focus can come back without onResume, e.g. after the notification shade: play goes
			// on once the stopped computer's thread has ended and been replaced.
			mAutoPlayEngine.waitForThreadToDie();
			mAutoPlayEngine.createThreadIfNeeded();
			mGameView.setOnTouchListener(mGameView);
			mTimeManager.gameResume();
			mGameData.gameResume();
		}
	
		super.onWindowFocusChanged(hasFocus);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_help:
				startHelpActivity();				
				break;
			case R.id.button_undo:
				// Undo needs no refresh here; the buttons' enabled state is reset on the next
				// UPDATE_UI_ITEMS message.
				mGameData.performUndo();
				break;
		}		
	}
	
	private void startHelpActivity(){
		Intent i = new Intent();
		i.setClassName("com.ixtavia.games.ibg.align3", "com.ixtavia.games.ibg.align3.HelpActivity");
		
		try {
			// The same teardown as at game end, but nothing is stored. onResume reattaches
			// everything and resumes the game when help closes.
			mTimeManager.gamePause();
			
			mGameData.gamePause();
			
			mAdManager.destroy();
			mGameView.setGameMessageListener(null);
			mGameView.releaseOnTouchListener();

			mAutoPlayEngine.stopThread();
			mAutoPlayEngine.setOnGameMessageListener(null);
			mUndo.setOnClickListener(null);
			mHelp.setOnClickListener(null);
			
			
			startActivity(i);
		}
		catch (Exception e) {
			LogEngine.logError(getClass().getName() + ".startActivity() " + e.getMessage());
		}
	}
}
