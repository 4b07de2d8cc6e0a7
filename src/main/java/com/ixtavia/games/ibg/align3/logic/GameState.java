package com.ixtavia.games.ibg.align3.logic;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.common.ThreadedGameEngine;

import java.util.ArrayList;

/**
 * 
 * This is the helper class to hold the state of the game
 * Every decision is encoded as object of this class.
 * These decisions are created from the method cascading in this class in response to
 * the call by AutoPlayEngine. So the getBestNextState can cascade into calling getWeight
 * which will call getBestNextState again and again till the depth of search.
 *
 */
public class GameState
{
    private boolean mIsGameOver;
    private boolean mIsGameOverSet;
    private GameData mGameData;

    int mCurrentPlayer;
    int mDepth;
    private int mCurrentDepth;

    int mPieceState[];
    int mBoardState[];

    boolean mWeightCalculated;
    int mWeight;
    int mCombinedWeight;

    
    public GameState(int currentPlayer, 
                     int[] pieceState, 
                     int depth, 
                     int currentDepth,
                     GameData gameData)
    {
        mGameData           = gameData;
        mCurrentPlayer      = currentPlayer;
        // Cloned so each state owns its array; mBoardState is derived once from it below and would
        // go stale if the array changed later.
        mPieceState         = pieceState.clone();
        mDepth              = depth;
        mCurrentDepth       = currentDepth;
        mBoardState         = GameRules.getBoardStateForPieceState(mPieceState);
        
        mWeightCalculated   = false;
        mWeight             = 0;
        mCombinedWeight     = 0;

        debugLogState("Constructor");
        mIsGameOverSet      = false;
    }
    
    public GameState getBestNextState() throws Exception
    {
        GameState   bestNextState   = null;
        
        int firstPieceID = mCurrentPlayer * GameRules.PIECE_COUNT_PER_USER;
        // A random start of 0..2 rotates the piece order, so a start of 2 for player 1 tries
        // pieces 5, 3, 4. A candidate replaces the best only on a strictly higher weight, so ties
        // go to the first tried and equal moves vary between games.
        int randStart = (int) Math.floor(Math.random() * GameRules.PIECE_COUNT_PER_USER);
        
        for( int i = 0; i < GameRules.PIECE_COUNT_PER_USER; i++ )
        {
            int selectedPiece = firstPieceID + (randStart + i)%GameRules.PIECE_COUNT_PER_USER;        
            
            ArrayList<int[]> possiblePieceStates = getPossiblePieceStatesForPieceID(selectedPiece);
    
            // With no candidates, size 0 gives rand 0 and the loop below does not run, so there is
            // never a modulo by zero.
            int rand = (int) Math.floor(Math.random() * possiblePieceStates.size());
            
            for( int j = 0; j < possiblePieceStates.size(); j++ )
            {
                if( !mGameData.isGameRunning() )
                {
                    // possibly the game is stopped by user .. so we exit gracefully
                    throw new Exception(ThreadedGameEngine.EXIT_THREAD_MESSAGE);
                }

                // The candidate keeps this player and depth: it is the board after this player's
                // move, and getWeight opens the opponent's level at depth + 1.
                GameState nextState = new GameState(
                        mCurrentPlayer, 
                        possiblePieceStates.get((j + rand ) % possiblePieceStates.size()), 
                        mDepth, 
                        mCurrentDepth,
                        mGameData);
                if( null == bestNextState )
                {
                    // there is always a first choice
                    // irrespective of the weight of this state
                    bestNextState = nextState;
                }
                else if( bestNextState.getWeight() < nextState.getWeight() )
                {
                    bestNextState = nextState;
                }
            }
        }
        
        return bestNextState;
    }
    
    public boolean isGameOver()
    {
        if( !mIsGameOverSet )
        {
            mIsGameOverSet = true;
            // Checks only mCurrentPlayer's pieces, which in a candidate are those of the player
            // who just moved.
            mIsGameOver = GameRules.isGameOver(mPieceState, mCurrentPlayer);
        }
        return mIsGameOver;
    }
    
