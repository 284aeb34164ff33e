/*
 * Binds ResolveInfo entries into list rows that show the resolved activity's own icon and label.
 * Check state is handled by the base adapter.
 */
package com.mm.security.androidhider1.ui;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.security.androidhider1.R;
import com.velviria.common.ui.adapter.CheckableListViewAdapter;

import java.util.List;

public class ApplicationListViewAdapter extends CheckableListViewAdapter<ResolveInfo> {

    /**
     * Taken from the parent's context on the first bind and kept for later rows.
     */
    private PackageManager packageManager;
    
    public ApplicationListViewAdapter(List<ResolveInfo> appList,List<Boolean> checks) {
        super(appList,checks);
    }
    public ApplicationListViewAdapter(List<ResolveInfo> appList) {
        super(appList);
    }

    @Override
    public View getItemContent(int position, View view, ViewGroup parent) {
        ResolveInfo resolveInfo = list.get(position);
        ImageView appIcon = (ImageView) view.findViewById(R.id.applicationIcon);
        TextView  appName = (TextView) view.findViewById(R.id.applicationName);
        
        
        if (packageManager == null){
            packageManager = parent.getContext().getPackageManager();
        }
        Drawable  icon    = null;
        try {
            // Looks up the icon by package and class name. If the component is not found, the
            // error is printed and icon stays null. The row's ImageView then keeps whatever
            // drawable it already holds.
            icon    =  packageManager.getActivityIcon(new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (icon != null){
            appIcon.setImageDrawable(icon);
        }
        // The label comes from the resolved component through the package manager.
        appName.setText(resolveInfo.loadLabel(packageManager));
        
        return view;
    }

}
