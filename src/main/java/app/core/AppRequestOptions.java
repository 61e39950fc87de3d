package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

import p2.i_2;

import x1.f_2;
import x1.l_2;

import z1.j_2;

/**
 * Each override narrows the return type so chained calls keep AppRequestOptions. Every cast relies
 * on super returning the receiver or a copy of it.
 */
public final class AppRequestOptions extends i_2{
    @Override
    public AppRequestOptions a(p2.a_2<?> options){
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        // A clone keeps the receiver's runtime class, so this cast holds.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions d(Class<?> resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public AppRequestOptions e(j_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public AppRequestOptions H() {
        return (AppRequestOptions) super.H();
    }

    @Override
    public AppRequestOptions I(int width, int height) {
        return (AppRequestOptions) super.I(width, height);
    }

    @Override
    public AppRequestOptions J(Priority priority) {
        return (AppRequestOptions) super.J(priority);
    }

    @Override
    public AppRequestOptions M(f_2 key) {
        return (AppRequestOptions) super.M(key);
    }

    @Override
    public AppRequestOptions N(float multiplier) {
        return (AppRequestOptions) super.N(multiplier);
    }

    @Override
    public AppRequestOptions O(boolean enabled) {
        return (AppRequestOptions) super.O(enabled);
    }

    @Override
    public AppRequestOptions Q(l_2<Bitmap> transformation) {
        return (AppRequestOptions)super.Q(transformation);
    }

    @Override
    public AppRequestOptions S(boolean enabled) {
        return (AppRequestOptions) super.S(enabled);
    }
}
