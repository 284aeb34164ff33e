/*
 * Robolectric tests for the market screen, which loads a plugin catalogue and lists it. One test
 * serves a JSON catalogue from an external stub server and checks row order, the new badge and the
 * detail link. The other fakes the active network to check the two failure messages and the stored
 * cmwap flag.
 */
package com.mm.security.androidhider1;

import static com.mm.security.androidhider1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.security.androidhider1.lockmarket.PluginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockMarketTest {

    /**
     * Builds one catalogue entry as JSON; its detail link comes from the name, so "fresh" gives a
     * link ending in org.example.fresh.
     */
    private static String plugin(String name, long pubDate, int weight) {
        return "{\"appName\":\"" + name + "\",\"detailLink\":\"market://details?id=org.example." + name
                + "\",\"pubDate\":" + pubDate + ",\"weight\":" + weight + "}";
    }

    /**
     * Builds the screen and waits until the progress bar is gone, which happens once loading ends
     * with either a list or a failure.
     */
    private static LockMarketActivity loaded() throws Exception {
        LockMarketActivity tab = Robolectric.buildActivity(LockMarketActivity.class).setup().get();
        TestSupport.waitUntil(() -> tab.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return tab;
    }

    @Test
    public void theCatalogueIsListedInPluginOrderWithTheNewBadge() throws Exception {
        File folder = Files.createTempDirectory("catalogue").toFile();
        // Time in seconds, so fresh is published now while older and heavy carry fixed past
        // values.
        long today = System.currentTimeMillis() / 1000;
        Files.write(new File(folder, "plugins.json").toPath(), ("{\"plugins\":[" + plugin("older", 1600000000L, 6) + ","
                + plugin("fresh", today, 3) + "," + plugin("heavy", 1500000000L, 10) + "]}").getBytes("UTF-8"));
        // Starts the stub server on the temp folder. The loop polls its local port every 100 ms
        // and rethrows the connection error once the 101st try fails, after about ten seconds.
        Process server = new ProcessBuilder("stubs/market-server", folder.getPath()).start();
        try {
            for (int tries = 0; ; tries++) {
                try {
                    new Socket("127.0.0.1", 8765).close();
                    break;
                } catch (java.io.IOException notYet) {
                    if (tries == 100) {
                        throw notYet;
                    }
                    Thread.sleep(100);
                }
            }
            LockMarketActivity tab = loaded();
            ListView list = tab.findViewById(R.id.lvMarket);
            // The expected order is heavy, fresh, older, which differs from the file order (older,
            // fresh, heavy); only row 1, fresh, shows the badge.
            String[] order = { "heavy", "fresh", "older" };
            for (int i = 0; i < 3; i++) {
                assertEquals(order[i], ((PluginBean) list.getItemAtPosition(i)).getAppName());
                View row = list.getChildAt(i);
                assertEquals(order[i], ((TextView) row.findViewById(R.id.plugsName)).getText().toString());
                assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.promotionIcon).getVisibility());
            }
            // The operation button in fresh's row starts a view intent for that entry's detail
            // link.
            list.getChildAt(1).findViewById(R.id.operationBtn).performClick();
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, detail.getAction());
            assertEquals("market://details?id=org.example.fresh", detail.getDataString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void aFailureSaysWhetherTheServerOrTheNetworkIsMissing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes an active, connected mobile network whose extra info is cmwap; the type name field
        // is set by reflection.
        NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(cmwap, "mTypeName", "MOBILE");
        shadowOf(cmwap).setExtraInfo("cmwap");
        shadowOf(connectivity).setActiveNetworkInfo(cmwap);
        LockMarketActivity tab = loaded();
        TextView failure = tab.findViewById(R.id.failureText);
        // With a network present and no server running, the failure text is no_safety_app, and the
        // cmwap flag is stored as true in the UserInfo preferences.
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(text(R.string.no_safety_app), failure.getText().toString());
        assertTrue(tab.getSharedPreferences("UserInfo", 0).getBoolean("isCmwap", false));

        // With no active network, a new screen shows and toasts network_unavailable, and the flag
        // is stored as false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        failure = loaded().findViewById(R.id.failureText);
        assertEquals(text(R.string.text_network_unavailable), failure.getText().toString());
        assertEquals(text(R.string.text_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(tab.getSharedPreferences("UserInfo", 0).getBoolean("isCmwap", true));
    }
}
