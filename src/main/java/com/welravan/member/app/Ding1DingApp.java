/*
 * Process-wide Android Application. On creation it sets up logging, MMKV storage with a
 * SharedPreferences migration, shared utilities, a process lifecycle observer and the dependency
 * component. It then starts crash reporting and push only when the privacy prompt is not pending.
 * It also passes system memory callbacks on to Glide's memory cache and calls MMKV.onExit on
 * termination.
 */
package com.welravan.member.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MmkvInitializer;
import app.util.PrivacyPrefs;

import app.log.Logger;

import app.core.ExecutorLifecycleObserver;
import app.core.GlideUtils;

import printer.ConsoleLogPrinter;

import app.di.AppComponent;

/**
 * Application
 */
public final class Ding1DingApp extends Application {
    /**
     * Assigned in onCreate, so it stays null until the framework has created the Application.
     */
    @SuppressLint("StaticFieldLeak")
    public static Ding1DingApp instance;

    /**
     * Crash reporting is initialised before JPush, and onCreate skips both while the privacy
     * prompt is pending.
     */
    public final void initPush() {
        initCrashReport();
        JPushInterface.init(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs on the raw base context, before onCreate and before any other setup in this class.
        AppUtils2.clearWebViewLocks(base);
    }

    public final void initCrashReport() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = AppUtils.INSTANCE.readProcessName(
                android.os.Process.myPid()
        );
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash uploads are enabled only when the process name equals the package name, or when
        // the name could not be read (null).
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setDeviceID(AppUtils.INSTANCE.getUniqueId());
        // 设置应用渠道
        strategy.setAppChannel(AppUtils.INSTANCE.getChannel(context));
        CrashReport.initCrashReport(
                context, "YOUR_BUGLY_APP_ID", false, strategy
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Ding1DingApp.instance = this;
        Logger.printer.setPrinter(new ConsoleLogPrinter());
        MmkvInitializer.INSTANCE.initialize(this);
        // Migration runs only after MMKV has been initialised on the line above.
        MmkvInitializer.migrateSharedPreferencesDefault(MmkvInitializer.INSTANCE, this, null, null, false, 14, null);
        app.common.AppUtils.init(this);
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(new ExecutorLifecycleObserver());
        // init component
        AppComponent.Companion.getInstance().init(this);
        // While the privacy prompt still needs to be shown, JPush data collection is switched off,
        // and neither crash reporting nor push is initialised in this call.
        if (PrivacyPrefs.isShowPrivacy()) {
            JCollectionAuth.setAuth(this, false);
        } else {
            initPush();
        }
        Logger.printer.info("application started");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory, Glide's whole in-memory cache is dropped.
        GlideUtils.with(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_UI_HIDDEN, clearMemory() runs in addition to trimMemory(level). Every other
        // level gets only trimMemory(level).
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            GlideUtils.with(this).clearMemory();
        }
        GlideUtils.with(this).trimMemory(level);
    }

    @Override
    public void onTerminate() {
        Logger.printer.info("application terminated");
        MMKV.onExit();
        super.onTerminate();
    }

}
