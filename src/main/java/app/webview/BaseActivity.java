/*
 * Activity base class that caches the runtime class's simple name, computed once on the first
 * getSimpleName call.
 */
package app.webview;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private final kotlin.Lazy<String> simpleName = kotlin.LazyKt.lazy(
        () -> BaseActivity.this.getClass().getSimpleName()
    );
    
    public BaseActivity() {
        
    }
    
    public String getSimpleName() {
        return simpleName.getValue();
    }
}
