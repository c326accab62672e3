/*
 * Starts the log upload service when a broadcast with an action arrives, provided logging is
 * switched on in LogConfig and the service is not already running. It packs the device identifier
 * and the device information, serialized to JSON with fastjson, into the start intent. Any
 * exception is logged and swallowed, so it never leaves onReceive.
 */
package com.tortarel.JustErp.lib.logic.recive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.PollingUtils;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * @className LogAlarmReceiver
 * @description 执行上报的广播接收器
 */
public class LogAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Any non-empty action is accepted; the action's value itself is not checked.
            if (!LogConfig.enable || StringUtil.isEmpty(action)) return;

            if(PollingUtils.isServiceRunning(context, LogService.class.getName())){
                DebugLog.d("LogAlarmReceiver", "onReceive: 服务已经在运行，不重复启动，设置下一个唤醒周期");
            }else{
                Intent i = new Intent(context, com.tortarel.JustErp.lib.logic.service.LogService.class);
                Map<String, String> map = new HashMap<String, String>();
                String uuid = Tools.getUUIDNew(context, JustSP.get().getUserID());
                // An empty identifier is only logged; the intent is still built and sent with it.
                if(StringUtil.isEmpty(uuid)){
                    DebugLog.e("PollingUtils", "PollingUtils: uuid异常");
                }
                i.putExtra("loguuid", uuid);
                BaseModel base = AsyncLogUtil.getDeviceInfo(context);
                // Without device information the service is not started for this broadcast.
                if(base == null) return;
                i.putExtra("deviceInfo", JSON.toJSONString(base));
                context.startService(i);
            }
        } catch (Exception e) {
            DebugLog.e("LogAlarmReceiver","onReceive: ",e);
        }
    }
}
