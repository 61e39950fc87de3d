/*
 * Passes Glide's option, component and manifest-parsing hooks on to one Ding1DingGlideModule and
 * excludes no library modules. Glide calls applyOptions while building its singleton, calls
 * registerComponents once that singleton exists, and makes request managers through the factory
 * below.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.welravan.member.app.Ding1DingGlideModule;

import java.util.Collections;
import java.util.Set;

import app.core.AppRequestManager;

/**
 * The registration Glide's annotation processor would generate: Glide finds the app module only
 * through this class, and its factory makes every request manager an AppRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One module instance lives as long as this object, so every hook reaches the same module.
     */
    private final Ding1DingGlideModule appGlideModule = new Ding1DingGlideModule();

    /**
     * The Context parameter matches the constructor Glide looks up; nothing here needs it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // The module's answer decides whether Glide also scans the manifest for older-style
        // modules.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no library module is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                    @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
