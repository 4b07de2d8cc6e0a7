/*
 * Robolectric tests of Align3Activity started as the launcher starts it: its flipper shows child
 * 0, turns to child 1 after 2000 ms, and MenuActivity starts once, either 1500 ms later or at once
 * on a touch. A back press, or a second touch or timer, must start nothing more. Saved state must
 * carry whether the menu was opened. JUnit builds a new instance per test, so each test gets its
 * own activity, already taken through setup(). The helpers share that activity: idle advances the
 * main looper, nextStarted takes the next started intent off Robolectric's queue, and touch
 * presses the splash view.
 */
package com.ixtavia.games.ibg.align3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the splash screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SplashTest
{
    /**
     * setup() runs create, start, postCreate, resume and visible, so timers are already posted
     * when a test begins.
     */
    private final ActivityController<Align3Activity> mController =
        Robolectric.buildActivity(Align3Activity.class).setup();
    private final Align3Activity mSplash = mController.get();

    /**
     * Looper time adds up across calls, so idle(2000) then idle(1500) reaches 3500 ms.
     */
    private static void idle(long ms)
    {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Intent nextStarted()
    {
        // Each intent is returned once, so a later null proves no second start.
        return shadowOf(mSplash).getNextStartedActivity();
    }

    private void touch()
    {
        View splashView = mSplash.findViewById(R.id.splash_view);
        // Only ACTION_DOWN at (10, 10) is sent, with no up event, so a press alone must open the
        // menu.
        splashView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void bannerFlipsThenMenuOpensOnce()
    {
        ViewFlipper flipper = mSplash.findViewById(R.id.flipper);
        assertEquals(0, flipper.getDisplayedChild());

        // At 2000 ms the banner has flipped but the menu is not yet due.
        idle(2000);
        assertEquals(1, flipper.getDisplayedChild());
        assertNull(nextStarted());

        // At 3500 ms in total the menu starts; the touch and 10 s of timers after that must add
        // nothing.
        idle(1500);
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        touch();
        idle(10000);
        assertNull(nextStarted());

        // Back from the menu resumes the splash, which then finishes.
        mController.pause().stop().restart().start().resume();
        assertTrue(mSplash.isFinishing());
    }

    @Test
    public void touchOpensMenuAtOnceAndOnce()
    {
        touch();
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        touch();
        idle(10000);
        assertNull(nextStarted());
    }

    @Test
    public void backStopsTheSplash()
    {
        // Both the down and the up of back are sent before finishing is checked.
        mSplash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mSplash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mSplash.isFinishing());
        touch();
        idle(10000);
        assertNull(nextStarted());
    }

    @Test
    public void backgroundIsDrawn()
    {
        // The expected text pairs the 480 x 800 size from the @Config qualifiers with a white
        // fill.
        assertEquals("Bitmap (480 x 800)draw color " + Color.WHITE, MenuTest.drawnBy(mSplash.mSplashScreenView));
    }

    @Test
    public void recreatedAfterTheMenuOpenedFinishes()
    {
        Bundle notOpened = new Bundle();
        // State saved before any touch recreates an activity that keeps running.
        mController.saveInstanceState(notOpened);
        assertFalse(Robolectric.buildActivity(Align3Activity.class).create(notOpened).get().isFinishing());

        // After the touch has opened the menu, the saved state makes the recreated activity finish
        // during create.
        touch();
        Bundle opened = new Bundle();
        mController.saveInstanceState(opened);
        assertTrue(Robolectric.buildActivity(Align3Activity.class).create(opened).get().isFinishing());
    }
}
