// Stand-in for the AlienDroid ORM (not served by any registry): opens the database named by the manifest meta-data DATABASE_NAME / DATABASE_VERSION.
package com.alienlabz.activerecord;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

/**
 * Creates and upgrades nothing: the app's own helper creates, fills and upgrades the same file,
 * and runs first (at start).
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, metaData(context).getString("DATABASE_NAME"), null,
                metaData(context).getInt("DATABASE_VERSION"));
    }

    private static Bundle metaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
