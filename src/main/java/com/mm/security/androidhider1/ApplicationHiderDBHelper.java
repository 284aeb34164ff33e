/*
 * Opens the hider's SQLite database and, when it is first created, adds the single hided_activity
 * table holding package name, class name, label, icon source and status per row.
 */
package com.mm.security.androidhider1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationHiderDBHelper extends SQLiteOpenHelper {
    
    public final static String DISABLE_ACTIVITY_TABLE_SQL 
    = "create table if not exists hided_activity(_id integer primary key autoincrement,package_name varchar(255),class_name varchar(255),label varchar(255),icon_source int,status int)" ;
    

    public ApplicationHiderDBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets the statement run without error when the table is already there.
        db.execSQL(DISABLE_ACTIVITY_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

}
