/*
 * Starts Main with permissions granted and no stored user, then checks its three pages and its
 * navigation. The top buttons and menu items move the ViewPager, and the transcriptions button is
 * refused with a must-login toast. Repeated back presses close the open menu, return to the
 * recorder page, warn once and then finish Main.
 */
package com.cyrano;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.android.activity.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main's pages, top buttons, side menu and back key, for a user who is not logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;

    @Before
    public void start() {
        Host.grantPermissions();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The menu fills after setup returns, so the test waits for rows before reading them.
        Host.waitUntil(() -> menu().getCount() > 0);
    }

    @Test
    public void pagesMenuAndBack() {
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.title_recorder), ((TextView) main.findViewById(R.id.textTitle)).getText().toString());

        main.findViewById(R.id.btnAudioLibrary).performClick();
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.btnTranscriptions).performClick();
        assertEquals(main.getString(R.string.msg_must_login), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the pager on the library page it was on.
        assertEquals(1, pager.getCurrentItem());

        ListView menu = menu();
        // Logged out, the menu has five items, ending with login and sign-up.
        assertEquals(5, menu.getCount());
        assertEquals(R.id.menuItemLogin, menu.getItemIdAtPosition(3));
        assertEquals(R.id.menuItemSignup, menu.getItemIdAtPosition(4));
        // The clicks pass a null row view, so they show the menu acting on position and id alone.
        menu.performItemClick(null, 0, R.id.menuItemRecorder);
        assertEquals(0, pager.getCurrentItem());
        menu.performItemClick(null, 1, R.id.menuItemAudioLibrary);
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.btnMenu).performClick();
        // Frames let the drawer finish opening before it is checked.
        Host.drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.mainContent)).isDrawerOpen(Gravity.START));
        assertTrue(main.findViewById(R.id.btnMenu).isSelected());
        back();
        Host.drawFrames(main);
        assertFalse("back closes the menu first", main.findViewById(R.id.btnMenu).isSelected());
        assertEquals(1, pager.getCurrentItem());
        back();
        assertEquals("then returns to the recorder", 0, pager.getCurrentItem());
        back();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
        back();
        assertTrue("a second press exits", main.isFinishing());
    }

    private ListView menu() {
        return main.findViewById(R.id.menuFrame).findViewById(R.id.list);
    }

    /**
     * Calls Main.onKeyDown straight away with a back key-down, so the test sees Main's own
     * handling of back.
     */
    private void back() {
        long now = SystemClock.uptimeMillis();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }
}
