/*
 * Measures play time across start, pause, resume and stop, and drives per-tick tasks through
 * performTimedTasks. The total is a stored sum of closed segments plus, while running, the time
 * since the current segment began; pause and stop fold that open segment into the sum. On a tick,
 * an auto-mode player waiting for a move gets a MAKE_AUTO_MOVE message posted to the board view.
 * The state round-trips through a comma-separated string.
 */
package com.ixtavia.games.ibg.align3.logic;

import android.view.View;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.OnGameMessageListener;

public class TimeManager {
    
    public static final long UI_UPDATE_INTERVAL   = 1000L; 
    
    public enum EVENT_TYPE {
        CLICK_ON_A_PIECE_TO_SEE_MOVES,
    }

    private GameData mGameData;
    private long     mGameStartTime;
    /**
     * Sums closed running segments only; the open segment is added on read, pause or stop.
     */
    private long     mDurationMS;       // in milliseconds
    private boolean  mGameRunning;
    /**
     * Reference for the 5000 ms idle check in performTimedTasks; it is set on start, resume, stop
     * and updateLastActionTime.
     */
    private long     mLastActionTime;
    private OnGameMessageListener mGameMessageListener;

    
    public TimeManager (GameData gameData) {
        mGameData = gameData;
        mGameStartTime = 0L;
        mDurationMS = 0L;
        mGameRunning = false;
        mLastActionTime = 0L;
        mGameMessageListener = null;
    }

    public void setOnGameMessageListener (OnGameMessageListener gameMessageListener) {
        mGameMessageListener = gameMessageListener;
    }

    /**
     * Unlike gameResume, this zeroes the stored total, so play time restarts from 0.
     */
    public void gameStart () {
        mGameStartTime = System.currentTimeMillis();
        mLastActionTime = mGameStartTime;
        mDurationMS = 0L;
        mGameRunning = true;        
    }

    public void updateLastActionTime () {
        mLastActionTime = System.currentTimeMillis();
    }

    // Check the current state of players / game / interface to call appropriate methods
    public void performTimedTasks(View gameBoardView) {
        if (mGameRunning == true) {
            if (GameRules.PLAYER_MODE.AUTO == mGameData.getCurrentPlayerMode() ) {
                // auto make auto move
                if (GameRules.GAME_STATE.WAITING_FOR_MOVE == mGameData.getGameState()) {
                    // The game state is advanced here on the calling thread, while the listener
                    // call is posted to run later on the view's thread through View.post.
                    mGameData.gotoNextGameState();
                    gameBoardView.post( new Runnable() {
                        public void run() {
                            if (mGameMessageListener != null) {
                                mGameMessageListener.onGameMessage(OnGameMessageListener.MESSAGE_TYPE.MAKE_AUTO_MOVE, null);
                            }
                        }
                    });
                }
            } else {
                // test on time elapsed
                if ( System.currentTimeMillis() - mLastActionTime > 5000L) {
                    if (mGameMessageListener != null) {
                        gameBoardView.post( new Runnable() {
                            public void run() {
                            }
                        });
                        // The idle reference restarts only when a listener is set, so the 5000 ms
                        // check rearms after each firing.
                        mLastActionTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    public void gamePause() {
        // Adds the running segment to the total, e.g. started at 10000 and paused at 13000 adds
        // 3000 ms. A clock already paused has no running segment to add.
        if (mGameRunning)
            mDurationMS = mDurationMS + ( System.currentTimeMillis() - mGameStartTime ); 
        mGameRunning = false;        
    }

    /**
     * Keeps mDurationMS and opens a new segment; if this is called while already running, the time
     * since the last start is not added to the total.
     */
    public void gameResume() {
        mGameStartTime = System.currentTimeMillis();    // reset time reference
        mLastActionTime = mGameStartTime;
        mGameRunning = true;        
    }

    public long getGameDuration() {
        if (mGameRunning) {
            // For example, with 2000 ms stored, a segment begun at 10000 and now at 11500, this
            // returns 1500 + 2000 = 3500.
            return (System.currentTimeMillis() - mGameStartTime + mDurationMS);
        }
        return ( mDurationMS );
    }

    public void gameStop() {
        if (mGameRunning)
            mDurationMS = mDurationMS + ( System.currentTimeMillis() - mGameStartTime ); 
        mGameRunning = false;        
        mLastActionTime = System.currentTimeMillis();
    }
    
    public boolean isGameRunning() {
        return mGameRunning;
    }
    
    public String getStateString() {
        // Four fields in the order restoreFromStateString reads them, e.g.
        // "10000,2000,true,10500".
        return (mGameStartTime + "," + mDurationMS + "," + mGameRunning + "," + mLastActionTime);
    }
    
    public void restoreFromStateString(String timeManagerString) {
        if (timeManagerString != null ) {
            if (!"null".equals(timeManagerString) ) {
                String [] timeMgrValues = timeManagerString.split(",");
                // Null, the literal "null" or fewer than four fields leave the state unchanged; a
                // non-numeric number field throws NumberFormatException from the Long constructor.
                if (timeMgrValues.length >= 4) {
                    mGameStartTime = new Long(timeMgrValues[0]);
                    mDurationMS = new Long(timeMgrValues[1]);
                    mGameRunning = "true".equals(timeMgrValues[2]);
                    mLastActionTime = new Long(timeMgrValues[3]);
                }
            }
        }
    }

    public void releaseOnGameMessageListener() {
        mGameMessageListener = null;
    }

    /**
     * Returns to the constructor's state, including dropping the listener.
     */
    public void clear() {
        mGameStartTime = 0L;
        mDurationMS = 0L; 
        mGameRunning = false;
        mLastActionTime = 0L;
        releaseOnGameMessageListener();
    }
}
