/*
 * Holds the state of a two-player game in which pieces move between cells, and saves it in two
 * ways. Settings such as difficulty depth, first player and current player go to
 * SharedPreferences. A game in progress is flattened into a Bundle by storeState and rebuilt by
 * restoreState. Two arrays mirror each other: mPieceState maps each piece to its cell, and
 * mBoardState maps each cell to its piece. movePiece, performUndo, restoreState and startNewGame
 * each keep both arrays in step and clear the cached empty-cell count. A turn runs from
 * WAITING_FOR_MOVE to PLAYING through gotoNextGameState, which then hands play to the other
 * player.
 */
package com.ixtavia.games.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;

import com.ixtavia.games.ibg.align3.logic.GameRules;
import com.ixtavia.games.ibg.align3.logic.GameRules.DIFFICULTY;
import com.ixtavia.games.ibg.align3.logic.GameRules.GAME_STATE;
import com.ixtavia.games.ibg.align3.logic.GameRules.PLAYER_MODE;
import com.ixtavia.games.ibg.align3.logic.GameState;
import com.ixtavia.games.ibg.align3.logic.Move;

import java.util.ArrayList;

public class GameData
{
    /**
     * Name of the SharedPreferences file read in the constructor; every persisted key in this
     * class lives in it.
     */
    private final String		PREFERENCES_FILE_NAME		= "com_ixtavia_games_ibg_align3_Align3Activity";
    
    private static final String	DEPTH						= "DEPTH";
    
    private static final String	VERSION_CODE				= "VERSION_CODE";
    
    private static final String	FIRST_PLAYER_ID				= "FIRST_PLAYER_ID";
    
    private static final String	FACEBOOK_LINK				= "https://m.facebook.com/pages/Example-Game/000000000000000";
    
    private static final String	TWITTER_LINK				= "http://mobile.twitter.com/ExampleStudio";
    
    public static final int		DIFFICULTY_MENU_EASY_POS	= 0;
    
    public static final int		DIFFICULTY_MENU_MEDIUM_POS	= 1;
    
    public static final int		DIFFICULTY_MENU_HARD_POS	= 2;
    
    public static final double	REFERENCE_WIDTH				= 480;
    
    public static final double	REFERENCE_HEIGHT			= 800;
    
    /**
     * Indexed by player ID: player 0 moves automatically and player 1 manually. Any other ID makes
     * getPlayerMode and getCurrentPlayerMode throw ArrayIndexOutOfBoundsException.
     */
    private static final PLAYER_MODE[]	mPlayerMode	= { PLAYER_MODE.AUTO, PLAYER_MODE.MANUAL };
    
    /**
     * Depth values stored under the DEPTH key; setDifficulty and getDifficulty translate between
     * these and DIFFICULTY.
     */
    final private static int	DEPTH_EASY					= 0;
    
    final private static int	DEPTH_MEDIUM				= 2;
    
    final private static int	DEPTH_HARD					= 5;
    
    final private static int	DEFAULT_FIRST_PLAYER_ID		= 1;
    
    private static final String	GAME_STATE_KEY				= "GAME_STATE";
    
    private SharedPreferences	mPreferencesLocal;
    
    private int					mCurrentPlayerID			= 1;
    
    /**
     * Cell ID to piece ID, or INVALID_PIECE_ID for an empty playing cell; the playing cells come
     * first, followed by one starting cell per piece.
     */
    private int[]				mBoardState;
    
    /**
     * Piece ID to the cell ID it occupies; the inverse of mBoardState.
     */
    private int[]				mPieceState;
    
    private GAME_STATE			mGameState					= GAME_STATE.WAITING_FOR_MOVE;
    
    /**
     * -1 means not yet loaded; getDepth then reads it lazily from preferences.
     */
    private int					mDepth						= -1;
    
    /**
     * -1 means no piece is selected, which isPieceSelectedForMove() tests.
     */
    private int					mSelectedPieceID			= -1;
    
    /**
     * Screen rectangle of the piece being dragged; null when no piece is selected, so the
     * getMovingPieceX/Y and offset methods need a selection first.
     */
    private Rect				mMovingPieceRect;
    
    private Move				mNextMove;
    
