/*
 * Shared constants: shell-execution message codes and result key, the database name and version,
 * hidden-activity table and column names, the two status values, preference names, and backup
 * element and attribute names.
 */
package com.mm.security.androidhider1.utils;

public interface Constant {

    /**
     * Key for a shell command's output. The two ints that follow are message codes: 1 when
     * execution finished and -1 on a command error.
     */
    String SHELL_RESULT = "shell_result";
    int SHELL_EXECUTOR_MESSAGE_EXECUTE_FINISHED = 1;
    int SHELL_EXECUTOR_MESSAGE_COMMAND_ERROR    = -1;    
    
    public static final String DATABASE_NAME = "application_hider";
    public static final int    DATABASE_VERSION = 1;
    
    public static final String TABLE_NAME_HIDED_ACTIVITY  = "hided_activity";
    
    public static final String ID_COLUMN                     = "_id";    
    public static final String HIDED_ACTIVITY_COLUMN_PACKAGENAME          = "package_name";
    public static final String HIDED_ACTIVITY_COLUMN_LABEL                = "label";
    public static final String HIDED_ACTIVITY_COLUMN_ICONSOURCE           = "icon_source";
    public static final String HIDED_ACTIVITY_COLUMN_CLASSNAME            = "class_name";
    /**
     * Holds STATUS_DISABLE (1) for an app to hide or STATUS_ENABLE (0) for one left visible.
     */
    public static final String HIDED_ACTIVITY_COLUMN_STATUS               = "status";
    
    //隐藏需要禁用
    public static final int STATUS_DISABLE = 1;
    //不隐藏应用
    public static final int STATUS_ENABLE  = 0;
    
    /**
     * Name of the settings store and its keys for the first-run flag and for whether a backup has
     * been loaded.
     */
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_FIRST_RUN = "first_run";
    public static final String SETTINGS_LOADED_BACKUP = "loaded_backup";

    public static final String BACKUP_ELEM_HIDED_APPS = "hidedApps";
    public static final String BACKUP_ELEM_HIDED_APP = "hidedApp";
    public static final String BACKUP_ATTR_ICON_SOURCE = "iconSource";
    public static final String BACKUP_ATTR_PACKAGENAME = "packageName";
    public static final String BACKUP_ATTR_CLASSNAME = "className";
    /**
     * Status and label reuse the column names, so a backup attribute and its table column share
     * one key string.
     */
    public static final String BACKUP_ATTR_STATUS = HIDED_ACTIVITY_COLUMN_STATUS;
    public static final String BACKUP_ATTR_LABEL = HIDED_ACTIVITY_COLUMN_LABEL;
}
