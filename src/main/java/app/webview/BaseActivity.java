package app.webview;

import h.b_2;

public class BaseActivity extends b_2 {
    public final h5.f_2 simpleName = h5.g_2.a(
        () -> BaseActivity.this.getClass().getSimpleName()
    );
    
    public BaseActivity() {
        
    }
    
    /**
     * The name comes from the runtime class, so subclasses report their own name.
     */
    public String getSimpleName() {
        return (String) simpleName.getValue();
    }
}
