/*
 * Drives GameActivity under Robolectric on a 480x800 screen. Touches go through the game view's
 * dispatchTouchEvent, and frames come from calling drawScreen directly on a fresh canvas, so each
 * frame's draw calls can be read back. The computer plays on its own worker thread: tests wait for
 * it to reach its timed wait before acting, poll until it has answered, and stop it after each
 * test. Some tests set up boards directly through the activity's GameData to skip touches.
 */
package com.ixtavia.games.ibg.align3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixtavia.games.common.GameData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 9 and the game screen's part of 11, 12 and 13. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameTest
{
    // Centres of cells 0..14 on a 480x800 screen.
    private static final int[][] CELL = {
        {90, 180}, {240, 180}, {393, 180}, {90, 326}, {240, 326}, {393, 326},
        {90, 476}, {240, 476}, {393, 476}, {85, 585}, {130, 585}, {175, 585},
        {280, 585}, {330, 585}, {420, 585}};

    private ActivityController<GameActivity> mController;
    private GameActivity mGame;
    private GameData mData;
    /** The last frame, on a screen of its own: Robolectric's canvas records what was drawn. */
    private Canvas mScreen;

    /** The first game starts with the player (1) or the computer (0). */
    private void startGame(int firstPlayerID) throws InterruptedException
    {
        RuntimeEnvironment.getApplication().getSharedPreferences(MenuTest.PREFERENCES, 0).edit()
            .putInt("FIRST_PLAYER_ID", firstPlayerID).commit();
        mController = Robolectric.buildActivity(GameActivity.class).setup();
        mGame = mController.get();
        // The same GameData object the activity uses, so movePiece calls here change the board the
        // view draws and checks.
        mData = mGame.mGameData;
        awaitComputerReady();
    }

    /**
     * Waits until the computer's thread waits for its turn, as it does long before a person acts:
     * a thread stopped or woken before that point misses it.
     */
    private void awaitComputerReady() throws InterruptedException
    {
        Thread thread = mGame.mAutoPlayEngine.getThread();
        // Leaves the loop as well if the thread has died, so a stopped engine does not hang the
        // test.
        while(thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING)
        {
            Thread.sleep(1);
        }
    }

    @After
    public void stopComputer() throws InterruptedException
    {
        if(mGame != null)
        {
            // The worker must be in its wait before the stop call, or it misses the stop and keeps
            // running.
            awaitComputerReady();
            mGame.mAutoPlayEngine.stopThreadWait();
        }
    }

    private void touch(int action, int[] at)
    {
        // The event starts at time 0 with no meta state; idling the looper runs whatever the touch
        // handler posted.
        mGame.mGameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
        ShadowLooper.idleMainLooper();
    }

    private void drag(int fromCell, int[] to)
    {
        touch(MotionEvent.ACTION_DOWN, CELL[fromCell]);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    /** One frame of the drawing thread, a second after the last, and what it posts. */
    private void frame()
    {
        // Moving the last update time back by more than a second makes this frame post its
        // UI-thread update of the clock, the move count and the buttons.
        mGame.mGameView.mLastUIThreadUpdateTime -= 1001;
        mScreen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        mGame.mGameView.drawScreen(mScreen);
        ShadowLooper.idleMainLooper();
    }

    /** The frame's draw calls, one a line, in the order they were made. */
    private String drawn()
    {
        return shadowOf(mScreen).getDescription();
    }

    private static String stoneAt(String stone, int left, int top)
    {
        // Matches the shadow canvas description of a 90x90 drawable; for example stone_black_0 at
        // (40,540) is cell 9's centre (85,585) less 45 on each axis.
        return "drawable/" + stone + " at (" + left + "," + top + ") with height=90 and width=90";
    }

    private boolean circleAt(float x, float y)
    {
        ShadowCanvas screen = shadowOf(mScreen);
        for(int i = 0; i < screen.getCirclePaintHistoryCount(); i++)
        {
            // Exact float comparison works because the circles are drawn at the same whole-number
            // points the test passes in.
            if(screen.getDrawnCircle(i).centerX == x && screen.getDrawnCircle(i).centerY == y)
            {
                return true;
            }
        }
        return false;
    }

    /** Runs the UI clock until the computer, on its own thread, has answered. */
    private void waitForComputer() throws InterruptedException
    {
        // Polls for up to 500 x 10 ms, about 5 s, while the computer is still to move, idling the
        // looper so messages posted from the worker run on the UI thread.
        frame();
        for(int tries = 0; tries < 500 && mData.getCurrentPlayerID() == 0; tries++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private long vibrated()
    {
        // The shadow keeps the last vibration length: 15 ms after a valid move and 60 ms after a
        // rejected one.
        return shadowOf((Vibrator) mGame.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private int blackStonesOnBoard()
    {
        int count = 0;
        for(int piece = 0; piece < 3; piece++)
        {
            // Pieces 0 to 2 are the computer's; cell ids below 9 are on the board.
            count += mData.getCellIDForPieceID(piece) < 9 ? 1 : 0;
        }
        return count;
    }

    private static boolean greenest(Paint paint)
    {
        int color = paint.getColor();
        // The green channel must beat red and blue by more than 20 each, which tells the winning
        // line's colour apart from grey or white.
        return Color.green(color) > Color.red(color) + 20 && Color.green(color) > Color.blue(color) + 20;
    }

    @Test
    public void playerMovesAStone() throws InterruptedException
    {
        startGame(1);
        // Piece 3 starts on cell 12; the drag moves it to cell 4 and hands the turn to the
        // computer.
        drag(12, CELL[4]);
        assertEquals(4, mData.getCellIDForPieceID(3));
        assertEquals(1, mData.getTurnCount());
        assertEquals(0, mData.getCurrentPlayerID());
        assertEquals(15, vibrated());
    }

    @Test
    public void dropOutsideTheCellsGoesToTheNearestConnectedOne() throws InterruptedException
    {
        startGame(1);
        // Cell 4 is occupied first, so the drop point's nearest reachable cell is cell 1: from
        // (240,250) cell 1 is 70 px away and cell 4 is 76 px away.
        mData.movePiece(3, 4);
        // Below cell 1 and above cell 4, nearer to cell 1.
        drag(13, new int[] {240, 250});
        assertEquals(1, mData.getCellIDForPieceID(4));
        // Near cell 8, which cell 1 does not reach: the stone goes back.
        mData.gotoNextPlayer();
        drag(1, new int[] {450, 540});
        assertEquals(1, mData.getCellIDForPieceID(4));
        assertEquals(60, vibrated());
    }

    @Test
    public void wrongTouchesWarn() throws InterruptedException
    {
        startGame(1);
        // A tap below every cell selects no stone and shows the hint toast instead.
        touch(MotionEvent.ACTION_DOWN, new int[] {240, 760});
        touch(MotionEvent.ACTION_UP, new int[] {240, 760});
        assertEquals(mGame.getString(R.string.click_on_a_piece_to_see_possible_move), ShadowToast.getTextOfLatestToast());

        // Onto the computer's stone: not empty.
        mData.movePiece(0, 4);
        drag(12, CELL[4]);
        // The stone returns to its start cell 12 and the 60 ms rejection vibration follows.
        assertEquals(12, mData.getCellIDForPieceID(3));
        assertEquals(60, vibrated());

        // From cell 0 to cell 8: not connected.
        mData.movePiece(4, 0);
        drag(0, CELL[8]);
        assertEquals(0, mData.getCellIDForPieceID(4));
        // A rejected drag keeps the turn with the player.
        assertEquals(1, mData.getCurrentPlayerID());
    }

    @Test
    public void computerMovesOnTheClock() throws InterruptedException
    {
        startGame(0);
        waitForComputer();
        // Starting with the computer, exactly one black stone is on the board once it has
        // answered.
        assertEquals(1, blackStonesOnBoard());
        assertEquals(1, mData.getCurrentPlayerID());
        assertEquals(15, vibrated());
        assertTrue(mGame.mTimeField.getText().toString().matches("Time:00:00:0\\d"));
        // The move count stays 000 because only the player's turns are counted.
        assertEquals("Moves:000", mGame.mMovesField.getText().toString());
        assertTrue(mGame.mHelp.isEnabled());
        // Undo needs a full pair of moves, and the computer's single move is not one.
        assertFalse(mGame.mUndo.isEnabled());
    }

    @Test
    public void undoTakesBackBothMoves() throws InterruptedException
    {
        startGame(1);
        drag(12, CELL[4]);
        waitForComputer();
        assertEquals(1, blackStonesOnBoard());
        // The buttons change state only on a frame's UI-thread update, so a frame is drawn before
        // checking Undo.
        frame();
        assertTrue(mGame.mUndo.isEnabled());

        mGame.mUndo.performClick();
        assertEquals(12, mData.getCellIDForPieceID(3));
        assertEquals(0, blackStonesOnBoard());
        assertEquals(0, mData.getTurnCount());
        frame();
        assertFalse(mGame.mUndo.isEnabled());
    }

    @Test
    public void helpPausesTheGameAndItsClock() throws InterruptedException
    {
        startGame(1);
        mGame.mHelp.performClick();
        Intent help = shadowOf(mGame).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Pausing stops the game and freezes its clock: the duration read here is unchanged after
        // the 50 ms sleep at 693.
        mController.pause();
        assertFalse(mData.isGameRunning());
        long paused = mGame.mTimeManager.getGameDuration();

        ActivityController<HelpActivity> helpController = Robolectric.buildActivity(HelpActivity.class, help).setup();
        HelpActivity helpScreen = helpController.get();
        assertEquals(mGame.getString(R.string.help_text), ((android.widget.TextView) helpScreen.findViewById(R.id.help_text)).getText().toString());
        assertTrue(MenuTest.showsAd(helpScreen, R.id.ad_view_help));
        Thread.sleep(50);
        assertEquals(paused, mGame.mTimeManager.getGameDuration());
        helpScreen.findViewById(R.id.button_play_help).performClick();
        assertTrue(helpScreen.isFinishing());
        assertEquals(0, MenuTest.viewsInAdLayout(helpScreen, R.id.ad_view_help));

        // Pausing ended the worker thread; resume starts a new one, so the old one is waited for
        // before resuming.
        mGame.mAutoPlayEngine.waitForThreadToDie();
        mController.resume();
        awaitComputerReady();
        assertTrue(mData.isGameRunning());
        Thread.sleep(50);
        // After resume the clock runs again and adds at least the 50 ms slept.
        assertTrue(mGame.mTimeManager.getGameDuration() >= paused + 50);

        // The computer's thread was replaced, so it still answers.
        drag(12, CELL[4]);
        waitForComputer();
        assertEquals(1, blackStonesOnBoard());

        // A second help screen built from the same intent checks that Back also finishes it.
        HelpActivity backed = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
    }

    @Test
    public void threeInARowEndsTheGame() throws InterruptedException
    {
        startGame(1);
        // Two red stones are placed on cells 0 and 1 directly; with no line yet, the frame draws
        // no lines.
        mData.movePiece(3, 0);
        mData.movePiece(4, 1);
        frame();
        assertEquals(0, shadowOf(mScreen).getLinePaintHistoryCount());

        // Piece 5 from cell 14 completes the top row, which starts the result screen and stores
        // the moves and duration it reads.
        drag(14, CELL[2]);
        Intent result = shadowOf(mGame).getNextStartedActivity();
        assertEquals(GameResult.class.getName(), result.getComponent().getClassName());
        android.content.SharedPreferences preferences = mGame.getSharedPreferences(MenuTest.PREFERENCES, 0);
        // Three moves count: the two direct movePiece calls and the drag.
        assertEquals(3, preferences.getInt("LAST_GAME_MOVES", -1));
        assertEquals(mGame.mTimeManager.getGameDuration(), preferences.getLong("LAST_GAMD_DURATION", -1));
        assertFalse(mGame.mTimeManager.isGameRunning());

        // The winning line joins cells 0 and 2.
        frame();
        ShadowCanvas.LinePaintHistoryEvent line = shadowOf(mScreen).getDrawnLine(0);
        assertEquals(CELL[0][0], line.startX, 0);
        assertEquals(CELL[0][1], line.startY, 0);
        assertEquals(CELL[2][0], line.stopX, 0);
        assertEquals(CELL[2][1], line.stopY, 0);
        assertTrue(greenest(line.paint));

        // Play on the result screen comes back to a new game.
        GameResult resultScreen = Robolectric.buildActivity(GameResult.class, result).setup().get();
        // The game is paused before Play as it would be behind the result screen; the resumed
        // screen then starts a new game with the computer first, since the last game began with
        // the player.
        mController.pause();
        resultScreen.findViewById(R.id.button_menu_play).performClick();
        mGame.mAutoPlayEngine.waitForThreadToDie();
        mController.resume();
        awaitComputerReady();
        assertFalse(mData.isGameOver());
        assertEquals(0, mData.getTurnCount());
        assertEquals(0, mData.getCurrentPlayerID());
    }

    @Test
    public void boardAndStonesAreDrawn() throws InterruptedException
    {
        startGame(1);
        frame();
        // An opaque fill, the strokes, then the board under the stones.
        String[] calls = drawn().split("\n");
        // The first call is the background fill, which must be fully opaque; the stroke bitmap
        // comes next, then the board, then the stones.
        assertEquals(255, Color.alpha(Integer.parseInt(calls[0].split("draw color ")[1])));
        assertTrue(calls[1].startsWith("Bitmap (720, 800) at ("));
        assertTrue(calls[2].endsWith("drawable/board at (20,110) with height=450 and width=450"));
        assertTrue(calls[3].endsWith(stoneAt("stone_black_0", 40, 540)));
        assertTrue(calls[6].endsWith(stoneAt("stone_red_0", 260, 540)));
        // No hint circles are drawn while no stone is selected.
        assertFalse(circleAt(CELL[0][0], CELL[0][1]));

        // A selected stone shows the cells it can reach.
        touch(MotionEvent.ACTION_DOWN, CELL[12]);
        frame();
        assertTrue(circleAt(CELL[0][0], CELL[0][1]));
        assertTrue(circleAt(305, 585));
        // The selected stone is drawn last, on top of everything else.
        assertTrue(drawn().endsWith(stoneAt("stone_red_0", 260, 540)));
    }

    @Test
    public void adLeavesOnFocusLossAndComesBackOnResume() throws InterruptedException
    {
        startGame(1);
        assertTrue(MenuTest.showsAd(mGame, R.id.ad_view_game));
        // Losing focus removes the ad view from its layout; resume puts it back.
        mGame.onWindowFocusChanged(false);
        assertEquals(0, MenuTest.viewsInAdLayout(mGame, R.id.ad_view_game));
        mController.pause().resume();
        assertTrue(MenuTest.showsAd(mGame, R.id.ad_view_game));
    }

    @Test
    public void focusComingBackWithoutResumeGoesOnPlaying() throws InterruptedException
    {
        startGame(1);
        mGame.onWindowFocusChanged(false);
        // Focus loss alone pauses the clock, and focus gain restarts it without a resume, while
        // the computer still answers.
        assertFalse(mGame.mTimeManager.isGameRunning());
        mGame.onWindowFocusChanged(true);
        assertTrue(mGame.mTimeManager.isGameRunning());
        drag(12, CELL[4]);
        assertEquals(4, mData.getCellIDForPieceID(3));
        waitForComputer();
        assertEquals(1, blackStonesOnBoard());
    }

    @Test
    public void eachMoveSoundIsPlayedOrReleased()
    {
        // Every media source gets info, so players can reach the started state; the create
        // listener records every player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for(int move = 0; move < 20; move++)
        {
            SoundVibeEffects.moveSoundVibeEffects(RuntimeEnvironment.getApplication());
        }
        // Twenty effects must create more than 20 players, and each must end up either started or
        // released.
        assertTrue(players.size() > 20);
        for(ShadowMediaPlayer player : players)
        {
            assertTrue(player.getState() == ShadowMediaPlayer.State.STARTED || player.getState() == ShadowMediaPlayer.State.END);
        }
    }

    @Test
    public void backReleasesTheGame() throws InterruptedException
    {
        startGame(1);
        mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mGame.isFinishing());
        // Back stops the worker thread, clears the board state to null and removes the ad.
        assertFalse(mGame.mAutoPlayEngine.getThread().isAlive());
        assertNull(mData.getPieceState());
        assertEquals(0, MenuTest.viewsInAdLayout(mGame, R.id.ad_view_game));
    }
}
