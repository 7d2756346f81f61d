package io.fenvovan.n.espanhol.audiobook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;

/**
 * Plays the web layer: posts a message to the bridge's androidBridge interface as the screens do,
 * and waits for the reply that the bridge evaluates in the WebView.
 */
public final class WebLayer {
    private static final String REPLY = "window.Capacitor.fromNative(";

    private final WebView webView;

    private int ultimoCallbackId = 0;

    public WebLayer(BridgeActivity activity) {
        this.webView = activity.getBridge().getWebView();
    }

    /** Returns the reply's payload, or null when none came within two seconds. */
    public JSONObject call(String pluginId, String methodName, String options) throws Exception {
        String callbackId = String.valueOf(++ultimoCallbackId);
        JSONObject message = new JSONObject()
                .put("type", "message")
                .put("callbackId", callbackId)
                .put("pluginId", pluginId)
                .put("methodName", methodName)
                .put("options", new JSONObject(options));
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());

        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(REPLY)) {
                JSONObject reply = new JSONObject(js.substring(REPLY.length(), js.length() - 1));
                if (callbackId.equals(reply.getString("callbackId"))) {
                    return reply;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
