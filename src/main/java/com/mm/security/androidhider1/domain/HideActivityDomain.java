/*
 * Holds one hidden activity as read from or written to hided_activity: where it lives, how it is
 * labelled and whether it is disabled or enabled, with a plain getter and setter for each value.
 */
package com.mm.security.androidhider1.domain;

/**
 * One row of table hided_activity: a hidden activity, closed (Constant.STATUS_DISABLE) or opened
 * (Constant.STATUS_ENABLE).
 */
public class HideActivityDomain {

    /**
     * The row id, the key by which status updates and deletion find the row.
     */
    private int id;

    private String packageName;

    private String className;

    private String label;

    private int iconResource;

    /**
     * Callers set this before openApp or closeApp, since the status written to the table is taken
     * from here.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
