package com.velviria.common.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

/**
 * A protected screen of tabs. Once the subclass's content holds a TabHost (@android:id/tabhost),
 * one tab is added per TabDomain, its activity run by this group; showing a tab calls its
 * ScrollTabActivity's onDisplayed.
 */
public abstract class ProtectedScrollTabHostActivity extends ProtectedActivityGroup {

    private TabHost tabHost;

    private TabDomain[] tabDomains;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        TabHost found = (TabHost) findViewById(android.R.id.tabhost);
        if (found == null || found == tabHost) {
            return;
        }
        tabHost = found;
        tabHost.setup(getLocalActivityManager());
        tabDomains = initTabDomain();
        for (TabDomain domain : tabDomains) {
            TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(domain.getId()));
            View indicator = getTabView(domain.getId());
            if (indicator != null) {
                spec.setIndicator(indicator);
            } else {
                spec.setIndicator(domain.getTitle());
            }
            if (domain instanceof ActivityTabDomain) {
                spec.setContent(((ActivityTabDomain) domain).getIntent());
            }
            tabHost.addTab(spec);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                Activity current = getCurrentActivity();
                if (current instanceof ScrollTabActivity) {
                    ((ScrollTabActivity) current).onDisplayed();
                }
            }
        });
    }

    /** Shows the tab after the current one, where there is one. */
    public void showNextTab() {
        int current = tabHost.getCurrentTab();
        if (current < tabDomains.length - 1) {
            tabHost.setCurrentTab(current + 1);
        }
    }

    /** Shows the tab before the current one, where there is one. */
    public void showPreviousTab() {
        int current = tabHost.getCurrentTab();
        if (current > 0) {
            tabHost.setCurrentTab(current - 1);
        }
    }

    protected abstract TabDomain[] initTabDomain();

    /** The tab's indicator, or null for a plain one with the domain's title. */
    protected abstract View getTabView(int id);

    public static class TabDomain {

        private int id;

        private String title;

        public TabDomain(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class ActivityTabDomain extends TabDomain {

        private Intent intent;

        public ActivityTabDomain(int id, String title, Intent intent) {
            super(id, title);
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
