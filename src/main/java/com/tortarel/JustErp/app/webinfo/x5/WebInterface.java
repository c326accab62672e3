/*
 * Bridges page JavaScript to the native screen. The WebView exposes the @JavascriptInterface
 * methods, and most calls become an android.os.Message with an integer code and up to three Bundle
 * strings, posted to the handler the owning activity supplies. _do dispatches on its command name.
 * It returns results to the page as javascript:app.callback(...) URLs, which are themselves posted
 * under code 88823. Some commands round-trip: they post script that reads app.data and calls back
 * into openDataGet or mapAdd here. Key/value state is shared through the static AppConfig.map, the
 * HashHelp store and the AppConfig finish fields.
 */
package com.tortarel.JustErp.app.webinfo.x5;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tencent.smtt.sdk.WebView;

public class WebInterface {
    private BaseActivity mContext;
    private WebView webview;
    /**
     * Receives every message built here; the activity side decides what each code does.
     */
    private Handler handler;


    public WebInterface(BaseActivity c, WebView w, Handler handler) {
        mContext = c;
        webview = w;
        this.handler = handler;
    }

    /**
     * Command entry point for page script. An unknown command falls through with no effect and no
     * reply. Arguments a command does not use are ignored.
     */
    @JavascriptInterface
    public void _do(String command, String callback, String args0, String args1, String args2) {
        DebugLog.e("WebInterface_do", String.format("\ncommand:%s\ncallback:%s\nargs0:%s\nargs1:%s\nargs2:%s", command, callback, args0, args1, args2));

        // A trailing '?' on the callback name marks a 'back' call as one that should finish rather
        // than navigate. replace strips every '?', so 'goBack?' becomes 'goBack' with backFinish
        // true.
        boolean backFinish = false;
        if (callback.endsWith("?")) {
            callback = callback.replace("?", "");
            DebugLog.e(callback);
            backFinish = true;
        }

        // Template whose %s is later filled by String.format, e.g. callback 'onScan' gives
        // javascript:app.callback('onScan', %s); and a result {a:1} gives app.callback('onScan',
        // {a:1}). The name is escaped so quotes cannot close the string and a '%' cannot be read
        // as a format specifier.
        String jsCallBack = "javascript:app.callback('" + escapeJs(callback) + "', %s);";


        if ("scan".equals(command)) {
            // The scanner route receives the still-unfilled template together with from=js.
            String param = "?from=js&jsFun=" + jsCallBack;
            RouterUtil.gotoZxing(mContext, param, 0);
        } else if ("location".equals(command)) {
            DebugLog.e("location");
            this.SendMsg(88812, jsCallBack);
        } else if ("title".equals(command)) {
            this.SendMsg(88801, args0);
        } else if ("print".equals(command)) {
            //调用 native 的打印服务
            //args0: 打印机 ip:port
            //args1: 打印内容
            String sip = "", sport = "";
            // args0 must hold exactly one colon, e.g. 'printer:9100' gives ip 'printer' and port
            // '9100'. No colon, or 'a:b:c', leaves both empty and fails the check below.
            String[] tempdata = args0.split(":");
            if (tempdata.length == 2) {
                sip = tempdata[0];
                sport = tempdata[1];
            }
            if (StringUtil.isEmpty(sip) || StringUtil.isEmpty(sport) || StringUtil.isEmpty(args1) || StringUtil.isEmpty(jsCallBack)) {
                // Bad arguments end with a toast only; the page gets no callback.
                mContext.showToast("调用'print'失败：无效的参数！");
                return;
            }
            TaskPrint data = new TaskPrint();
            data.ip = sip;
            data.printCode = args1;
            data.port = StringUtil.toInt(sport);
            ServicesPrint.startPrint(mContext, data);
            // Reports success to the page once the task has been handed to ServicesPrint.
            this.CallBack(jsCallBack, "{err_code:0,err_message:\"发送成功！\"}");
        } else if ("menu".equals(command)) {
            this.SendMsg(88814, args0);
        } else if ("open".equals(command)) {
            // Emits script that makes the page call openDataGet on this object, with args0 as the
            // URL, app.data['open'] serialized as JSON, and args2 as goview. jsCallBack is escaped
            // a second time: its %s becomes \x25s inside the JS literal and reads as %s there
            // again.
            String js = "javascript:android.openDataGet(\"" + escapeJs(args0) + "\",\"" + escapeJs(jsCallBack) + "\",JSON.stringify(app.data['open']),\"" + escapeJs(args2) + "\");";
            this.SendMsg(88823, js);
        } else if ("back".equals(command)) {
            // Uses the '?' marker found above: a marked callback posts the finish code with no
            // data, otherwise args0 and args1 are passed on.
            if (backFinish) {
                this.SendMsg(88809);
            } else {
                this.SendMsg(88810, args0, args1);
            }
        } else if ("msg".equals(command)) {
            this.SendMsg(88820, args0);
        } else if ("cfm".equals(command)) {
            this.SendMsg(88821, args0);
        } else if ("opt".equals(command)) {
            this.SendMsg(88822, args0);
        } else if ("set".equals(command)) {
            // Objects are stringified before crossing the bridge because mapAdd takes a String
            // value; other values are passed as they are.
            String v_val = "typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3]";
            // The page then calls mapAdd with key args0, that value, and args2 as the persist
            // flag.
            String js = "javascript:var v=  " + v_val + ";android.mapAdd('" + escapeJs(args0) + "',v,'" + escapeJs(args2) + "')";
            this.SendMsg(88823, js);
        } else if ("get".equals(command)) {
            String val = AppConfig.getMapVal(args0);
            // A missing value becomes the literal null. The wrapper tries JSON.parse and falls
            // back to the raw string, so '{"n":1}' arrives as an object, 'abc' as the string abc,
            // and an empty value as null.
            val = StringUtil.isEmpty(val) ? "null" : val;
            this.SendMsg(88823, String.format(jsCallBack, "(function(s){try{return JSON.parse(s);}catch(e){return s;}})('" + escapeJs(val) + "')"));
        } else if ("remove".equals(command)) {
            // Removes the key from both places mapAdd writes it: the in-memory map and HashHelp.
            AppConfig.map.remove(args0);
            HashHelp hHelp = new HashHelp(mContext);
            hHelp.remove(args0);
        } else if ("close".equals(command)) {
            // The URL is cleared first so a previous close cannot leave one behind; only an
            // argument starting with http, in any case, sets it again. A value such as 'maybe'
            // matches no branch and keeps the old FINISH_NOW, yet 88824 is still posted.
            AppConfig.FINISH_OPEN_URL = "";
            if (StringUtil.isEmpty(args0) || args0.equals("false")) {
                AppConfig.FINISH_NOW = 89102;
            } else if (args0.equals("true")) {
                AppConfig.FINISH_NOW = 89103;
                //调用close关闭页签同时，打开新的网址
            } else if (args0.toUpperCase().startsWith("HTTP")) {
                AppConfig.FINISH_NOW = 89104;
                AppConfig.FINISH_OPEN_URL = args0;
            }
            this.SendMsg(88824);
        } else if ("goto".equals(command)) {
            // Reuses the openDataGet message code, with empty data and goview 'false'.
            this.SendMsg(88808, args0, "", "false");
        } else if ("landscape".equals(command)) {
            this.SendMsg(88829, args0);
        } else if ("finish".equals(command)) {
            // Finishes the activity directly instead of posting a message.
            mContext.finish();
        } else if ("showheader".equals(command)) {
            this.SendMsg(88833, args0);
        } else if ("hideheader".equals(command)) {
            this.SendMsg(88834, args0);
        } else if ("saveimage".equalsIgnoreCase(command)) {
            this.SendMsg(88836, args0);
        } else if ("image".equals(command)) {
            SendMsg(88835, args0);
        } else if ("jump".equalsIgnoreCase(command)) {
            this.SendMsg(88837, args0);

        } else if ("errorBeef".equals(command)) {
            this.SendMsg(88838);
        } else if ("successBeef".equals(command)) {
            this.SendMsg(89007);
        } else if ("saveCache".equals(command)) {
            this.SendMsg(88839, args0, args1);
        } else if ("finishCheck".equals(command)) {
            this.SendMsg(88841);
        } else if ("openBrowser".equals(command)) {
            this.SendMsg(88842, args0);
        }
    }

