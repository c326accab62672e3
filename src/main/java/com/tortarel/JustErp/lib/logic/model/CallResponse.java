/*
 * Describes the result of a server call: negative status codes for transport failures, each with a
 * matching user-facing tip, constants that pick how an error is shown, and the flags and payload
 * fields of the response. isNetError sorts status codes into network failures and everything else.
 */
package com.tortarel.JustErp.lib.logic.model;

public class CallResponse {

    public static final int NET_ERROR = -1;
    public static final int NET_CANCELED = -2;
    public static final int JSON_ERROR = -3;
    public static final int NET_CLOSED = -5;
    /**
     * Although far from the other small negatives, -999 is still counted as a network failure by
     * isNetError.
     */
    public static final int TIME_OUT = -999;
    public static final int OTHER_ERROR = -4;

    /**
     * These positive values choose how an error is surfaced; they share no value with the negative
     * status codes above.
     */
    public static final int showDialogError = 2;
    public static final int stopPickError = 1;
    public static final int stopToastError = 3;
    /**
     * Each tip text belongs to the status constant with the same prefix, and the bracketed suffix
     * shows which failure occurred.
     */
    public static final String NET_ERROR_TIP = "请求失败，请稍候再试(error)";
    public static final String NET_CANCELED_TIP = "请求异常，请稍候再试(cancel)";
    public static final String JSON_ERROR_TIP = "数据异常，请稍候再试(-3)";
    public static final String NET_CLOSED_TIP = "请求异常，请稍候再试(closed)";
    public static final String TIME_OUT_TIP = "请求超时，请检查网络后再试(timeout)";
    public static final String OTHER_ERROR_TIP = "数据异常，请稍候再试(-4)";

    /** 请求是否成功*/
    public  boolean IsSuccess;
    public boolean GotoLogin;
    /**IsResetData  bool  是否初始化数据，配合IsReloadPage使用，示例：false*/
    public boolean IsResetData;
    /**IsReloadPage  bool  是否刷新页面，服务器返回true时，客户端刷新当前页面，示例：false*/
    public boolean IsReloadPage;
    /**IsReloadData  bool  是否刷新数据，服务器返回true时，客户端重新获取数据并绑定，示例：false*/
    public boolean IsReloadData;

    /** 返回内容 */
    public Object ReturnValue;

    /**ClientScript	String  客户端脚本	*/
     public  String ClientScript;

     /** 错误信息 可能是Tip、可能是错误*/
    public String Message;
    /**异常文本*/
    public  String ExceptionText;

    /**异常信息*/
    public  String ExceptionMessage;
    /**请求编号*/
    public  String RequestId;
    /**打开连接*/
    public  String OpenUrl;
    /** 返回对象*/
    public  String ResponseBody;
    public String LocationUrl;


    /**
     * True only for NET_ERROR, TIME_OUT, NET_CANCELED and NET_CLOSED; JSON_ERROR (-3), OTHER_ERROR
     * (-4), any other negative value and every non-negative status return false. Example:
     * isNetError(-5) is true, isNetError(-3) is false.
     */
    public static boolean isNetError(int status){
        return status == CallResponse.NET_ERROR
                || status == CallResponse.TIME_OUT
                || status == CallResponse.NET_CANCELED
                ||status == CallResponse.NET_CLOSED
                ;
    }

}
