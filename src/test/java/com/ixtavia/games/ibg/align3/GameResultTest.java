/*
 * Tests the result screen, which reads the last game's outcome from shared preferences. showResult
 * writes the winner, depth, move count and duration, then builds the activity. Each test then
 * checks the texts shown, how the stored depth moves after a win or a loss, and what Play, Back
 * and recreation do.
 */
package com.ixtavia.games.ibg.align3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job 10 and the result screen's part of 12. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameResultTest
{
    private final SharedPreferences mPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences(MenuTest.PREFERENCES, 0);
    private ActivityController<GameResult> mController;
    private GameResult mResult;

    /** The game just ended with this player to move last (1 the player, 0 the computer). */
    private void showResult(int winnerID, int depth)
    {
        // 3725000 ms is 1 h 2 min 5 s, shown as "Time:01:02:05"; 7 moves are padded to
        // "Moves:007".
        mPreferences.edit().putInt("CURRENT_PLAYER_ID", winnerID).putInt("DEPTH", depth)
            .putInt("LAST_GAME_MOVES", 7).putLong("LAST_GAMD_DURATION", 3725000L).commit();
        mController = Robolectric.buildActivity(GameResult.class).setup();
        mResult = mController.get();
    }

    private String text(int id)
    {
        return ((TextView) mResult.findViewById(id)).getText().toString();
    }

    @Test
    public void winRaisesTheLevelAndPlayReturns()
    {
        showResult(1, 0);
        assertEquals("Well done, you won!", text(R.id.result_msg));
        assertEquals("Easy", text(R.id.difficulty_text));
        assertEquals("Time:01:02:05", text(R.id.time_text));
        assertEquals("Moves:007", text(R.id.moves_text));
        // A win at depth 0 raises the stored depth to 2, and the spinner shows that new level at
        // position 1.
        assertEquals(2, mPreferences.getInt("DEPTH", -1));
        Spinner spinner = mResult.findViewById(R.id.difficulty);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertTrue(MenuTest.showsAd(mResult, R.id.ad_view_result));

        spinner.setSelection(2);
        // The spinner's selection listener only runs once the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(5, mPreferences.getInt("DEPTH", -1));

        mResult.findViewById(R.id.button_menu_play).performClick();
        assertTrue(mResult.isFinishing());
        // Play clears the stored current player to -1, so the next game screen starts a new game
        // rather than resuming.
        assertEquals(-1, mPreferences.getInt("CURRENT_PLAYER_ID", 0));
        assertEquals(0, MenuTest.viewsInAdLayout(mResult, R.id.ad_view_result));
    }

    @Test
    public void lossLowersTheLevelAndBackReturns()
    {
        showResult(0, 5);
        assertEquals("You lost, try again", text(R.id.result_msg));
        // The text shows the level that was played, Hard, while the stored depth has already
        // dropped to 2.
        assertEquals("Hard", text(R.id.difficulty_text));
        assertEquals(2, mPreferences.getInt("DEPTH", -1));

        mResult.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mResult.isFinishing());
        assertEquals(-1, mPreferences.getInt("CURRENT_PLAYER_ID", 0));
    }

    @Test
    public void levelStaysWithinEasyAndHard()
    {
        // A win at the top depth and a loss at the bottom depth both leave the depth unchanged.
        showResult(1, 5);
        assertEquals(5, mPreferences.getInt("DEPTH", -1));
        showResult(0, 0);
        assertEquals(0, mPreferences.getInt("DEPTH", -1));
    }

    @Test
    public void recreatedScreenKeepsItsGame()
    {
        showResult(1, 0);
        Bundle saved = new Bundle();
        mController.saveInstanceState(saved);
        // Play elsewhere has since cleared the stored player, and the computer starts next.
        mPreferences.edit().putInt("CURRENT_PLAYER_ID", -1).putInt("FIRST_PLAYER_ID", 0).commit();

        // Recreation from the saved bundle shows the saved result rather than re-reading the
        // changed preferences, and it does not raise the depth a second time.
        mResult = Robolectric.buildActivity(GameResult.class).setup(saved).get();
        assertEquals("Well done, you won!", text(R.id.result_msg));
        assertEquals("Moves:007", text(R.id.moves_text));
        // The win raised the level once, and the level played still shows.
        assertEquals(2, mPreferences.getInt("DEPTH", -1));
        assertEquals("Easy", text(R.id.difficulty_text));
    }
}
