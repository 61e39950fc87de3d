/*
 * Drives WebViewActivity through its toolbar, page title, page load and back handling. It runs
 * twice: once leaving by the toolbar's up arrow, once by a second back key.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welravan.app.member.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void pageScreenTitleUpArrowLoadAndBack() {
        for (boolean viaUp : new boolean[] {true, false}) {
            WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            Toolbar toolbar = a.getToolbar();
            assertSame(a.findViewById(R.id.toolbar), toolbar);
            a.setPageTitle("T");
            assertEquals("T", toolbar.getTitle().toString());
            assertNotEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            a.loadUrl("https://shop.example/wap/page");
            ShadowWebView sw = shadowOf(a.webView);
            assertEquals("https://shop.example/wap/page", sw.getLastLoadedUrl());
            // Two history entries let the first back press call goBack once instead of leaving.
            sw.pushEntryToHistory("https://shop.example/wap/a");
            sw.pushEntryToHistory("https://shop.example/wap/b");
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, sw.getGoBackInvocations());
            assertFalse(a.isFinishing());
            if (viaUp) {
                // The up arrow is found as the toolbar's ImageButton child and clicked.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof ImageButton) child.performClick();
                }
            } else {
                assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            }
            // With history used up, both ways out finish the activity without another goBack.
            assertEquals(1, sw.getGoBackInvocations());
            assertTrue(a.isFinishing());
        }
    }
}
