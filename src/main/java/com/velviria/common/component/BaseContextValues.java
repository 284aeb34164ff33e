package com.velviria.common.component;

import android.app.Application;

/**
 * The application. It remembers why a protected screen is being started again: -1 asks for the
 * password, 1 follows an accepted password, 2 follows the close of an inner screen.
 */
public class BaseContextValues extends Application {

    private int onStartFrom = -1;

    public int getOnStartFrom() {
        return onStartFrom;
    }

    public void setOnStartFrom(int onStartFrom) {
        this.onStartFrom = onStartFrom;
    }
}
