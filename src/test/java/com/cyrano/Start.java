package com.cyrano;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.android.activity.Main;
import com.cyrano.android.activity.Splash;
import com.cyrano.android.adapter.PagesAdapter;
import com.cyrano.android.holder.MenuItemHolder;
import com.cyrano.constants.MainConstants;
import com.cyrano.server.CyranoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: `mvn -B test -Dtest=Start`. It does the host's part
 * only (the user's grants, the passing of time, drawing) and prints what the Main screen shows.
 * The app's server is its replacement (stubs/com/cyrano/server), started here on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Host.grantPermissions();
        CyranoServer server = Host.startServer();
        System.out.println("== The app's server: " + MainConstants.HTTP_PROTOCOL + MainConstants.HTTP_SERVER_HOST + MainConstants.HTTP_PATH);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intent = Host.waitForNextActivity(splash);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        ListView menu = main.findViewById(R.id.menuFrame).findViewById(R.id.list);
        Host.waitUntil(() -> menu.getCount() > 0);

        System.out.println("== Main");
        System.out.println("title: " + ((TextView) main.findViewById(R.id.textTitle)).getText());
        PagesAdapter pages = (PagesAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < pages.getCount(); i++)
            System.out.println("page " + i + ": " + pages.getItem(i).getClass().getSimpleName());
        for (int i = 0; i < menu.getCount(); i++)
            System.out.println("menu: " + main.getString(((MenuItemHolder) menu.getItemAtPosition(i)).getTitleId()));
        server.stop();
    }
}