    /**
     * Counts only moves made while the current player is manual; performUndo decrements it.
     */
    private int					mTurnCount;
    
    private int					mEmptyPlayingCellCount;
    
    /**
     * Cache flag for mEmptyPlayingCellCount; any change to the pieces must reset it to false.
     */
    private boolean				mIsEmptyPlayingCellCountSet;
    
    /**
     * One snapshot per move, taken before that move is applied; performUndo uses the last two
     * entries.
     */
    private ArrayList< GameState >	mUndoList;
    
    private boolean				mGameRunning;
    
    public GameData( Activity mainActivity )
    {
        mPreferencesLocal = mainActivity.getSharedPreferences( PREFERENCES_FILE_NAME, 0 );
        
        int versionCode = 0;
        // The stored code defaults to 0 on first run, so a successful lookup then always differs
        // and gets written.
        int oldVersionCode = mPreferencesLocal.getInt( VERSION_CODE, 0 );
        
        try
        {
            versionCode = mainActivity.getPackageManager().getPackageInfo( mainActivity.getPackageName(), 0 ).versionCode;
        }
        catch ( Exception e )
        {
            // Falling back to the stored code makes the comparison below equal, so a failed lookup
            // never overwrites the saved value.
            versionCode = oldVersionCode;
            LogEngine.logError( "BaseGameData.init failed to set versionCode " + e.getMessage() );
        }
        
        if ( versionCode != oldVersionCode )
        {
            putVersionCode( versionCode );
        }
        
        // The current player is restored from preferences; -1 (never written, or cleared by
        // resetCurrentPlayerID) falls back to the configured first player.
        mCurrentPlayerID = mPreferencesLocal.getInt( "CURRENT_PLAYER_ID", -1 );
        
        if ( -1 == mCurrentPlayerID )
        {
            mCurrentPlayerID = mPreferencesLocal.getInt( FIRST_PLAYER_ID, DEFAULT_FIRST_PLAYER_ID );
        }
        
        mSelectedPieceID = -1;
        
        // A freshly built object is idle and not running until startNewGame or gameResume changes
        // this.
        mGameState = GAME_STATE.WAITING_TO_START;
        
        mMovingPieceRect = null;
        
        mTurnCount = 0;
        
        initBoardState();
        
        initPieceState();
        
        mDepth = -1;
        
        // getDepth loads mDepth from preferences here, after the -1 reset above, so
        // fixUpgradeDepthProblem sees the stored value.
        fixUpgradeDepthProblem();
        
        mIsEmptyPlayingCellCountSet = false;
        
        mUndoList = new ArrayList< GameState >();
        
        mGameRunning = false;
    }
    
    /**
     * Writes the whole game into the Bundle, with arrays and objects flattened to comma-separated
     * strings that the restore methods split back apart.
     */
    public void storeState( Bundle outState )
    {
        outState.putInt( "CURRENT_PLAYER_ID", mCurrentPlayerID );
        
        outState.putInt( DEPTH, mDepth );
        
        outState.putInt( "SELECTED_PIECE_ID", mSelectedPieceID );
        
        outState.putInt( "TURN_COUNT", mTurnCount );
        
        storePieceState( outState );
        
        storeGameState( outState );
        
        storeMovingPieceRect( outState );
        
        storeNextMove( outState );
        
        storeUndoList( outState );
    }
    
    private void storeUndoList( Bundle outState )
    {
        // Each snapshot becomes "player,p0,p1,p2,p3,p4,p5;". For example, player 1 with the start
        // layout in the inline example gives "1,9,10,11,12,13,14;".
        String undoListString = "";
        
        for ( int index = 0; index < mUndoList.size(); ++index )
        {
            GameState gameState = mUndoList.get( index );
            int pieceState[] = gameState.getPieceState();
            
            undoListString += gameState.getPlayerID() + ",";
            undoListString += pieceState[ 0 ] + ",";
            undoListString += pieceState[ 1 ] + ",";
            undoListString += pieceState[ 2 ] + ",";
            undoListString += pieceState[ 3 ] + ",";
            undoListString += pieceState[ 4 ] + ",";
            undoListString += pieceState[ 5 ] + ";";
        }
        
        if ( mUndoList.size() > 0 )
        {
            outState.putString( "UNDO_LIST", undoListString );
        }
        else
        {
            // The literal "null" marks an empty list. On restore, "null" splits into a single
            // one-field entry, which the seven-field check skips.
            outState.putString( "UNDO_LIST", "null" );
        }
    }
    
