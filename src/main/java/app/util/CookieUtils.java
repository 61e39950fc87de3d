/*
 * Reads, merges, filters and writes WebView cookies through the process-wide CookieManager
 * obtained at class load. setCookies reads the current cookie string for a URL, appends name=value
 * pairs and writes each item back through setCookieRaw, which serialises writes on the manager and
 * flushes them. filterCookies and getCookieValue work only on strings passed in and never touch
 * the manager. The four private Lambda classes are the split, filter, key and format steps of
 * filterCookies.
 */
package app.util;

import android.webkit.CookieManager;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import app.core.UserPrefs;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WebView Cookie 管理工具类
 *
 * 该类用于：
 * - 获取 WebView 中的 Cookie
 * - 添加用户 Cookie（自定义）
 * - 过滤、查询 Cookie
 */
public final class CookieUtils {

    public static final CookieUtils INSTANCE = new CookieUtils();

    public static final CookieManager cookieManager;

    static {
        // 初始化 CookieManager 并允许接收 Cookie
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    public void setCookies(String url, List<Pair<String, String>> customCookies) {
        // 获取现有 Cookie
        String existingCookie = getCookie(url);
        // getCookie returns null when the URL has no cookies; that is mapped to "", so the split
        // yields one empty item, which is skipped when writing.
        List<String> cookieHeaderList = StringsKt.split(existingCookie == null ? "" : existingCookie, new String[]{"; "}, false, 0);
        List<String> collection = new ArrayList<>(
            CollectionsKt.collectionSizeOrDefault(customCookies, 10)
        );

        for (Pair<String, String> cookie : customCookies) {
            collection.add(cookie.getFirst() + "=" + cookie.getSecond());
        }
        // Existing cookies come first, then the custom ones. distinct drops only exact duplicate
        // strings, so existing "a=1; b=2" plus (a, 3) keeps a=1, b=2 and a=3, and a=3 is written
        // after a=1.
        cookieHeaderList = CollectionsKt.plus(cookieHeaderList, collection);

        // 去重
        List<String> finalCookie = CollectionsKt.distinct(cookieHeaderList);

        // 写入 WebView
        // CookieManager takes one cookie a call, so each is written on its own; the empty item that
        // an empty cookie string splits into is skipped.
        for (String cookie : finalCookie) {
            if (!cookie.isEmpty()) {
                setCookieRaw(url, cookie);
            }
        }
    }

    /**
     * 添加用户专属 Cookie（根据项目自定义）
     */
    public void addUserCookies(String url) {
        // Both pairs go through setCookies, so they are merged with whatever cookies the URL
        // already has; the values are read from UserPrefs at call time.
        setCookies(url, Arrays.asList(
                new Pair<>("user_login_id", UserPrefs.instance.getUserLoginId()),
                new Pair<>("user_name", UserPrefs.instance.getUserId())
        ));
    }

    /**
     * 过滤 Cookie：只保留 name=value 格式的项，并按 name 去重
     */
    public String filterCookies(String originalCookie) {
        if(originalCookie != null) {
            // Splits on "; ", trims each item and splits it at its first "=", keeps two-part
            // items, keeps the first item per name, then joins with "; ". Example: "a=1; b; a=2;
            // c=x=y" gives "a=1; c=x=y".
            Sequence<List<String>> sequence = SequencesKt.distinctBy(
                    SequencesKt.filter(
                            SequencesKt.map(
                                    CollectionsKt.asSequence(
                                            StringsKt.split(originalCookie, new String[]{"; "}, false, 0)
                                    ),
                                    CookieSplitter.INSTANCE
                            ),
                            CookiePairFilter.INSTANCE
                    ),
                    CookieNameSelector.INSTANCE
            );
            if (sequence != null) {
                return SequencesKt.joinToString(
                        sequence,
                        "; ",
                        "", "", -1, "",
                        CookiePairFormatter.INSTANCE
                );
            }
        }
        // Null input yields an empty string rather than null.
        return "";
    }

    /**
     * 根据 key 获取 Cookie 值，找不到时返回 null
     */
    public String getCookieValue(String cookies, String key) {
        for (String item : StringsKt.split(cookies, new String[]{"; "}, false, 0)) {
            // The match needs the key followed by "=", so key "a" does not match "ab=2". The value
            // is everything after the first "=", and the first matching item wins.
            if (StringsKt.startsWith(item, key + "=", false)) {
                return StringsKt.substringAfter(item, "=", item);
            }
        }
        return null;
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    private static final class CookieSplitter extends Lambda<List<String>> implements Function1<String, List<String>> {

        public static final CookieSplitter INSTANCE = new CookieSplitter();

        private CookieSplitter() {
            // The argument 1 is the lambda's arity, matching its single parameter; the other three
            // classes pass it for the same reason.
            super(1);
        }

        @Override
        public final List<String> invoke(String it) {
            CharSequence trimmed = StringsKt.trim(String.valueOf(it));
            String[] delimiters = { "=" };
            // Limit 2 splits only at the first "=", so values that contain "=" stay whole.
            return StringsKt.split(trimmed, delimiters, false, 2);
        }
    }

    private static final class CookiePairFilter extends Lambda<Boolean> implements Function1<List<String>, Boolean> {

        public static final CookiePairFilter INSTANCE = new CookiePairFilter();

        private CookiePairFilter() {
            super(1);
        }

        @Override
        public final Boolean invoke(List <String>it) {
            // Items without "=" split into a single part and are dropped here.
            return it.size() == 2;
        }
    }

    private static final class CookieNameSelector extends Lambda<String> implements Function1<List<String>, String> {

        public static final CookieNameSelector INSTANCE = new CookieNameSelector();

        private CookieNameSelector() {
            super(1);
        }

        @Override
        public final String invoke(List <String>it) {
            return it.get(0);
        }
    }

    private static final class CookiePairFormatter extends Lambda<CharSequence> implements Function1<List<String>, CharSequence> {

        public static final CookiePairFormatter INSTANCE = new CookiePairFormatter();

        private CookiePairFormatter() {
            super(1);
        }

        @Override
        public final CharSequence invoke(List <String>it) {
            String name = it.get(0);
            String value = it.get(1);
            return name + '=' + value;
        }
    }

    /**
     * 手动设置 Cookie 到 CookieManager
     */
    public void setCookieRaw(String url, String cookies) {
        // Writes are serialised on the shared manager, and flush pushes each cookie to persistent
        // storage before the lock is released.
        synchronized (cookieManager) {
            cookieManager.setCookie(url, cookies);
            cookieManager.flush();
        }
    }
}
