/*
 * Checks CookieUtils against the platform cookie store, along with its string helpers for cookie
 * headers.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import app.core.UserPrefs;

import java.util.Arrays;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {
    private final CookieUtils cookies = CookieUtils.INSTANCE;

    @Test
    public void userCookiesAreMergedIntoTheCookieManager() {
        String url = "https://shop.example/wap/index.php";
        CookieUtils.cookieManager.removeAllCookies(null);
        UserPrefs.instance.setUserLoginId("L1");
        UserPrefs.instance.setUserId("U1");
        cookies.addUserCookies(url);
        assertEquals("user_login_id=L1; user_name=U1", cookies.getCookie(url));
        cookies.setCookieRaw(url, "a=1");
        // Setting user_name again with the value it already has adds no duplicate, and a value
        // containing '=' is kept whole.
        cookies.setCookies(url, Arrays.asList(new Pair<>("user_name", "U1"), new Pair<>("b", "x=y")));
        assertEquals("user_login_id=L1; user_name=U1; a=1; b=x=y", cookies.getCookie(url));
    }

    @Test
    public void filterAndLookupFollowTheirRules() {
        // An entry without '=' is dropped, a repeated name keeps its first value, and only the
        // first '=' splits name from value.
        assertEquals("a=1; c=x=y", cookies.filterCookies("a=1; b; a=2;  c=x=y"));
        assertEquals("", cookies.filterCookies(null));
        // 'a' must give its first value and 't' the whole x=y, while 'b' must not match inside
        // 'ab' and 'A' must not match 'a'.
        String[][] lookups = {{"a", "1"}, {"t", "x=y"}, {"b", null}, {"A", null}, {"c", null}};
        for (String[] l : lookups) {
            assertEquals(l[0], l[1], cookies.getCookieValue("ab=0; a=1; a=2; t=x=y;  c=3", l[0]));
        }
    }
}
