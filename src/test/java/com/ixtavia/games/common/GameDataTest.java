/*
 * Checks GameData against a Robolectric activity's shared preferences, under the same file name
 * the game screens read. Each test builds its own GameData, mostly through newGame, which stores
 * the first player before construction so startNewGame picks it up. Pieces 0 to 2 are the
 * computer's and 3 to 5 the player's; cells 0 to 8 form the board and piece i starts on cell 9 +
 * i. Several tests build a second GameData on the same activity to see what the first one wrote to
 * preferences, so the order of calls between the two matters.
 */
package com.ixtavia.games.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;

import com.ixtavia.games.ibg.align3.logic.GameRules;
import com.ixtavia.games.ibg.align3.logic.Move;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest
{
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);
    private final SharedPreferences mPreferences =
        mActivity.getSharedPreferences("com_ixtavia_games_ibg_align3_Align3Activity", 0);

    /** A new game that the player (1) or the computer (0) starts. */
    private GameData newGame(int firstPlayerID)
    {
        // commit rather than apply, so the value is on disk before the GameData constructor reads
        // it.
        mPreferences.edit().putInt("FIRST_PLAYER_ID", firstPlayerID).commit();
        GameData data = new GameData(mActivity);
        data.startNewGame();
        return data;
    }

    @Test
    public void movesKeepBoardAndStonesInStepAndCountThePlayersTurns()
    {
        // Piece 3 starts on cell 12, so moving it to cell 4 empties cell 12 and leaves 8 of the 9
        // board cells free.
        GameData data = newGame(1);
        assertTrue(data.movePiece(3, 4));
        assertEquals(3, data.getPieceIDForCellID(4));
        assertTrue(data.isCellEmpty(12));
        assertEquals(8, data.getEmptyPlayingCellCount());
        // The turn count rises on the player's move only: it is still 1 after the computer's move
        // at 135.
        assertEquals(1, data.getTurnCount());

        data.gotoNextPlayer();
        assertEquals(0, data.getCurrentPlayerID());
        assertTrue(data.movePiece(0, 0));
        assertEquals(7, data.getEmptyPlayingCellCount());
        assertEquals(1, data.getTurnCount());

        // Piece 6 and cell 15 are each one past the highest valid id, so both moves fail and the
        // board is unchanged.
        assertFalse(data.movePiece(6, 1));
        assertFalse(data.movePiece(0, 15));
        assertTrue(data.isCellEmpty(1));

        // The next game starts on an empty board.
        data.startNewGame();
        assertEquals(9, data.getEmptyPlayingCellCount());
    }

    @Test
    public void undoTakesBackTheLastTwoMoves()
    {
        // Four moves are made in turn order: player 3 to 4, computer 0 to 0, player 4 to 8,
        // computer 1 to 2.
        GameData data = newGame(1);
        data.movePiece(3, 4);
        data.gotoNextPlayer();
        // With only the player's first move made there is no full pair to take back yet.
        assertFalse(data.isUndoPossible());
        data.movePiece(0, 0);
        data.gotoNextPlayer();
        data.movePiece(4, 8);
        data.gotoNextPlayer();
        data.movePiece(1, 2);
        data.gotoNextPlayer();
        assertTrue(data.isUndoPossible());
        assertEquals(5, data.getEmptyPlayingCellCount());

        // One undo takes back the last pair: piece 1 returns to cell 10 and piece 4 returns to
        // cell 4, so 2 stones stay on the board and 7 cells are free.
        data.performUndo();
        assertArrayEquals(new int[] {0, 10, 11, 4, 13, 14}, data.getPieceState());
        assertEquals(7, data.getEmptyPlayingCellCount());
        assertEquals(0, data.getPieceIDForCellID(0));
        assertTrue(data.isCellEmpty(8));
        assertEquals(1, data.getTurnCount());
        // After the undo it is the player's turn again, as it was before the undone pair.
        assertEquals(1, data.getCurrentPlayerID());
        // The second undo takes back the first pair and restores the starting layout, so nothing
        // is left to undo.
        data.performUndo();
        assertArrayEquals(new int[] {9, 10, 11, 12, 13, 14}, data.getPieceState());
        assertFalse(data.isUndoPossible());
    }

    @Test
    public void gameIsOverOnTheMoversLineAndTurnsPassThroughTheStates()
    {
        GameData data = newGame(1);
        assertEquals(GameRules.GAME_STATE.WAITING_FOR_MOVE, data.getGameState());
        // Game states cycle: WAITING_FOR_MOVE goes to PLAYING, and PLAYING goes back to
        // WAITING_FOR_MOVE with the turn passing to the other player.
        data.gotoNextGameState();
        assertEquals(GameRules.GAME_STATE.PLAYING, data.getGameState());
        data.gotoNextGameState();
        assertEquals(GameRules.GAME_STATE.WAITING_FOR_MOVE, data.getGameState());
        assertEquals(0, data.getCurrentPlayerID());

        // The computer fills cells 0, 1 and 2, the top row, which ends the game on the mover's own
        // line.
        data.movePiece(0, 0);
        data.movePiece(1, 1);
        data.movePiece(2, 2);
        assertTrue(data.isGameOver());
        assertEquals(GameRules.GAME_STATE.GAME_OVER, data.getGameState());
        assertFalse(data.isHelpPossible());
        // Passing the turn clears the game-over flag.
        data.gotoNextPlayer();
        assertFalse(data.isGameOver());
    }

    @Test
    public void firstPlayerAlternatesFromGameToGame()
    {
        GameData data = newGame(1);
        assertEquals(1, data.getCurrentPlayerID());
        // Each new game hands the first move to the other side: 1, then 0, then 1.
        data.startNewGame();
        assertEquals(0, data.getCurrentPlayerID());
        data.startNewGame();
        assertEquals(1, data.getCurrentPlayerID());
        // A new GameData resumes with the stored current player, and once that is reset, with the
        // next game's first player.
        data.gotoNextPlayer();
        data.gotoNextPlayer();
        assertEquals(1, new GameData(mActivity).getCurrentPlayerID());
        // Once the stored current player is reset, a new GameData falls back to the next game's
        // first player; that is 0, because the last game began with 1.
        data.resetCurrentPlayerID();
        assertEquals(0, new GameData(mActivity).getCurrentPlayerID());
    }

    @Test
    public void difficultyIsStoredAsDepthAndOldDepthsAreMapped()
    {
        GameData data = new GameData(mActivity);
        assertEquals(GameRules.DIFFICULTY.EASY, data.getDifficulty());
        // Constructing GameData writes the default depth, so the key exists before any choice is
        // made.
        assertEquals(0, mPreferences.getInt("DEPTH", -1));
        data.setDifficulty(GameRules.DIFFICULTY.HARD);
        assertEquals(5, new GameData(mActivity).getDepth());
        data.setDifficulty(GameRules.DIFFICULTY.MEDIUM);
        assertEquals(GameRules.DIFFICULTY.MEDIUM, new GameData(mActivity).getDifficulty());

        // Pairs of stored and expected depth: depths left over from other levels map down to 0 or
        // 2, while 5, 2 and 0 stay as they are; the mapped value is also written back.
        int[][] oldToNew = {{1, 0}, {3, 2}, {5, 5}, {2, 2}, {0, 0}};
        for(int[] depths : oldToNew)
        {
            mPreferences.edit().putInt("DEPTH", depths[0]).commit();
            assertEquals(depths[1], new GameData(mActivity).getDepth());
            assertEquals(depths[1], mPreferences.getInt("DEPTH", -1));
        }
    }

    @Test
    public void stateSurvivesStoreAndRestore()
    {
        GameData data = newGame(1);
        data.movePiece(3, 4);
        data.gotoNextPlayer();
        data.movePiece(0, 0);
        data.gotoNextPlayer();
        // The state becomes PLAYING with the player to move, so the bundle carries a game mid-turn
        // together with a selection and a planned move.
        data.gotoNextGameState();
        data.selectPieceForMove(4, new Rect(1, 2, 3, 4));
        data.saveNextMove(new Move(2, 8, 0));
        Bundle saved = new Bundle();
        data.storeState(saved);

        GameData restored = new GameData(mActivity);
        restored.restoreState(saved);
        // The restore rebuilds the board, the turn, the selection, the moving piece's rectangle
        // and the undo history; the final undo shows that the history came back as well.
        assertArrayEquals(data.getPieceState(), restored.getPieceState());
        assertEquals(0, restored.getPieceIDForCellID(0));
        assertEquals(7, restored.getEmptyPlayingCellCount());
        assertEquals(1, restored.getCurrentPlayerID());
        assertEquals(1, restored.getTurnCount());
        assertEquals(GameRules.GAME_STATE.PLAYING, restored.getGameState());
        assertEquals(4, restored.getSelectedPieceID());
        assertEquals(new Rect(1, 2, 3, 4), restored.getMovingPieceRect());
        assertEquals(8, restored.getNextMove().getTargetCellID());
        assertTrue(restored.isUndoPossible());
        restored.performUndo();
        assertArrayEquals(new int[] {9, 10, 11, 12, 13, 14}, restored.getPieceState());
    }
}
