// Stand-in for the JPush SDK's JPushMessage: the app only passes it through callbacks,
// so an empty class is enough.
package cn.jpush.android.api;

/**
 * Holds no fields, unlike the SDK's class.
 */
public class JPushMessage {
    public JPushMessage() {
    }
}