    private void storeNextMove( Bundle outState )
    {
        if ( mNextMove != null )
        {
            String nextMoveString = mNextMove.getPieceID() + ",";
            
            nextMoveString += mNextMove.getTargetCellID() + ",";
            
            nextMoveString += mNextMove.getPlayerID();
            
            outState.putString( "NEXT_MOVE", nextMoveString );
        }
        else
        {
            // Same "null" marker as the undo list: restoreNextMove splits it into one field, fewer
            // than three, and sets mNextMove to null.
            outState.putString( "NEXT_MOVE", "null" );
        }
    }
    
    private void storeMovingPieceRect( Bundle outState )
    {
        if ( mMovingPieceRect != null )
        {
            String movingPieceRectString = mMovingPieceRect.left + ",";
            
            movingPieceRectString += mMovingPieceRect.top + ",";
            
            movingPieceRectString += mMovingPieceRect.right + ",";
            
            movingPieceRectString += mMovingPieceRect.bottom;
            
            outState.putString( "MOVING_PIECE_RECT", movingPieceRectString );
        }
        else
        {
            // "null" gives one field after splitting, fewer than four, so restoreMovingPieceRect
            // yields null.
            outState.putString( "MOVING_PIECE_RECT", "null" );
        }
    }
    
    private void storeGameState( Bundle outState )
    {
        switch ( mGameState )
        {
            case PLAYING:
                outState.putString( GAME_STATE_KEY, "PLAYING" );
                break;
            
            case WAITING_FOR_MOVE:
                outState.putString( GAME_STATE_KEY, "WAITING_FOR_MOVE" );
                break;
            
            case GAME_OVER:
                outState.putString( GAME_STATE_KEY, "GAME_OVER" );
                break;
            
            case WAITING_TO_START:
                outState.putString( GAME_STATE_KEY, "WAITING_TO_START" );
                break;
            
            // Any other state, such as INVALID after release, writes no key, and restoreGameState
            // then keeps the state it already has.
            default:
                break;
        }
    }
    
    private void storePieceState( Bundle outState )
    {
        // Produces six comma-joined cell IDs, for example "9,10,11,12,13,14" for the start layout
        // in the inline example.
        String pieceState = mPieceState[ 0 ] + ",";
        
        pieceState += mPieceState[ 1 ] + ",";
        
        pieceState += mPieceState[ 2 ] + ",";
        
        pieceState += mPieceState[ 3 ] + ",";
        
        pieceState += mPieceState[ 4 ] + ",";
        
        pieceState += mPieceState[ 5 ];
        
        outState.putString( "PIECE_STATE", pieceState );
    }
    
    // Maps older stored depth values onto the current difficulty depths
    private void fixUpgradeDepthProblem()
    {
        // getDepth defaults to 1 when nothing is stored, so a first run lands in case 1 and
        // persists DEPTH_EASY (0). A stored 3 becomes 2 (MEDIUM). Stored values 0, 2 and 5 are
        // current depths: 0 and 2 fall to the default branch, and 5 is rewritten unchanged as
        // HARD.
        switch ( getDepth() )
        {
            case 1:
                setDifficulty( DIFFICULTY.EASY );
                break;
            
            case 3:
                setDifficulty( DIFFICULTY.MEDIUM );
                break;
            
            case 5:
                setDifficulty( DIFFICULTY.HARD );
                break;
            
            default:
                ;
        }
    }
    
    private void initBoardState()
    {
        mBoardState = new int[ GameRules.PLAYING_CELL_COUNT + GameRules.PIECE_COUNT ]; // {-1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 5};
        
        for ( int index = 0; index < mBoardState.length; ++index )
        {
            if ( index < GameRules.PLAYING_CELL_COUNT )
            {
                mBoardState[ index ] = GameRules.INVALID_PIECE_ID;
            }
            else
            {
                // Each piece starts in its own cell after the playing cells: with 9 playing cells,
                // cell 9 holds piece 0 and cell 14 holds piece 5.
                mBoardState[ index ] = index - GameRules.PLAYING_CELL_COUNT;
            }
        }
    }
    
