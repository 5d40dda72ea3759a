/*
 * Holds a static application-level Context, taking getApplicationContext from any non-Application
 * Context passed in.
 */
package com.selsarix.miitee.util.trace;

import android.app.Application;
import android.content.Context;

public class AppRuntime {

    private static Context mContext;

    public static void init(Context context){
        if (!(context instanceof Application)) {
            mContext = context.getApplicationContext();
        }else{
            mContext = context;
        }
    }
}
