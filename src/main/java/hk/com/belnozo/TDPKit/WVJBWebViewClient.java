/*
 * The constructor turns on JavaScript and exposes JavascriptBridge under INTERFACE_NAME.
 * onPageFinished then injects the script, and the page posts JSON strings back through notice.
 * Each message is moved to the main thread and routed by onMessageFromJs. A responseId goes to a
 * waiting Java callback, and anything else goes to a named or default handler, whose answer
 * returns through dispatchMessage. Handlers, pending callbacks and the id counter are touched only
 * from main-thread code, provided callHandler is also called there, as evaluateJavascript
 * requires.
 */
package hk.com.belnozo.TDPKit;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A message bridge between a page's script and Java, over WebView's JavaScript interface.
 * Once a page has loaded, its script has window.WebViewJavascriptBridge with send(data,
 * callback), callHandler(name, data, callback) and registerHandler(name, handler). A message
 * without a handler name goes to the handler given to the constructor; an answer goes back to the
 * sender's callback. Java calls the page's handlers with callHandler.
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "TDPKit_WVJBWebViewClient";
    /**
     * The injected script calls INTERFACE_NAME.notice, so the script and addJavascriptInterface
     * must use this same name.
     */
    static final String INTERFACE_NAME = "WVJBInterface";

    /**
     * The early return makes re-injection harmless on a page that already has the bridge. Page
     * callbacks are stored under ids js_cb_0, js_cb_1, and so on, and Java echoes that id back as
     * responseId. The final event lets page code that loaded first start using the bridge.
     */
    private static final String BRIDGE_SCRIPT =
            "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var handlers = {}; var callbacks = {}; var uid = 0;"
            + "function post(message, callback) {"
            + "  if (callback) { var id = 'js_cb_' + (uid++); callbacks[id] = callback; message.callbackId = id; }"
            + "  " + INTERFACE_NAME + ".notice(JSON.stringify(message));"
            + "}"
            + "window.WebViewJavascriptBridge = {"
            + "  send: function(data, callback) { post({data: data}, callback); },"
            + "  callHandler: function(name, data, callback) { post({handlerName: name, data: data}, callback); },"
            + "  registerHandler: function(name, handler) { handlers[name] = handler; },"
            + "  _handleMessageFromJava: function(message) {"
            + "    if (message.responseId) {"
            + "      var cb = callbacks[message.responseId]; delete callbacks[message.responseId];"
            + "      if (cb) { cb(message.responseData); }"
            + "      return;"
            + "    }"
            + "    var respond = function(data) {"
            + "      if (message.callbackId) { post({responseId: message.callbackId, responseData: data}); }"
            + "    };"
            + "    var handler = handlers[message.handlerName];"
            + "    if (handler) { handler(message.data, respond); }"
            + "  }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    private final WebView mWebView;
    private final WVJBHandler mMessageHandler;
    private final Map<String, WVJBHandler> mMessageHandlers = new HashMap<String, WVJBHandler>();
    /**
     * Callbacks waiting for the page's answer, keyed by callbackId. An entry is removed when its
     * answer arrives and stays if the page never answers.
     */
    private final Map<String, WVJBResponseCallback> mResponseCallbacks = new HashMap<String, WVJBResponseCallback>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pre-incremented, so the first callback id is java_cb_1.
     */
    private long mUniqueId = 0;
    private boolean mLogging = false;
    private boolean mEnableJsBridge = true;

    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        mWebView = webView;
        mMessageHandler = messageHandler;
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before any page loads, because a page sees only interfaces added before it
        // loads.
        mWebView.addJavascriptInterface(new JavascriptBridge(), INTERFACE_NAME);
    }

    public void enableLogging() {
        mLogging = true;
    }

    /**
     * With the bridge off, pages get no bridge script and their messages are ignored.
     */
    public void setEnableJsBridge(boolean enable) {
        mEnableJsBridge = enable;
    }

    /**
     * A second registration under the same name replaces the first.
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        mMessageHandlers.put(handlerName, handler);
    }

    /**
     * Calls the handler the page registered under handlerName; responseCallback, when given, gets
     * the page's answer.
     */
    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                // Java ids start with java_cb_ and the page's with js_cb_, so the two sides'
                // callback ids are easy to tell apart.
                String callbackId = "java_cb_" + (++mUniqueId);
                mResponseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            AegisLog.e(TAG, "callHandler : " + e.getMessage());
            return;
        }
        // The page handles the message only once the bridge script has run there. Before that, the
        // call reaches no handler.
        dispatchMessage(message);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mEnableJsBridge) {
            // Injected after every finished page, so each newly loaded page gets its own bridge.
            view.evaluateJavascript(BRIDGE_SCRIPT, null);
        }
    }

    private void dispatchMessage(JSONObject message) {
        if (mLogging) {
            AegisLog.d(TAG, "send : " + message);
        }
        // The JSON text of the message is itself a valid JavaScript object literal, so it is
        // pasted in as the argument, for example {"handlerName":"x","data":1}.
        mWebView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + message + ");", null);
    }

    /** Handles one message from the page, on the main thread. */
    private void onMessageFromJs(String json) {
        if (mLogging) {
            AegisLog.d(TAG, "receive : " + json);
        }
        // The log above still records messages that arrive while the bridge is off.
        if (!mEnableJsBridge) {
            return;
        }
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            AegisLog.e(TAG, "bad message : " + json);
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            // remove consumes the callback, so a repeated answer with the same id finds nothing
            // and is dropped.
            WVJBResponseCallback callback = mResponseCallbacks.remove(responseId);
            if (callback != null) {
                callback.callback(message.opt("responseData"));
            }
            return;
        }
        WVJBHandler handler = mMessageHandler;
        String handlerName = message.optString("handlerName", null);
        // A message naming an unregistered handler is dropped, not given to the default handler.
        // For example, callHandler('login', ...) with no 'login' registered is logged and ignored.
        if (handlerName != null) {
            handler = mMessageHandlers.get(handlerName);
        }
        if (handler == null) {
            AegisLog.d(TAG, "no handler for " + handlerName);
            return;
        }
        // Captured so the handler's answer can be tagged as a response. When the sender passed no
        // callback, the answer is discarded.
        final String callbackId = message.optString("callbackId", null);
        handler.request(message.opt("data"), new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    AegisLog.e(TAG, "response : " + e.getMessage());
                    return;
                }
                // The page's script sees responseId and hands responseData to the callback it
                // stored under that id.
                dispatchMessage(response);
            }
        });
    }

    /** The object a page reaches as window.WVJBInterface. */
    class JavascriptBridge {
        @JavascriptInterface
        public void notice(final String json) {
            // JavascriptInterface methods run on a WebView background thread. Posting to the main
            // looper keeps every access to the maps, and every evaluateJavascript call, on the
            // main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessageFromJs(json);
                }
            });
        }
    }
}
