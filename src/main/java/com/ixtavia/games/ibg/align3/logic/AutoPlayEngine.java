/*
 * Computes the automatic player's next move and hands it back through the Handler. process reads
 * the current player, piece state and search depth from the shared GameData, runs the GameState
 * lookahead search, and turns the chosen state into a Move by comparing piece arrays. It stores
 * that Move in GameData and posts a runnable that sends NEXT_BEST_MOVE to the listener.
 * waitForThreadToExit joins the worker thread.
 */
package com.ixtavia.games.ibg.align3.logic;

import android.os.Handler;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.common.OnGameMessageListener;
import com.ixtavia.games.common.ThreadedGameEngine;

public class AutoPlayEngine extends ThreadedGameEngine
{
    GameData    mGameData;    
    
    public AutoPlayEngine(Handler handler, GameData gameData)
    {
        super(handler);
        mGameData = gameData;
    }

    @Override
    public void process() 
    {
        int             currentPlayer   = mGameData.getCurrentPlayerID();
        int[]           pieceState      = mGameData.getPieceState();
        int             depth           = mGameData.getDepth();

        // A current depth of 0 marks the root of the search tree; each opponent reply inside
        // GameState adds one level.
        GameState presentState = new GameState(currentPlayer, pieceState, depth, 0, mGameData);
        
        try 
        {
            // getBestNextState throws once GameData reports the game is no longer running; any
            // exception here skips both the save and the post.
            GameState nextState = presentState.getBestNextState();
            
            Move nextMove = GameRules.getMoveForStates(
                    presentState.getArray(), 
                    nextState.getArray(), 
                    currentPlayer);
    
            // update the game data to save the next move so that it can be returned to main thread on request
            mGameData.saveNextMove(nextMove);

            // The runnable reads the move back from GameData instead of capturing nextMove, and it
            // tests the listener only when it runs on the handler's thread, not when it is posted.
            mHandler.post(new Runnable()
            {
                @Override
                public void run() 
                {
                    if( null != mGameMessageListener )
                    {
                        sendGameMessageToParent(OnGameMessageListener.MESSAGE_TYPE.NEXT_BEST_MOVE, mGameData.getNextMove());
                    }
                }
            });
        }
        catch (Exception e) 
        {
            e.getMessage();
        }
    }

    public void waitForThreadToExit()
    {
        try 
        {
            // This blocks the caller until the worker finishes; if it is interrupted, the error is
            // logged and the method returns without waiting any longer.
            mThread.join();
        } 
        catch (InterruptedException e) 
        {
            LogEngine.logError(getClass().getName() + ".waitForThreadToExit " + e.getMessage());
        }
    }
}
