/*
 * Lets a user log in as a proxy for a company account, with a company id field, an account field,
 * a login button and a code button, all routed through onClick. loginPost checks that both fields
 * are filled, then getLoginInfo saves the company id to JustSP and posts the proxy login request
 * behind a loading dialog. On success, runGo runs one second later and asks the user to close and
 * reopen the app. getCode requests a code, and on success getCodeStart starts a one-second Timer
 * countdown on the code button. That timer is shared with onDestroy, which cancels it.
 */
package com.tortarel.JustErp.app.about

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.about.model.ProxyLoginData
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import java.util.Timer
import java.util.TimerTask

/**
 * 代理登录
 */
class ProxyLoginActivity : AboutBaseActivity(), View.OnClickListener {
    private lateinit var coidEdit: EditText
    private lateinit var usernameEdit: EditText
    private lateinit var loginBtn: View
    private lateinit var mGetCodeBtn: TextView
    private var timer: Timer? = null
    /**
     * Seconds left in the countdown; getCodeStart resets it to 60 and each tick decrements it.
     */
    private var recLen = 60//倒计时时间
    /**
     * Created with the activity on the main thread, so runGo posted to it runs on the UI thread.
     */
    var mhandle: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_login_layout)
        setTitle("代理登录")
        coidEdit = findViewById(R.id.ed_co_id)
        usernameEdit = findViewById(R.id.ed_co_account)
        loginBtn = findViewById(R.id.btn_login)
        mGetCodeBtn = findViewById(R.id.get_code)
        loginBtn.setOnClickListener(this)
        mGetCodeBtn.setOnClickListener(this)
    }

    /**
     * Cancels the countdown before teardown so no further ticks are scheduled after the activity
     * is gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v) {
            loginBtn -> {
                loginPost()
            }
            mGetCodeBtn -> {
                getCode()
            }
        }
    }

    private fun getCode() {
        // Only a successful response starts the countdown. Both failure paths show the server
        // message, or a fallback text when that message is empty.
        JustRequestUtil.postWebapi(this,"",object :DataListener<String>(){
            override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
                if (response.isSuccess){
                    getCodeStart()
                }else {
                    showToast(if (StringUtil.isEmpty(response.msg)) "获取验证码失败，请重试" else response.msg)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                showToast(if (StringUtil.isEmpty(response.msg)) "获取验证码失败，请重试" else response.msg)
            }

        })
    }

    private fun getCodeStart() {
        recLen = 60
        // Blocks taps during the countdown so a second Timer is not started while this one runs.
        mGetCodeBtn.isClickable = false
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so recLen and the button are only
                // touched inside runOnUiThread.
                runOnUiThread(Runnable {
                    // The value is decremented before it is displayed, so the first tick, at delay
                    // 0, shows 59. When recLen reaches -1, on the 61st tick about 60 seconds
                    // later, the timer stops and the label and clickability are restored.
                    recLen--
                    mGetCodeBtn.setText("剩余" + recLen + "秒")
                    if (recLen < 0) {
                        timer?.cancel()
                        mGetCodeBtn.setText("获取验证码")
                        mGetCodeBtn.isClickable = true
                    }
                })
            }
        }
        timer = Timer()
        timer?.schedule(task, 0, 1000)
    }


    private fun loginPost() {
        val coId = coidEdit.text.toString()
        val username = usernameEdit.text.toString()
        // The company id is checked first, so with both fields empty only its message is shown.
        // Any failed check returns before a request is sent.
        when {
            StringUtil.isEmpty(coId) -> {
                showToast("公司号不能为空")
                return
            }

            StringUtil.isEmpty(username) -> {
                showToast("账号或用户名不能为空")
                return
            }
        }
        getLoginInfo(coId, username)
    }


    /**
     * 提交代理登录请求
     */
    private fun getLoginInfo(coId: String, userName: String) {
        DialogJst.startLoading(this)
        val paramJson = JSONObject()
        paramJson["proxyCoId"] = coId
        paramJson["proxyLoginIdOrName"] = userName
        paramJson["channel"] = "erp"
        paramJson["loginFrom"] = "Android"
        paramJson["fromBu"] = "jst-pda"
        paramJson["appVer"] = "1"
        // Saved before the request is sent, so the value stays stored even when the login fails.
        JustSP.get().putString("Proxy_coId",coId)
        JustRequestUtil.postWebapi(this.applicationContext,"/usercenter/AuthApi/WebLogin/AppProxyLogin",paramJson,
            object :DataListener<ProxyLoginData>(){
                override fun onSuccess(eventId: Int, response: BaseResponse<ProxyLoginData>) {
                    if (response.isSuccess){
                        // The loading dialog stays up here; runGo dismisses it after the
                        // one-second delay.
                        mhandle.postDelayed(runGo, 1000)
                    }else {
                        DialogJst.stopLoading()
                        showToast(if (StringUtil.isEmpty(response.msg)) "操作失败" else response.msg)
                    }

                }

                override fun onFailure(eventId: Int, response: BaseResponse<ProxyLoginData>) {
                    DialogJst.stopLoading()
                    showToast(if (StringUtil.isEmpty(response.msg)) "操作失败" else response.msg)

                }

            })
    }

    /**
     * Runs only after a successful login. It replaces the loading dialog with a fixed confirm
     * message, and confirming ends the whole process with System.exit(0), so the user must reopen
     * the app.
     */
    var runGo: Runnable = Runnable {
        DialogJst.stopLoading()
        DialogJst.sendShowMsgFixed(this, "确认关闭App，重新打开", object : DialogJst.OnConfirmListener{
            override fun onConfirm() {
                System.exit(0)
            }

        })
    }
}
