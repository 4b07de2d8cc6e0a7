/*
 * Tests the move search in GameState on positions built through GameData. bestNext starts a new
 * game, moves each of the six pieces to its cell, then asks GameState for the best next piece
 * state. Each check reads where piece 2 ended up. The checks repeat ten times, so the answer must
 * be the same on every run.
 */
package com.ixtavia.games.ibg.align3.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.ixtavia.games.common.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest
{
    /**
     * GameData needs a context, so it is built on a Robolectric activity.
     */
    private final GameData mData = new GameData(Robolectric.setupActivity(Activity.class));

    /** The computer's best next position, searched as AutoPlayEngine searches it. */
    private int[] bestNext(int[] pieceState, int depth) throws Exception
    {
        mData.startNewGame();
        for(int piece = 0; piece < 6; piece++)
        {
            mData.movePiece(piece, pieceState[piece]);
        }
        return new GameState(0, mData.getPieceState(), depth, 0, mData).getBestNextState().getPieceState();
    }

    @Test
    public void takesAWinningMove() throws Exception
    {
        // Black on 0 and 1 with a stone at home: cell 2 wins.
        for(int run = 0; run < 10; run++)
        {
            assertEquals(2, bestNext(new int[] {0, 1, 11, 4, 8, 14}, 0)[2]);
        }
    }

    @Test
    public void deeperSearchBlocksThePlayersLine() throws Exception
    {
        // Red on 0 and 1 threatens cell 2, which only black's home stone can reach.
        for(int run = 0; run < 10; run++)
        {
            // Black's grid stones cannot reach 2: cell 3 touches 0, 4 and 6, and cell 8 touches 5,
            // 4 and 7. So the stone at home 11 must go to 2 to block.
            assertEquals(2, bestNext(new int[] {3, 8, 11, 0, 1, 14}, 2)[2]);
        }
    }

    @Test
    public void searchStopsWhenTheGamePauses()
    {
        mData.startNewGame();
        mData.gamePause();
        try
        {
            // Any exception passes; a normal return reaches fail.
            new GameState(0, mData.getPieceState(), 5, 0, mData).getBestNextState();
            fail("the search went on");
        }
        catch(Exception expected)
        {
        }
    }
}