    /**
     * The weight is estimated for the player on this node of the recursion tree.
     * The own weight of this state is computed first; if the game is not over and the
     * search depth (limited while many playing cells are empty) is not reached, the
     * weight of the opponent's best reply is subtracted from it.
     * At the max depth of the recursion the combined weight equals the own weight.
     * @return the combined weight of this state
     * @throws Exception if the game stopped during the search
     */
    private int getWeight() throws Exception
    {
        // Search is shallower while the board is open, counted on the live game's empty cells
        // rather than this state's: mDepth 4 gives 2 with 8-9 empty cells, 3 with 5-7, and 4 with
        // 4 or fewer.
        int effectiveDepth = mDepth;
        int emptyCellCount = mGameData.getEmptyPlayingCellCount();
        
        if( emptyCellCount >= 8 )
        {
            if( mDepth > 2 )
            {
                effectiveDepth = 2;
            }
        }
        else if( emptyCellCount >= 5 )
        {
            if( mDepth > 3 )
            {
                effectiveDepth = 3;
            }
        }
        /**
         * the weight is calculated only if the method is called
         * and it is not yet calculated !
         */
        if( !mWeightCalculated )
        {
            mWeightCalculated = true;
            calculateWeight();
            
            if( !isGameOver()
                    && 
                    mCurrentDepth < effectiveDepth )
            {
                GameState presentState = new GameState(
                        GameRules.getNextPlayer(mCurrentPlayer), 
                        mPieceState, 
                        mDepth,
                        mCurrentDepth + 1,
                        mGameData);

                GameState nextState = presentState.getBestNextState();
                // Own weight minus the opponent's best reply, e.g. 20 - 19 = 1 when the reply is
                // the last level searched; with no reply it stays the own weight.
                if( null != nextState )
                {
                    mCombinedWeight = mWeight - nextState.getWeight();    
                }                
            }            
    
            debugLogState("getWeight");
        }
        return mCombinedWeight;
    }

    private void calculateWeight()
    {
        if( isGameOver() )
        {
            // A win scores 10000/(mDepth + 1), e.g. 2500 for mDepth 3. It uses the configured
            // depth, not the current level, and mDepth must not be -1.
            mWeight = 10000/(mDepth + 1);
        }
        else
        {
            // Otherwise 20 - mCurrentDepth: 20 at the root, 18 two levels down.
            mWeight = 20 - mCurrentDepth;
        }
        mCombinedWeight = mWeight; 
    }

    private void debugLogState(String debugType)
    {
        if( GameData.getDebugLevel() > 101 )
        {
            // Reads indices 0-5, so the piece state must hold all six pieces.
            LogEngine.logDebug( 
                    debugType + 
                    " mCurrentDepth: " + 
                    mCurrentDepth + 
                    "mWeight: " +
                    mWeight + 
                    " mCombinedWeight: " + 
                    mCombinedWeight +
                    " mCurrentPlayer: " + 
                    mCurrentPlayer + 
                    " mPieceState: " + mPieceState[0] + "," + mPieceState[1] + ", " + mPieceState[2] + "," +
                            mPieceState[3] + "," + mPieceState[4] + "," + mPieceState[5]);
        }
    }


    private boolean isEmptyCell(int cell) 
    {
        return GameRules.INVALID_PIECE_ID == mBoardState[cell];
    }

    /**
     * Method to expand the piece state into an list of all possible next piece states.
     * 
     * The output of this method only expands the specific pieceID in the input into multiple pieceStates
     * with the specific pieceID moved into all the connected empty cells
     */
    private ArrayList<int[]> getPossiblePieceStatesForPieceID(final int pieceID) 
    {
        
        int pieceCellID     = mPieceState[pieceID];
        
        // Always a list of playing cells, so home cells are never targets; a piece cell outside
        // 0..14 would give null here.
        int[] connectedCells = GameRules.getConnectedCells(pieceCellID); 
    
        ArrayList<int[]> possibleStates = new ArrayList<int[]>();
        
        for( int i = 0; i < connectedCells.length; i++ )
        {
            if( isEmptyCell(connectedCells[i]) )
            {
                int newPS[] = mPieceState.clone();
                newPS[pieceID] = connectedCells[i];
                possibleStates.add(newPS);
            }
        }
        
        return possibleStates;
    }

    /**
     * Returns the internal array; changing it would leave mBoardState out of step.
     */
    public int[] getArray() 
    {
        return mPieceState;
    }

    public int[] getPieceState() 
    {
        return mPieceState;
    }

    public int getPlayerID() 
    {
        return mCurrentPlayer;
    }
}
