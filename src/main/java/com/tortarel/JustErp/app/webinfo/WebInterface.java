/*
 * Exposes Java methods to page JavaScript and turns each call into a Handler message, a change to
 * the shared AppConfig map, or a direct action. _do is the main dispatcher: it turns the callback
 * name into a javascript:app.callback template with one %s slot, then routes by command name,
 * mostly through SendMsg with a numeric what code and Bundle keys content, content2 and content3.
 * The open and set commands send back JavaScript that calls openDataGet or mapAdd on the object
 * the page reaches as android, so those requests finish in a second round trip. The Handler's
 * owner acts on the codes; unrecognised commands do nothing.
 */
package com.tortarel.JustErp.app.webinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.small.RouterUtil;

@Deprecated
public class WebInterface {
    private WebView webview;
    private Handler handler;
    private BaseActivity mContext;

    public WebInterface(BaseActivity _context, WebView _webview, Handler _handler) {
        mContext = _context;
        this.webview = _webview;
        this.handler = _handler;
    }

    @android.webkit.JavascriptInterface
    public void _do(String cmd, String callback, String val0, String val1, String val2) {
        DebugLog.e(String.format("\ncommand:%s\ncallback:%s\nargs0:%s\nargs1:%s\nargs2:%s", cmd, callback, val0, val1, val2));

        boolean cb = false;
        // A trailing '?' sets cb, which only the back command reads; replace strips every '?', so
        // 'onBack?' becomes 'onBack'.
        if (callback.endsWith("?")) {
            cb = true;
            callback = callback.replace("?", "");
            DebugLog.e(callback);
        }

        // From here callback is a format template, e.g. 'done' becomes
        // javascript:app.callback('done', %s); and results are later filled in with String.format.
        callback = "javascript:app.callback('" + escapeJs(callback) + "', %s);";

        if ("scan".equals(cmd)) {
            String jsFun = "?jsFun=" + callback;
            RouterUtil.gotoZxing(mContext, jsFun, 0);
        } else if ("location".equals(cmd)) {
            DebugLog.e("location");
            SendMsg(88812, callback);
        } else if ("title".equals(cmd)) {
            //val0 = title
            SendMsg(88801, val0);
        } else if ("print".equals(cmd)) { //打印
            //val0 = host:port
            //val1 = printCode
            //callback jsfun
            String ip = "";
            String port = "";

            // val0 must split into exactly two parts on ':'; e.g. 'printer:9100' gives ip
            // 'printer' and port '9100', while a value with no colon or several colons leaves both
            // empty and fails the check below.
            String[] ipPort = val0.split(":");
            if (ipPort.length == 2) {
                ip = ipPort[0];
                port = ipPort[1];
            }

            if (StringUtil.isEmpty(ip) || StringUtil.isEmpty(port) || StringUtil.isEmpty(val1) || StringUtil.isEmpty(callback)) {
                mContext.showToast("调用'print'失败：无效的参数！");
                return;
            }

            TaskPrint taskPrint = new TaskPrint();
            taskPrint.ip = ip;
            taskPrint.printCode = val1;
            taskPrint.port = StringUtil.toInt(port);

            //启动打印服务
            ServicesPrint.startPrint(mContext, taskPrint);

            //回调：
            String msg = "{err_code:0,err_message:\"发送成功！\"}";
            // The success JSON fills the template's slot, giving javascript:app.callback('name',
            // {err_code:0,...}); it is sent right after the print service is started.
            CallBack(callback, msg);

        } else if ("menu".equals(cmd)) {
            SendMsg(88814, val0);
        } else if ("open".equals(cmd)) {
            int handler_set = 88823;
            // The generated script reads app.data['open'][3] on the page and passes it to
            // openDataGet, since that value exists only on the page side.
            String jsFun = "javascript:android.openDataGet(\"%s\",\"%s\",JSON.stringify(app.data['open'][3]),\"%s\");";
            jsFun = String.format(jsFun, escapeJs(val0), escapeJs(callback), escapeJs(val2));
            SendMsg(handler_set, jsFun);
        } else if ("back".equals(cmd)) {
            // cb, set by a trailing '?' on the callback, chooses a bare message over one carrying
            // val0 and val1.
            if (cb) {
                SendMsg(88809);
            } else {
                SendMsg(88810, val0, val1);
            }
        } else if ("msg".equals(cmd)) {
            SendMsg(88820, val0);
        } else if ("cfm".equals(cmd)) {
            SendMsg(88821, val0);
        } else if ("opt".equals(cmd)) {
            SendMsg(88822, val0);
        } else if ("set".equals(cmd)) {
            int handler_set = 88823;
            // The page-side script stringifies objects, passes other values unchanged to mapAdd,
            // and uses val2 as the persist flag.
            String jsFun = "javascript:var v=  typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3];android.mapAdd('" + escapeJs(val0) + "',v,'" + escapeJs(val2) + "')";
            SendMsg(handler_set, jsFun);
        } else if ("get".equals(cmd)) {
            int handler_set = 88823;
            String str1 = AppConfig.getMapVal(val0);
            // Missing or empty values become the literal text null, which JSON.parse turns into a
            // JavaScript null.
            if (StringUtil.isEmpty(str1)) {
                str1 = "null";
            }
            // The value is escaped into a single-quoted JS string, and the wrapper returns parsed
            // JSON when it can and the raw string otherwise; e.g. stored 1 yields the number 1 and
            // stored abc the string 'abc'.
            String jsFun = String.format(callback, "(function(s){try{return JSON.parse(s);}catch(e){return s;}})('" + escapeJs(str1) + "')");
            SendMsg(handler_set, jsFun);
        } else if ("remove".equals(cmd)) {
            // Clears both the in-memory map and the persisted copy; no message or callback is
            // sent.
            AppConfig.map.remove(val0);

            HashHelp sh = new HashHelp(mContext);
            sh.remove(val0);
        } else if ("close".equals(cmd)) {
            AppConfig.FINISH_OPEN_URL = "";
            // Empty or 'false' gives 89102, 'true' gives 89103, and a value starting with http in
            // any case gives 89104 plus the URL; any other value leaves FINISH_NOW unchanged, but
            // 88824 is still sent.
            if (StringUtil.isEmpty(val0) || val0.equals("false")) {
                AppConfig.FINISH_NOW = 89102;
            } else if (val0.equals("true")) {
                AppConfig.FINISH_NOW = 89103;
            } else if (val0.toUpperCase().startsWith("HTTP")) {
                AppConfig.FINISH_NOW = 89104;
                AppConfig.FINISH_OPEN_URL = val0;
            }
            SendMsg(88824);
        } else if ("goto".equals(cmd)) {
            SendMsg(88808, val0, "", "false");
        } else if ("landscape".equals(cmd)) {// 横屏
            SendMsg(88829, val0);
        } else if ("finish".equals(cmd)) {
            mContext.finish();
        }
    }

