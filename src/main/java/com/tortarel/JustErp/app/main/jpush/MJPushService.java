/*
 * Subclasses JCommonService without overriding anything, keeping its inherited behavior.
 */
package com.tortarel.JustErp.app.main.jpush;

import cn.jpush.android.service.JCommonService;

public class MJPushService extends JCommonService {
}
