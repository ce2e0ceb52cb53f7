// Stand-in for the AlienDroid ORM (not served by any registry): keeps the application context the ORM works with.
package com.alienlabz;

import android.content.Context;

public final class AlienDroid {

    private static Context context;

    private AlienDroid() {
    }

    public static void init(Context context) {
        AlienDroid.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