    /**
     * Reads from the 'web' JustSP store and hands the value back as a return value rather than
     * through a callback.
     */
    @JavascriptInterface
    public String getCache(String key) {
        String value = JustSP.get("web").getString(key);
        return value;
    }

    /**
     * 输出html（网页源代码）日志
     */
    public void showSource(String html) {
        DebugLog.i("html=" + html);
    }

    /**
     * The templates built in _do hold a single %s, which args fills; the result goes out under the
     * same code as other javascript: URLs.
     */
    protected void CallBack(String jsCallBack, String args) {
        this.SendMsg(88823, String.format(jsCallBack, args));
    }

    /**
     * Escapes text for a single- or double-quoted JS string literal, and returns null for null
     * input. '%' becomes \x25 so the result can sit inside a String.format template without being
     * read as a specifier.
     */
    private static String escapeJs(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                // Line and paragraph separators are escaped because older JS engines end a string
                // literal at them.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The overloads put their strings under the Bundle keys content, content2 and content3, in
     * argument order; this code-only variant attaches no Bundle.
     */
    protected void SendMsg(int id) {
        android.os.Message msg = this.handler.obtainMessage();
        msg.what = id;
        this.handler.sendMessage(msg);
    }

    protected void SendMsg(int id, String args) {
        android.os.Message msg = this.handler.obtainMessage();
        msg.what = id;
        Bundle bundle = new Bundle();
        bundle.putString("content", args);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    protected void SendMsg(int id, String args, String args2) {
        android.os.Message msg = this.handler.obtainMessage();
        msg.what = id;
        Bundle bundle = new Bundle();
        bundle.putString("content", args);
        bundle.putString("content2", args2);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    protected void SendMsg(int id, String args, String args2, String args3) {
        android.os.Message msg = this.handler.obtainMessage();
        msg.what = id;
        Bundle bundle = new Bundle();
        bundle.putString("content", args);
        bundle.putString("content2", args2);
        bundle.putString("content3", args3);
        msg.setData(bundle);

        this.handler.sendMessage(msg);
    }

    // ********************************************************
    // js页面请使用 android.XX格式调用
    // ********************************************************

    @JavascriptInterface
    public void reLoadHome() {
        // Builds a fresh Message rather than calling obtainMessage; sendMessage still targets this
        // handler.
        Message msg = new Message();
        msg.what = 88802;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void unLoadClear(String name) {
        DebugLog.i("unLoadClear=" + name);
        this.SendMsg(88806, name);
    }

    @JavascriptInterface
    public void openDataGet(String gourl, String callback, String json_data, String goview) {
        // The page's JSON goes through StringUtil.jsonClear and is posted as content2, with gourl
        // as content and goview as content3.
        String s = StringUtil.jsonClear(json_data);
        DebugLog.i("openDataGet:" + s);
        this.SendMsg(88808, gourl, s, goview);
    }

    @JavascriptInterface
    public void webReturnVal(String s) {
        // A JS undefined arrives as the string 'undefined' and is turned into an empty value
        // before cleaning.
        if (s.equals("undefined")) s = "";
        String json_data = StringUtil.jsonClear(s);
        DebugLog.i("webReturnVal:" + json_data);
        this.SendMsg(88818, json_data);
    }

    @JavascriptInterface
    public void doBackFinish() {
        DebugLog.i("JavascriptInterface");
        this.SendMsg(88811);
    }

    @JavascriptInterface
    public void mapAdd(String k, String v, String is_serialization) {
        DebugLog.i("mapAdd");
        String _v = StringUtil.jsonClear(v);
        HashHelp hHelp = new HashHelp(mContext);
        // The in-memory map always gets the value. The persisted copy is written only for the
        // exact string 'true' and deleted otherwise, so an older persisted value for the key does
        // not outlive this update.
        AppConfig.map.put(k, _v);
        if (is_serialization.equals("true")) {
            hHelp.set(k, _v);
        } else {
            hHelp.remove(k);
        }
    }

    @JavascriptInterface
    public void mapSet(String k, String v) {
        DebugLog.i("mapAdd");
        String _v = StringUtil.jsonClear(v);
        // Updates only the in-memory map; any HashHelp copy of the key is left as it was.
        AppConfig.map.put(k, _v);
    }

    @JavascriptInterface
    public String mapGet(String k) {
        // These three keys, in any case, come from CompanyUtil rather than the map. Every other
        // key returns its map value, or the string 'null' when empty, matching what the 'get'
        // command sends.
        if (StringUtil.equalsIgnoreCase("owner_co_id", k)) {
            return CompanyUtil.getOwnerCoId();
        } else if (StringUtil.equalsIgnoreCase("authorize_co_id", k)) {
            return CompanyUtil.getAuthorizeCoId();
        } else if (StringUtil.equalsIgnoreCase("u_co_id", k)) {
            return CompanyUtil.getUcoid();
        } else {
            String str = AppConfig.getMapVal(k);
            return StringUtil.isEmpty(str) ? "null" : str;
        }
    }

    @JavascriptInterface
    public void unSerialFinsh() {
        // Only sets the shared finish state; no message is posted here.
        AppConfig.FINISH_NOW = 89101;
        AppConfig.FINISH_OPEN_URL = "";
    }

    @JavascriptInterface
    public void keybHide() {
        // The keyboard methods each post their own code with no data.
        this.SendMsg(88826);
    }

    @JavascriptInterface
    public void keybShow() {
        this.SendMsg(88825);
    }

    @JavascriptInterface
    public void keypHide() {
        this.SendMsg(88827);
    }

    @JavascriptInterface
    public void keypShow() {
        this.SendMsg(88828);
    }

    @JavascriptInterface
    public void keypSysShow() {
        this.SendMsg(88832);
    }

    @JavascriptInterface
    public void webLog(String log) {
        // Page log text is written at error level.
        DebugLog.e(log);
    }
}
