/*
 * Tests the menu screen and holds helpers shared with the other screen tests. The helpers cover
 * the preferences file name that all screens and GameData use, reading and writing the stored
 * depth, counting the ad layout's children, and recording what a view's drawScreen drew. The tests
 * check the difficulty spinner, Play, the two link buttons, the ad's lifecycle, Back and the drawn
 * background.
 */
package com.ixtavia.games.ibg.align3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.ads.AdView;
import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.ThreadedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 2, 3, 4 and the menu's part of 11, 12 and 13. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MenuTest
{
    /**
     * The preferences file that GameData and the screens read, and that the tests prepare before
     * building an activity.
     */
    static final String PREFERENCES = "com_ixtavia_games_ibg_align3_Align3Activity";

    private ActivityController<MenuActivity> mController;
    private MenuActivity mMenu;

    private void openMenu()
    {
        mController = Robolectric.buildActivity(MenuActivity.class).setup();
        mMenu = mController.get();
    }

    static void storeDepth(Context context, int depth)
    {
        context.getSharedPreferences(PREFERENCES, 0).edit().putInt("DEPTH", depth).commit();
    }

    static int storedDepth(Context context)
    {
        // -1 as the default tells "never stored" apart from depth 0.
        return context.getSharedPreferences(PREFERENCES, 0).getInt("DEPTH", -1);
    }

    static int viewsInAdLayout(android.app.Activity activity, int adLayoutId)
    {
        return ((ViewGroup) activity.findViewById(adLayoutId)).getChildCount();
    }

    static boolean showsAd(android.app.Activity activity, int adLayoutId)
    {
        ViewGroup adLayout = activity.findViewById(adLayoutId);
        // The ad counts as shown only when it is the layout's single child.
        return adLayout.getChildCount() == 1 && adLayout.getChildAt(0) instanceof AdView;
    }

    @Test
    public void spinnerShowsAndStoresTheDifficulty()
    {
        storeDepth(org.robolectric.RuntimeEnvironment.getApplication(), 5);
        openMenu();
        Spinner spinner = mMenu.findViewById(R.id.difficulty);
        assertEquals(3, spinner.getCount());
        assertEquals("Easy", spinner.getItemAtPosition(0).toString());
        assertEquals("Medium", spinner.getItemAtPosition(1).toString());
        assertEquals("Hard", spinner.getItemAtPosition(2).toString());
        // A stored depth of 5 selects Hard at position 2.
        assertEquals(2, spinner.getSelectedItemPosition());

        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Medium stores depth 2 and Easy stores 0, the same values GameData maps older depths to.
        assertEquals(2, storedDepth(mMenu));
        spinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, storedDepth(mMenu));
        assertEquals(0, new GameData(mMenu).getDepth());
    }

    @Test
    public void playOpensTheGameAndReleasesTheMenu()
    {
        openMenu();
        assertTrue(showsAd(mMenu, R.id.ad_view_menu));
        mMenu.findViewById(R.id.button_menu_play).performClick();

        Intent started = shadowOf(mMenu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // Starting the game removes the menu's ad; the full lifecycle back to resume adds it
        // again, and Play still works afterwards.
        assertEquals(0, viewsInAdLayout(mMenu, R.id.ad_view_menu));

        mController.pause().stop().restart().start().resume();
        assertTrue(showsAd(mMenu, R.id.ad_view_menu));
        mMenu.findViewById(R.id.button_menu_play).performClick();
        assertNotNull(shadowOf(mMenu).getNextStartedActivity());
    }

    @Test
    public void facebookAndTwitterOpenTheirPages()
    {
        openMenu();
        mMenu.findViewById(R.id.button_facebook).performClick();
        Intent facebook = shadowOf(mMenu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(GameData.getFacebookURL(), facebook.getDataString());

        mMenu.findViewById(R.id.button_twitter).performClick();
        assertEquals(GameData.getTwitterURL(), shadowOf(mMenu).getNextStartedActivity().getDataString());

        // With no app to open a link, the failure is only logged.
        shadowOf(mMenu.getApplication()).checkActivities(true);
        mMenu.findViewById(R.id.button_twitter).performClick();
        assertNull(shadowOf(mMenu).getNextStartedActivity());
    }

    @Test
    public void adLeavesOnFocusLossAndComesBackOnResume()
    {
        openMenu();
        mMenu.onWindowFocusChanged(false);
        assertEquals(0, viewsInAdLayout(mMenu, R.id.ad_view_menu));
        mController.pause().resume();
        assertTrue(showsAd(mMenu, R.id.ad_view_menu));
    }

    @Test
    public void backEndsTheApp()
    {
        openMenu();
        // Both the down and the up events are sent, so Back handled on either one finishes the
        // menu.
        mMenu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mMenu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mMenu.isFinishing());
        assertEquals(0, viewsInAdLayout(mMenu, R.id.ad_view_menu));
    }

    /** What drawScreen drew on a new screen, as Robolectric's canvas records it. */
    static String drawnBy(ThreadedView view)
    {
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.drawScreen(new Canvas(screen));
        // The shadow bitmap's description starts with its size, followed by each call made on it.
        return shadowOf(screen).getDescription();
    }

    @Test
    public void backgroundIsDrawn()
    {
        openMenu();
        // Light green under the sliding bitmap of faint grey strokes.
        assertTrue(drawnBy(mMenu.mMenuView).startsWith("Bitmap (480 x 800)draw color " + Color.rgb(200, 200, 200)
            + "draw color " + Color.rgb(200, 255, 200) + "\nBitmap (720, 800) at ("));

        mMenu.mMenuView.stopDrawing();
        assertEquals("Bitmap (480 x 800)draw color " + Color.rgb(200, 200, 200), drawnBy(mMenu.mMenuView));
    }
}