    private void initPieceState()
    {
        mPieceState = new int[ GameRules.PIECE_COUNT ]; // {9, 10, 11, 12, 13, 14};
        
        for ( int index = 0; index < mPieceState.length; ++index )
        {
            // Mirrors initBoardState so piece i points at cell PLAYING_CELL_COUNT + i; the two
            // init methods must agree.
            mPieceState[ index ] = index + GameRules.PLAYING_CELL_COUNT;
        }
    }
    
    private void putVersionCode( final int versionCode )
    {
        SharedPreferences.Editor versionCodeEdit = mPreferencesLocal.edit();
        
        versionCodeEdit.putInt( VERSION_CODE, versionCode );
        
        // commit writes synchronously, so the new code is on disk before the constructor
        // continues.
        versionCodeEdit.commit();
    }
    
    /**
     * Fixed interval of 2000 ms.
     */
    public static long getIxtaViaBannerIntervalMs()
    {
        return 2 * 1000;
    }
    
    public static int getDebugLevel()
    {
        return 0;
    }
    
    public static long getSplashScreenDurationMs()
    {
        // Fixed duration of 3500 ms.
        return 3 * 1000 + 500;
    }
    
    public void setDifficulty( final DIFFICULTY difficulty )
    {
        // An unmatched value leaves mDepth as it was, but the value is still written to
        // preferences below.
        switch ( difficulty )
        {
            case EASY:
                mDepth = DEPTH_EASY;
                break;
            
            case MEDIUM:
                mDepth = DEPTH_MEDIUM;
                break;
            
            case HARD:
                mDepth = DEPTH_HARD;
                break;
            
            default:
                break;
        }
        
        // Persisted at once, so a later constructor or startNewGame (which resets mDepth to -1)
        // reads the same difficulty back.
        SharedPreferences.Editor editor = mPreferencesLocal.edit();
        
        editor.putInt( DEPTH, mDepth );
        
        editor.commit();
    }
    
    public DIFFICULTY getDifficulty()
    {
        // EASY is also the result for any depth that matches none of the three constants,
        // including 1 before the upgrade mapping has run.
        DIFFICULTY result = DIFFICULTY.EASY;
        
        switch ( getDepth() )
        {
            case DEPTH_EASY:
                result = DIFFICULTY.EASY;
                break;
            
            case DEPTH_MEDIUM:
                result = DIFFICULTY.MEDIUM;
                break;
            
            case DEPTH_HARD:
                result = DIFFICULTY.HARD;
                break;
        }
        
        return result;
    }
    
    public int getCurrentPlayerID()
    {
        // release sets this field to -1, so a later call reloads the configured first player
        // instead of returning -1.
        if ( -1 == mCurrentPlayerID )
        {
            mCurrentPlayerID = mPreferencesLocal.getInt( FIRST_PLAYER_ID, DEFAULT_FIRST_PLAYER_ID );
        }
        
        return mCurrentPlayerID;
    }
    
    public int[] getBoardState()
    {
        return mBoardState;
    }
    
    public int[] getPieceState()
    {
        return mPieceState;
    }
    
    public int getDepth()
    {
        if ( -1 == mDepth )
        {
            // Default 1 is kept on purpose as the value fixUpgradeDepthProblem maps to EASY when
            // no depth was ever stored.
            mDepth = mPreferencesLocal.getInt( DEPTH, 1 );
        }
        
        return mDepth;
    }
    
    public boolean movePiece( int pieceID, int targetCellID )
    {
        boolean result = false;
        
        if ( GameRules.isValidPieceID( pieceID ) && GameRules.isValidCellID( targetCellID ) )
        {
            // The snapshot is taken before either array changes, so the undo entry holds the
            // layout the move leaves.
            addStateToUndoList();
            
            mIsEmptyPlayingCellCountSet = false;
            // remove piece from current position
            mBoardState[ mPieceState[ pieceID ] ] = -1;
            
            // add piece to new position
            mBoardState[ targetCellID ] = pieceID;
            
            mPieceState[ pieceID ] = targetCellID;
            
            // Only turns of the manual player are counted, so the automatic player's moves leave
            // mTurnCount unchanged.
            if ( getPlayerMode( mCurrentPlayerID ) == PLAYER_MODE.MANUAL )
            {
                ++mTurnCount;
            }
            
            result = true;
        }
        
        return result;
    }
    
