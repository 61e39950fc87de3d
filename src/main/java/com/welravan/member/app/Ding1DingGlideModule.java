/*
 * Glide module that routes GlideUrl loads through an OkHttp client built from the app's shared
 * client. Its TLS socket factory is replaced with one backed by the platform's default X509 trust
 * manager. Manifest module scanning is turned off and applyOptions changes nothing, so
 * registerComponents is the only customisation.
 */
package com.welravan.member.app;

import android.content.Context;

import api.request.SharedHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

public final class Ding1DingGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide does not look up modules declared in the manifest.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide,
                                   Registry registry) {
        // newBuilder starts from the shared client, so its other settings carry over and only the
        // TLS setup is replaced.
        OkHttpClient.Builder builder = SharedHttpClient.getClient().newBuilder();
        // createTrustManager runs twice here, once inside createSslSocketFactory and once for this
        // argument, and each run reads the same default trust store.
        builder.sslSocketFactory(createSslSocketFactory(), createTrustManager());
        // replace removes Glide's existing GlideUrl-to-InputStream loaders and installs this one,
        // so network URL loads go through the built client.
        registry.replace(
                GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build())
        );
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    public final SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext instance = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is presented; SecureRandom supplies the
            // randomness for the handshake.
            instance.init(null, new X509TrustManager[]{createTrustManager()}, new SecureRandom());
            return instance.getSocketFactory();
        } catch (Exception e) {
            // Any failure to build the context is rethrown unchecked, which makes
            // registerComponents fail.
            throw new RuntimeException(e);
        }
    }

    // Platform default trust manager, so server certificates are validated.
    public final X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificate authorities.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is returned, and trust managers of other kinds are
            // skipped.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("No X509TrustManager available");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

}
