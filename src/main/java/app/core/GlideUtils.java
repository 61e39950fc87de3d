/*
 * Static shortcuts to the Glide singleton and to the request manager for a context, cast to
 * AppRequestManager.
 */
package app.core;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideUtils{

    public static Glide with(Context context){
        return Glide.get(context);
    }

    public static AppRequestManager getRequestManager(Context context){
        return (AppRequestManager) Glide.with(context);
    }

}