    private void addStateToUndoList()
    {
        mUndoList.add( new GameState( mCurrentPlayerID, mPieceState, 0, 0, this ) );
    }
    
    public PLAYER_MODE getPlayerMode( int playerID )
    {
        return mPlayerMode[ playerID ];
    }
    
    public GAME_STATE getGameState()
    {
        // The rules are checked on every call, so GAME_OVER is reported as soon as the pieces form
        // an ending position, whatever mGameState holds.
        if ( !isGameOver() )
        {
            return mGameState;
        }
        else
        {
            return GAME_STATE.GAME_OVER;
        }
    }
    
    public void gotoNextGameState()
    {
        // The cycle is WAITING_FOR_MOVE to PLAYING, then PLAYING hands over via gotoNextPlayer,
        // which sets WAITING_FOR_MOVE again; other states are left unchanged.
        if ( GAME_STATE.WAITING_FOR_MOVE == mGameState )
        {
            mGameState = GAME_STATE.PLAYING;
        }
        else if ( GAME_STATE.PLAYING == mGameState )
        {
            gotoNextPlayer();
        }
    }
    
    public void gotoNextPlayer()
    {
        // Any ID other than 0 becomes 0, so IDs always end up as 0 or 1 after a switch.
        mCurrentPlayerID = ( mCurrentPlayerID == 0 ) ? 1 : 0;
        mGameState = GAME_STATE.WAITING_FOR_MOVE;
        
        SharedPreferences.Editor editor = mPreferencesLocal.edit();
        
        // Persisted so a new GameData built by the constructor resumes with the same player.
        editor.putInt( "CURRENT_PLAYER_ID", mCurrentPlayerID );
        
        editor.commit();
    }
    
    public PLAYER_MODE getCurrentPlayerMode()
    {
        return mPlayerMode[ mCurrentPlayerID ];
    }
    
    public boolean isCellEmpty( int cellID )
    {
        return ( GameRules.INVALID_PIECE_ID == mBoardState[ cellID ] );
    }
    
    public void selectPieceForMove( int pieceID, Rect pieceRect )
    {
        mSelectedPieceID = pieceID;
        mMovingPieceRect = pieceRect;
    }
    
    public int getSelectedPieceID()
    {
        return mSelectedPieceID;
    }
    
    public boolean isPieceSelectedForMove( int pieceID )
    {
        return mSelectedPieceID == pieceID;
    }
    
    public int getCellIDForPieceID( int pieceID )
    {
        return mPieceState[ pieceID ];
    }
    
    public int getPieceIDForCellID( int cellID )
    {
        return mBoardState[ cellID ];
    }
    
    public boolean isPieceSelectedForMove()
    {
        return mSelectedPieceID != -1;
    }
    
    public Rect getMovingPieceRect()
    {
        return mMovingPieceRect;
    }
    
    public float getMovingPieceX()
    {
        // The sum is halved with integer division before it becomes a float, for example left 10
        // and right 25 give 17.0.
        return ( mMovingPieceRect.left + mMovingPieceRect.right ) / 2;
    }
    
    public float getMovingPieceY()
    {
        return ( mMovingPieceRect.bottom + mMovingPieceRect.top ) / 2;
    }
    
    public void offsetMovingPieceRect( int dx, int dy )
    {
        mMovingPieceRect.offset( dx, dy );
    }
    
    public int getSelectedPieceCellID()
    {
        // Needs a selected piece, because -1 is not a valid index into mPieceState.
        return mPieceState[ mSelectedPieceID ];
    }
    
    public void setMovingPieceRect( Rect destRect )
    {
        mMovingPieceRect = destRect;
    }
    
    public void freeSelectedPieceForMove()
    {
        mSelectedPieceID = -1;
        
        mMovingPieceRect = null;
    }
    
    public boolean isGameOver()
    {
        return GameRules.isGameOver( mPieceState, mCurrentPlayerID );
    }
    
