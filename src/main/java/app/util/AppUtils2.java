/*
 * Static helpers for app-level Android actions: copying text to the clipboard through the
 * application instance, opening http(s) links and sharing plain text through intents, and clearing
 * WebView data-directory lock files. clearWebViewLocks builds candidate lock paths for the current
 * process and passes the first existing one to removeStaleLock. removeStaleLock in turn calls
 * createFile to recreate a lock file it deleted. None of the methods returns a status, and
 * failures in the file work are printed and swallowed.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welravan.app.member.R;
import com.welravan.member.app.Ding1DingApp;

import app.common.ToastKt;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

/**
 * App级别的工具类，非业务关联
 */

public class AppUtils2 {

    public static void copyToClipboard(String paste) {
        if (!TextUtils.isEmpty(paste)) {
            // Uses the application instance rather than a caller context, so the copy is skipped
            // silently while Ding1DingApp.instance is still null.
            Application app = Ding1DingApp.instance;
            if (app != null) {
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

                // The text doubles as the clip label, so the clipboard entry's description is the
                // copied text itself.
                ClipData clip = ClipData.newPlainText(paste, paste);
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    public static void openUrl(Context context, String url) {
        // Only strings starting with "http" are opened, which admits both http and https; anything
        // else, including null or empty, is ignored with no feedback.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    public static void createFile(File file, boolean isForce) {

        try {
            // isForce gates creation, so a false value makes the call a no-op; removeStaleLock
            // passes the result of delete() here, so a file is recreated only after it was
            // actually removed.
            if (isForce && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void shareText(Context context, String authorName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.action_share));
        intent.putExtra(Intent.EXTRA_TEXT, authorName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
    }

    /**
     * Null or empty text shows nothing; other text goes to ToastKt.showToast.
     */
    public static void copyTextSafe(String searchedStr) {
        if (!TextUtils.isEmpty(searchedStr)) {
            ToastKt.showToast(searchedStr);
        }
    }

    /**
     * 清理可能由异常终止导致的 WebView 目录锁文件。
     * 某些错误（如多进程访问、强制退出）会导致锁文件残留，引发崩溃。
     */
    public static void clearWebViewLocks(Context context) {
        // Returns early below API 28, the level that WebView.setDataDirectorySuffix, called below,
        // needs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        try {
            // 用于存放所有需要检查的锁文件路径
            Set<String> lockFilePaths = new HashSet<>();

            // 获取应用私有目录路径
            String dataDirPath = context.getDataDir().getAbsolutePath();
            // Process name of the current pid; comparing it with the package name tells the main
            // process from the others.
            String processName = AppUtils.INSTANCE.readProcessName(android.os.Process.myPid());

            // 检查判断是否主进程（以主进程为默认数据目录）
            if (TextUtils.equals(context.getPackageName(), processName)) {
                // 主进程默认目录下可能存在 webview 和 hws_webview
                lockFilePaths.add(dataDirPath + "/app_webview/webview_data.lock");

                String suffix1 = "_" + processName;
                // 主进程如果通过 setDataDirectorySuffix 设置过 suffix，则目录可能带后缀
                lockFilePaths.add(dataDirPath + "/app_webview" + suffix1 + "/webview_data.lock");

                if (WebViewUtils.isHwWebViewEnabled()) {
                    // Huawei WebView 相关目录的锁
                    lockFilePaths.add(dataDirPath + "/app_hws_webview/webview_data.lock");

                    String suffix3 = "_" + processName;
                    lockFilePaths.add(dataDirPath + "/app_hws_webview" + suffix3 + "/webview_data.lock");
                }
            } else {
                // 非主进程，需要获取当前进程名作为 suffix
                String safeProcessName = TextUtils.isEmpty(processName) ? context.getPackageName() : processName;

                // 设置 WebView 数据目录 suffix（只能调用一次）
                WebView.setDataDirectorySuffix(safeProcessName);

                // Example: a process named "p:remote" gives the candidate
                // "<dataDir>/app_webview_p:remote/webview_data.lock".
                String suffix2 = "_" + safeProcessName;

                // 普通 WebView 数据目录路径
                lockFilePaths.add(dataDirPath + "/app_webview" + suffix2 + "/webview_data.lock");

                // HW WebView 支持时额外添加
                if (WebViewUtils.isHwWebViewEnabled()) {
                    String suffix4 = "_" + safeProcessName;
                    lockFilePaths.add(dataDirPath + "/app_hws_webview" + suffix4 + "/webview_data.lock");
                }
            }

            // 找到第一个存在的锁文件并处理
            for (String lockFilePath : lockFilePaths) {
                File lockFile = new File(lockFilePath);

                // 文件存在才处理
                if (lockFile.exists()) {
                    // HashSet iteration does not follow insertion order, so which existing lock is
                    // handled first is not fixed; the break means at most one lock file is treated
                    // per call.
                    removeStaleLock(lockFile);
                    break;
                }
            }

        } catch (Exception e) {
            // Any failure, including setDataDirectorySuffix rejecting a second call or a call made
            // after a WebView was created, is printed and the caller continues.
            e.printStackTrace(); // 记录异常，防止崩溃
        }
    }

    /**
     * 移除可能因异常退出残留的锁文件（API 28+）
     *
     * @param lockFile 锁文件对象
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void removeStaleLock(File lockFile) {
        // Mode "rw" creates the file if it is missing and gives the writable channel that an
        // exclusive tryLock needs.
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw")) {
            // 尝试获取锁，判断是否被占用
            FileChannel channel = raf.getChannel();
            // tryLock returns null without blocking when another process holds the lock; a lock
            // already held inside this JVM throws OverlappingFileLockException instead, which
            // lands in the catch.
            FileLock lock = channel.tryLock();

            if (lock != null) {
                // 拿到锁说明锁文件未被占用，关闭锁
                lock.close();
            } else {
                // 锁被占用，删除后重新创建空的锁文件
                createFile(lockFile, lockFile.delete());
            }
        } catch (Exception e) {
            // On any failure the file is deleted if present and recreated only when that deletion
            // succeeded; a missing file stays missing.
            e.printStackTrace();
            // 异常情况，删除后重新创建空的锁文件
            createFile(lockFile, lockFile.exists() ? lockFile.delete() : false);
        }
    }
}
