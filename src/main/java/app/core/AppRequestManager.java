/*
 * Supplies a Glide request manager that hands out AppRequestBuilder and stores default options as
 * AppRequestOptions. Both keep the app's typed builder and options in use for every request the
 * manager starts.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager{
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    // Wraps plain options so every request uses the app's options type.
    @Override
    public void setRequestOptions(RequestOptions options) {
        // A plain RequestOptions is copied into a new AppRequestOptions through apply. An
        // AppRequestOptions instance is stored unchanged.
        super.setRequestOptions(!(options instanceof AppRequestOptions) ? (new AppRequestOptions()).apply(options) : options);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> clazz) {
        return new AppRequestBuilder<ResourceType>(glide, this, clazz, context);
    }

    /**
     * The cast holds because the base asBitmap builds its builder through as(), which is
     * overridden above to create AppRequestBuilder.
     */
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

}