    public void saveNextMove( Move transformedMove )
    {
        mNextMove = transformedMove;
    }
    
    public Move getNextMove()
    {
        return mNextMove;
    }
    
    public void startNewGame()
    {
        // The stored first player starts this game, then toggleFirstPlayer flips the stored value
        // so the next game opens with the other player. For example, stored 1 gives player 1 now
        // and stores 0.
        mCurrentPlayerID = mPreferencesLocal.getInt( FIRST_PLAYER_ID, DEFAULT_FIRST_PLAYER_ID );
        
        toggleFirstPlayer();
        
        // Forces getDepth to reload the difficulty saved through setDifficulty.
        mDepth = -1;
        
        mSelectedPieceID = -1;
        
        mGameState = GAME_STATE.WAITING_FOR_MOVE;
        
        mMovingPieceRect = null;
        
        initPieceState();
        
        initBoardState();
        
        mIsEmptyPlayingCellCountSet = false;
        
        mTurnCount = 0;
        
        // Clears history from the previous game so undo cannot cross into it.
        mUndoList.clear();
        
        mGameRunning = true;
    }
    
    private void toggleFirstPlayer()
    {
        int firstPlayerID = mPreferencesLocal.getInt( FIRST_PLAYER_ID, DEFAULT_FIRST_PLAYER_ID );
        
        if ( firstPlayerID == 0 )
        {
            SharedPreferences.Editor editor = mPreferencesLocal.edit();
            
            editor.putInt( FIRST_PLAYER_ID, 1 );
            
            editor.commit();
        }
        else
        {
            SharedPreferences.Editor editor = mPreferencesLocal.edit();
            
            editor.putInt( FIRST_PLAYER_ID, 0 );
            
            editor.commit();
        }
    }
    
    public long getGameDuration()
    {
        return 0;
    }
    
    public void gameResume()
    {
        mGameRunning = true;
        
        mGameState = GAME_STATE.WAITING_FOR_MOVE;
    }
    
    public void gamePause()
    {
        mGameRunning = false;
    }
    
    public boolean isGameRunning()
    {
        return mGameRunning;
    }
    
    public int getTurnCount()
    {
        return mTurnCount;
    }
    
    /**
     * Counts only cells 0 to 8. The result is cached until a move, an undo, a new game or
     * restoreState clears the flag.
     */
    public int getEmptyPlayingCellCount()
    {
        if ( !mIsEmptyPlayingCellCountSet )
        {
            // The flag is set before counting; callers that change pieces must reset it for the
            // count to be refreshed.
            mIsEmptyPlayingCellCountSet = true;
            
            mEmptyPlayingCellCount = 0;
            
            for ( int index = 0; index < GameRules.PLAYING_CELL_COUNT; ++index )
            {
                if ( isCellEmpty( index ) )
                {
                    ++mEmptyPlayingCellCount;
                }
            }
        }
        
        return mEmptyPlayingCellCount;
    }
    
    public boolean isUndoPossible()
    {
        // At least two snapshots are needed because performUndo rolls back two moves, one per
        // player, and reads index size - 2.
        return ( ( getCurrentPlayerMode() == PLAYER_MODE.MANUAL ) && ( mUndoList.size() > 1 ) && !isGameOver() );
    }
    
    public void performUndo()
    {
        int undoListLength = mUndoList.size();
        
        if ( undoListLength > 1 )
        {
            // Snapshot at index k holds the layout before move k. For example, with 4 entries it
            // restores entry 2, undoing moves 2 and 3, and the list shrinks to 2.
            GameState state = mUndoList.get( undoListLength - 2 );
            
            setCurrentGameState( state );
            
            // The last entry is removed first so index undoListLength - 2 still points at the
            // intended element when the second removal runs.
            mUndoList.remove( undoListLength - 1 );
            
            mUndoList.remove( undoListLength - 2 );
            
            // A single decrement matches the one manual move among the two undone, since only
            // manual moves raise the count.
            --mTurnCount;
            
            mSelectedPieceID = -1;
            mMovingPieceRect = null;
        }
    }
    
