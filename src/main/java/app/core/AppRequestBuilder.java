package app.core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import p2.h_2;

import x1.f_2;

import z1.j_2;

/**
 * Overrides only narrow return types so chains stay typed as AppRequestBuilder. Each cast holds
 * because super returns the receiver or a copy, never another class.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>{

    /**
     * resourceClass is the type the request finally delivers, for example Bitmap for asBitmap.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> resourceClass, Context context){
        super(glide, requestManager, resourceClass, context);
    }
    @Override
    public AppRequestBuilder<TranscodeType> S(boolean isEnabled) {
        return (AppRequestBuilder<TranscodeType>) super.S(isEnabled);
    }

    @Override
    public AppRequestBuilder<TranscodeType> T(h_2<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.T(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(p2.a_2<?> requestOptions){
        return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone(){
        // A clone keeps the runtime class, so this cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> d(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.d(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(j_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.e(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(h_2<TranscodeType> builder) {
        return (AppRequestBuilder<TranscodeType>) super.f0(builder);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * With a String argument, Java picks the superclass load(String) overload here, not
     * load(Object) overridden above.
     */
    public AppRequestBuilder<TranscodeType> loadString(String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> H() {
        return (AppRequestBuilder<TranscodeType>) super.H();
    }

    @Override
    public AppRequestBuilder<TranscodeType> I(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.I(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> J(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.J(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> M(f_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.M(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> N(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.N(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> O(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.O(skipMemoryCache);
    }

}
