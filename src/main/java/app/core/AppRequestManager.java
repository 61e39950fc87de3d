package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import m2.j_2;
import m2.p_2;

import p2.i_2;

/**
 * Builders from this manager are always AppRequestBuilder. GlideUtils.getRequestManager depends on
 * Glide creating this class.
 */
public class AppRequestManager extends RequestManager{
    public AppRequestManager(Glide glide, j_2 lifecycle, p_2 requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    // Wraps plain options so every request uses the app's options type.
    @Override
    public void t(i_2 options) {
        super.t(!(options instanceof AppRequestOptions) ? (new AppRequestOptions()).a(options) : options);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> clazz) {
        // Every builder comes from here, which is what lets the asBitmap cast below succeed.
        return new AppRequestBuilder<ResourceType>(glide, this, clazz, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // Holds because the superclass reaches its builder through the as method overridden above.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

}