    private void setCurrentGameState( GameState state )
    {
        // Only piece positions are restored; the current player, game state and turn count are
        // handled by the caller or left as they are.
        int[] pieceState = state.getPieceState();
        
        for ( int index = 0; index < mPieceState.length; ++index )
        {
            mPieceState[ index ] = pieceState[ index ];
        }
        
        // The board is rebuilt from the restored piece state so the two mappings stay in
        // agreement, and the empty cells are counted again.
        mBoardState = GameRules.getBoardStateForPieceState( mPieceState );
        
        mIsEmptyPlayingCellCountSet = false;
    }
    
    public boolean isHelpPossible()
    {
        return !isGameOver();
    }
    
    public static String getFacebookURL()
    {
        return FACEBOOK_LINK;
    }
    
    public static String getTwitterURL()
    {
        return TWITTER_LINK;
    }
    
    public void restoreState( Bundle savedState )
    {
        // Missing keys fall back to player 1, depth 0 (EASY), no selection and zero turns.
        mCurrentPlayerID = savedState.getInt( "CURRENT_PLAYER_ID", 1 );
        
        mDepth = savedState.getInt( DEPTH, 0 );
        
        mSelectedPieceID = savedState.getInt( "SELECTED_PIECE_ID", -1 );
        
        mTurnCount = savedState.getInt( "TURN_COUNT", 0 );
        
        restorePieceState( savedState );
        
        restoreGameState( savedState );
        
        restoreMovingPieceRect( savedState );
        
        restoreNextMove( savedState );
        
        restoreUndoList( savedState );
        
        // The board is rebuilt last, from the piece state restored above, so both mappings agree
        // even though the board itself is never stored.
        restoreBoardState( mPieceState );
        
        mIsEmptyPlayingCellCountSet = false;
    }
    
    private void restoreBoardState( int[] pieceState )
    {
        mBoardState = GameRules.getBoardStateForPieceState( pieceState );
    }
    
    private void restoreUndoList( Bundle savedState )
    {
        // Recreated here because release sets mUndoList to null.
        if ( mUndoList == null )
        {
            mUndoList = new ArrayList< GameState >();
        }
        
        String undoListString = savedState.getString( "UNDO_LIST" );
        
        if ( undoListString != null )
        {
            // Java's split drops the trailing empty string after the last ";", so
            // "1,9,10,11,12,13,14;" yields one entry.
            String undoStates[] = undoListString.split( ";" );
            
            for ( int index = 0; index < undoStates.length; ++index )
            {
                String undoState[] = undoStates[ index ].split( "," );
                
                // Entries with fewer than seven fields, such as the "null" marker, are skipped;
                // field 0 is the player and fields 1 to 6 are the piece cells.
                if ( undoState.length >= 7 )
                {
                    int pieceState[] = new int[ GameRules.PIECE_COUNT ];
                    
                    pieceState[ 0 ] = Integer.parseInt( undoState[ 1 ] );
                    pieceState[ 1 ] = Integer.parseInt( undoState[ 2 ] );
                    pieceState[ 2 ] = Integer.parseInt( undoState[ 3 ] );
                    pieceState[ 3 ] = Integer.parseInt( undoState[ 4 ] );
                    pieceState[ 4 ] = Integer.parseInt( undoState[ 5 ] );
                    pieceState[ 5 ] = Integer.parseInt( undoState[ 6 ] );
                    
                    GameState state = new GameState( Integer.parseInt( undoState[ 0 ] ), pieceState, 0, 0, this );
                    
                    mUndoList.add( state );
                }
            }
        }
    }
    
    private void restoreNextMove( Bundle savedState )
    {
        String moveString = savedState.getString( "NEXT_MOVE" );
        
        if ( moveString == null )
        {
            mNextMove = null;
        }
        else
        {
            // Fields are piece ID, target cell ID and player ID, in the order storeNextMove wrote
            // them.
            String moveState[] = moveString.split( "," );
            
            if ( moveState.length < 3 )
            {
                mNextMove = null;
            }
            else
            {
                mNextMove = new Move( Integer.parseInt( moveState[ 0 ] ), Integer.parseInt( moveState[ 1 ] ), Integer.parseInt( moveState[ 2 ] ) );
            }
        }
    }
    
