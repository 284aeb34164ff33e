/*
 * Connects the screens to market content: one method opens the main program's store page, one
 * downloads and parses the plugin catalogue into sorted PluginBean objects, and one binds such a
 * list to a ListView. The list loadAllPlugins returns is the kind showPlugins takes. The first
 * blocks on the network and the second touches views.
 */
package com.mm.security.androidhider1.lockmarket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.security.androidhider1.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The market side of the tabs: the main program's market page and the plugin catalogue.
 */
public class KKLMarketHelp {

    /** The main program, whose market page the "more" buttons open. */
    public static final String MAIN_PACKAGE = "com.droid.g.applock";

    /**
     * Used to start activities, read resources and build the list rows.
     */
    private Context context;

    public KKLMarketHelp(Context context) {
        this.context = context;
    }

    public void toKKLock_GM() {
        // The market: scheme is handled by an installed store app, if there is one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAIN_PACKAGE));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Where no store app can handle the intent, a toast is shown instead of letting
            // ActivityNotFoundException escape.
            Toast.makeText(context, R.string.android_market_not_find, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the catalogue (a JSON object whose "plugins" array holds PluginBean's properties)
     * from the address in R.string.plugins_url, in PluginBean's order.
     */
    public ArrayList<PluginBean> loadAllPlugins() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.plugins_url)).openConnection();
        // Connecting and each read may each wait up to 10 seconds. A timeout surfaces as
        // SocketTimeoutException, an IOException that reaches the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole body is buffered in memory before parsing.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
        } finally {
            // Runs even when reading throws, releasing the connection.
            connection.disconnect();
        }
        // A body that is not a JSON object, or that lacks the "plugins" array, throws
        // JSONException.
        JSONArray items = new JSONObject(body.toString("UTF-8")).getJSONArray("plugins");
        ArrayList<PluginBean> plugins = new ArrayList<PluginBean>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            PluginBean bean = new PluginBean();
            // The opt getters never throw on a missing key: strings fall back to "" and numbers to
            // 0.
            bean.setAppName(item.optString("appName"));
            bean.setVersionName(item.optString("versionName"));
            bean.setPackageName(item.optString("packageName"));
            bean.setDetailLink(item.optString("detailLink"));
            bean.setIconAddress(item.optString("iconAddress"));
            bean.setCategory(item.optInt("category"));
            bean.setVersionCode(item.optInt("versionCode"));
            bean.setApkAddress(item.optString("apkAddress"));
            bean.setPubDate(item.optLong("pubDate"));
            bean.setWeight(item.optInt("weight"));
            plugins.add(bean);
        }
        // Sorting relies on PluginBean's own compareTo. Collections.sort is stable, so items that
        // compare equal keep their catalogue order.
        Collections.sort(plugins);
        return plugins;
    }

    /**
     * One row a plugin: its name, the "new" badge where it is new, and a button that opens its
     * detail link.
     */
    public void showPlugins(ArrayList<PluginBean> plugins, ListView listView) {
        listView.setAdapter(new ArrayAdapter<PluginBean>(context, R.layout.new_plugs_listview_item, plugins) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    // A recycled row is reused as it is; a new one is inflated only when the list
                    // has none to offer.
                    row = LayoutInflater.from(getContext()).inflate(R.layout.new_plugs_listview_item, parent, false);
                }
                final PluginBean plugin = getItem(position);
                ((TextView) row.findViewById(R.id.plugsName)).setText(plugin.getAppName());
                // GONE rather than INVISIBLE, so rows without the badge leave no space for it.
                row.findViewById(R.id.promotionIcon).setVisibility(plugin.isNewPlugin() ? View.VISIBLE : View.GONE);
                // A fresh listener is set on each bind, so a recycled row's button opens the
                // plugin it shows now rather than the one it showed before.
                row.findViewById(R.id.operationBtn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plugin.getDetailLink())));
                    }
                });
                return row;
            }
        });
    }
}
