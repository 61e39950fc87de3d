// Stand-in for the JPush SDK's CustomMessage: keeps only the field the app reads.
package cn.jpush.android.api;

/**
 * Only message is kept; the SDK's other fields are absent.
 */
public class CustomMessage {
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "'}";
    }
}