    public void showSource(String html) {
        DebugLog.i("html=" + html);
    }

    private static String escapeJs(String value) {
        // String.valueOf turns null into the text 'null' instead of throwing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Escaping quotes, backslash, control characters and U+2028/2029 keeps the value
            // inside its JS string literal, and '%' is escaped so it cannot act as a format
            // specifier in String.format; each such character becomes a backslash-u escape with
            // four hex digits, e.g. an apostrophe becomes backslash u0027.
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    protected void CallBack(String jsFun, String msg) {
        int handler_set = 88823;
        String params = msg;
        // msg fills the template's single %s unescaped, so it must already be valid JavaScript
        // source.
        SendMsg(handler_set, String.format(jsFun, params));
    }

    protected void SendMsg(int id) {
        // obtainMessage takes a pooled Message already targeted at this handler; sending it moves
        // the work from the WebView's JavaScript bridge thread to the handler's thread.
        Message message = handler.obtainMessage();
        message.what = id;
        handler.sendMessage(message);
    }

    protected void SendMsg(int id, String content) {
        Message message = handler.obtainMessage();
        message.what = id;
        Bundle data = new Bundle();
        // Receivers read the payload under the key content; the longer overloads add content2 and
        // content3.
        data.putString("content", content);
        message.setData(data);
        handler.sendMessage(message);
    }

    protected void SendMsg(int id, String content, String content2) {
        Message message = handler.obtainMessage();
        message.what = id;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        message.setData(data);
        handler.sendMessage(message);
    }

    protected void SendMsg(int id, String content, String content2, String content3) {
        Message message = handler.obtainMessage();
        message.what = id;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        data.putString("content3", content3);
        message.setData(data);
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void reLoadHome() {
        Message msg = new Message();
        msg.what = 88802;
        handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void unLoadClear(String cb) {
        DebugLog.i("unLoadClear=" + cb);
        SendMsg(88806, cb);
    }

    @android.webkit.JavascriptInterface
    public void openDataGet(String href, String url, String val, String style) {
        String data = StringUtil.jsonClear(val);
        DebugLog.i("openDataGet:" + data);
        SendMsg(88808, href, data, style);
    }

    @android.webkit.JavascriptInterface
    public void webReturnVal(String val) {
        // The literal 'undefined' from the page is treated as an empty result.
        if (val.equals("undefined")) {
            val = "";
        }
        val = StringUtil.jsonClear(val);
        DebugLog.i("webReturnVal:" + val);
        SendMsg(88818, val);
    }

    @android.webkit.JavascriptInterface
    public void doBackFinish() {
        DebugLog.i("JavascriptInterface");
        SendMsg(88811);
    }

    @android.webkit.JavascriptInterface
    public void mapAdd(String key, String val, String flag) {
        DebugLog.i("mapAdd");
        val = StringUtil.jsonClear(val);
        HashHelp sh = new HashHelp(mContext);
        AppConfig.map.put(key, val);
        // Only the flag 'true' persists the value through HashHelp; any other flag deletes a
        // persisted copy, while the in-memory map keeps the value either way.
        if (flag.equals("true")) {
            sh.set(key, val);
        } else {
            sh.remove(key);
        }
    }

    @android.webkit.JavascriptInterface
    public void mapSet(String key, String val) {
        DebugLog.i("mapAdd");
        val = StringUtil.jsonClear(val);
        // Unlike mapAdd, it changes only the in-memory map and leaves persisted storage alone.
        AppConfig.map.put(key, val);
    }

    @android.webkit.JavascriptInterface
    public String mapGet(String key) {
        String val = AppConfig.getMapVal(key);
        // Uses the same empty-to-'null' rule as the get command, so the page can parse the result
        // as JSON.
        if (StringUtil.isEmpty(val)) {
            val = "null";
        }
        return val;
    }

    @android.webkit.JavascriptInterface
    public void unSerialFinsh() {
        // Sets the finish code without sending any message.
        AppConfig.FINISH_NOW = 89101;
        AppConfig.FINISH_OPEN_URL = "";
    }

    @android.webkit.JavascriptInterface
    public void keybHide() {
        SendMsg(88826);
    }

    @android.webkit.JavascriptInterface
    public void keybShow() {
        SendMsg(88825);
    }

    @android.webkit.JavascriptInterface
    public void keypHide() {
        SendMsg(88827);
    }

    @android.webkit.JavascriptInterface
    public void keypShow() {
        SendMsg(88828);
    }

    @android.webkit.JavascriptInterface
    public void keypSysShow() {
        SendMsg(88832);
    }

    @android.webkit.JavascriptInterface
    public void webLog(String msg) {
        DebugLog.e(msg);
    }

}