    private void restoreMovingPieceRect( Bundle savedState )
    {
        String rectString = savedState.getString( "MOVING_PIECE_RECT" );
        
        if ( rectString == null )
        {
            mMovingPieceRect = null;
        }
        else
        {
            String rectState[] = rectString.split( "," );
            
            if ( rectState.length < 4 )
            {
                mMovingPieceRect = null;
            }
            else
            {
                // Fields are left, top, right and bottom, matching the order storeMovingPieceRect
                // used.
                mMovingPieceRect = new Rect( Integer.parseInt( rectState[ 0 ] ),
                        Integer.parseInt( rectState[ 1 ] ), Integer.parseInt( rectState[ 2 ] ), Integer.parseInt( rectState[ 3 ] ) );
            }
        }
    }
    
    private void restoreGameState( Bundle savedState )
    {
        String gameState = savedState.getString( GAME_STATE_KEY );
        
        // A missing or unrecognised string keeps the current mGameState.
        if ( gameState != null )
        {
            if ( "PLAYING".equals( gameState ) )
            {
                mGameState = GAME_STATE.PLAYING;
            }
            else if ( "WAITING_FOR_MOVE".equals( gameState ) )
            {
                mGameState = GAME_STATE.WAITING_FOR_MOVE;
            }
            else if ( "GAME_OVER".equals( gameState ) )
            {
                mGameState = GAME_STATE.GAME_OVER;
            }
            else if ( "WAITING_TO_START".equals( gameState ) )
            {
                mGameState = GAME_STATE.WAITING_TO_START;
            }
        }
    }
    
    private void restorePieceState( Bundle savedState )
    {
        if ( mPieceState == null )
        {
            // Recreated because release sets mPieceState to null; afterwards each stored field
            // overwrites the entry at its own index.
            mPieceState = new int[ GameRules.PIECE_COUNT ];
        }
        
        String pieceState = savedState.getString( "PIECE_STATE" );
        
        if ( pieceState != null )
        {
            String pieceStates[] = pieceState.split( "," );
            
            for ( int index = 0; index < pieceStates.length; ++index )
            {
                mPieceState[ index ] = Integer.parseInt( pieceStates[ index ] );
            }
        }
    }
    
    /**
     * Drops all references and resets fields to their "unset" values. Calls that use preferences
     * or the board array afterwards would throw NullPointerException, while restoreState recreates
     * the piece array and undo list itself.
     */
    public void release()
    {
        mPreferencesLocal = null;
        
        mCurrentPlayerID = -1;
        
        mBoardState = null;
        
        mPieceState = null;
        
        mGameState = GAME_STATE.INVALID;
        
        mDepth = -1;
        
        mSelectedPieceID = -1;
        
        mMovingPieceRect = null;
        
        mNextMove = null;
        
        mTurnCount = 0;
        
        mIsEmptyPlayingCellCountSet = false;
        
        mEmptyPlayingCellCount = 0;
        
        if ( mUndoList != null )
        {
            mUndoList.clear();
        }
        
        mUndoList = null;
    }
    
    public void resetCurrentPlayerID()
    {
        SharedPreferences.Editor editor = mPreferencesLocal.edit();
        
        // Writing -1 makes the next constructor fall back to the first-player setting instead of
        // resuming the saved player.
        editor.putInt( "CURRENT_PLAYER_ID", -1 );
        
        editor.commit();
    }
    
    public void storeLastGameDuration( long durationMs )
    {
        SharedPreferences.Editor editor = mPreferencesLocal.edit();
        
        // The key is spelled as it stands and must match getLastGameDuration exactly, or reads
        // return the default 0.
        editor.putLong( "LAST_GAMD_DURATION", durationMs );
        
        editor.commit();
    }
    
    public long getLastGameDuration()
    {
        return mPreferencesLocal.getLong( "LAST_GAMD_DURATION", 0 );
    }
    
    public void storeLastGameMoves()
    {
        final SharedPreferences.Editor editor = mPreferencesLocal.edit();
        
        // Saves the manual-move count of the game just played; getLastGameMoves reads it back with
        // a default of 0.
        editor.putInt( "LAST_GAME_MOVES", mTurnCount );
        
        editor.commit();
    }
    
    public int getLastGameMoves()
    {
        return mPreferencesLocal.getInt( "LAST_GAME_MOVES", 0 );
    }
}
