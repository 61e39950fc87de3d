// Stand-in for the JPush SDK's CmdMessage: the app only passes it through callbacks,
// so an empty class is enough.
package cn.jpush.android.api;

/**
 * Holds no fields, unlike the SDK's class.
 */
public class CmdMessage {
    public CmdMessage() {
    }
}
