/*
 * Tests TimeManager. It counts game time only while running, and at a timed tick it asks, once,
 * for a computer move. The duration test works without game data and checks the count across
 * start, pause, stop, resume and restart, using real 30 ms sleeps. The message test builds
 * GameData on an activity whose preferences name player 0 as first. It then ticks
 * performTimedTasks on a view and drains the main looper, so that queued work reaches the listener
 * before messages are counted.
 */
package com.ixtavia.games.ibg.align3.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.OnGameMessageListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest
{
    @Test
    public void durationCountsOnlyTheRunningTime() throws InterruptedException
    {
        TimeManager clock = new TimeManager(null);
        clock.gameStart();
        // Sleeping 30 ms gives a lower bound on the running time.
        Thread.sleep(30);
        clock.gamePause();
        long paused = clock.getGameDuration();
        assertTrue(paused >= 30);
        Thread.sleep(30);
        // While paused the duration stays fixed.
        assertEquals(paused, clock.getGameDuration());
        // A paused clock has no running time to add, whether it is paused again or stopped.
        clock.gamePause();
        clock.gameStop();
        assertEquals(paused, clock.getGameDuration());
        // Resuming goes on from the paused value, so after 30 ms more it is at least paused + 30.
        clock.gameResume();
        Thread.sleep(30);
        assertTrue(clock.getGameDuration() >= paused + 30);
        // gameStart resets the count, so it falls below paused, which is at least 30.
        clock.gameStart();
        assertTrue(clock.getGameDuration() < paused);
    }

    @Test
    public void handsTheComputerItsTurnOnceWhileRunning()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The first player is written to preferences before GameData is built.
        activity.getSharedPreferences("com_ixtavia_games_ibg_align3_Align3Activity", 0).edit()
            .putInt("FIRST_PLAYER_ID", 0).commit();
        GameData data = new GameData(activity);
        data.startNewGame();
        View view = new View(activity);
        activity.setContentView(view);
        final List<OnGameMessageListener.MESSAGE_TYPE> messages = new ArrayList<>();
        TimeManager clock = new TimeManager(data);
        clock.setOnGameMessageListener(new OnGameMessageListener()
        {
            @Override
            public boolean onGameMessage(MESSAGE_TYPE msgType, Object data)
            {
                // List.add returns true, so the listener reports every message as handled.
                return messages.add(msgType);
            }
        });

        // Not started, or paused: the computer waits.
        clock.performTimedTasks(view);
        clock.gameStart();
        clock.gamePause();
        clock.performTimedTasks(view);
        // Draining the looper runs any deferred message before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, messages.size());

        clock.gameResume();
        // Two ticks while running still give one MAKE_AUTO_MOVE.
        clock.performTimedTasks(view);
        clock.performTimedTasks(view);
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.size());
        assertEquals(OnGameMessageListener.MESSAGE_TYPE.MAKE_AUTO_MOVE, messages.get(0));
        // Sending the request leaves the game in PLAYING.
        assertEquals(GameRules.GAME_STATE.PLAYING, data.getGameState());

        // The player's turn sends nothing.
        data.gotoNextPlayer();
        clock.performTimedTasks(view);
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.size());
    }
}
