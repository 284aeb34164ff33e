/*
 * Fills grid cells for hidden-activity records, with check state kept by the base adapter. It
 * loads each icon and label through the package manager and dims entries whose status is
 * STATUS_ENABLE. Only entries with STATUS_DISABLE can be toggled.
 */
package com.mm.security.androidhider1.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.security.androidhider1.R;
import com.mm.security.androidhider1.domain.HideActivityDomain;
import com.mm.security.androidhider1.utils.Constant;
import com.velviria.common.ui.adapter.MutiCheckableGridViewAdapter;

import java.util.List;

public class ApplicationGridViewAdapter extends MutiCheckableGridViewAdapter<HideActivityDomain> {

    /**
     * Fetched from the parent view's context on the first bind and reused for every later cell.
     */
    private PackageManager packageManager;
    public ApplicationGridViewAdapter(List<HideActivityDomain> list,List<Boolean> checks) {
        super(list,checks);
    }
    public ApplicationGridViewAdapter(List<HideActivityDomain> list) {
        super(list);
    }
    @Override
    public View getItemContent(int position, View itemContent, ViewGroup parent) {
        HideActivityDomain domain = list.get(position);
        ImageView appIcon = (ImageView) itemContent.findViewById(R.id.applicationIcon);
        TextView appName = (TextView) itemContent.findViewById(R.id.applicationName);
        
        String packageName = domain.getPackageName();
        if (packageManager == null) {
            packageManager = parent.getContext().getPackageManager();
        }
        ApplicationInfo appInfo;
        try {
            // Flags 0 asks for basic info only. If the package is not installed,
            // NameNotFoundException moves control to the catch, which shows the default activity
            // icon with the stored label.
            appInfo = packageManager.getApplicationInfo(packageName, 0);
            // Returns null to the caller instead of the cell view when no info comes back.
            if (appInfo == null)
                return null;

            // Tries the icon resource id stored on the record, resolved inside that package. If
            // this gives null, it falls back to the application's own icon.
            Drawable icon = packageManager.getDrawable(packageName, domain.getIconResource(), appInfo);
            if (icon == null) {
                icon = appInfo.loadIcon(packageManager);
            }
            
            // Alpha 50 out of 255 makes enabled entries faint, and every other status is drawn
            // fully opaque.
            if (domain.getStatus() == Constant.STATUS_ENABLE){
                icon.setAlpha(50);
            } else {
                icon.setAlpha(255);
            }
            appIcon.setImageDrawable(icon);

            appName.setText(domain.getLabel());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIcon.setImageDrawable(packageManager.getDefaultActivityIcon());
            appName.setText(domain.getLabel());
        }

        return itemContent;
    }

    @Override
    public void toggle(int position, View v) {
        HideActivityDomain domain = list.get(position);
        if (domain.getStatus() == Constant.STATUS_DISABLE){
            super.toggle(position, v);
        }
    }
    

}
