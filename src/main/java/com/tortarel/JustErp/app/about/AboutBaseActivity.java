package com.tortarel.JustErp.app.about;

import com.tortarel.JustErp.lib.logic.MainBaseActivity;

/**
 * “我的”模块（设置、账号、打印机、帮助等）页面的基类
 */
public class AboutBaseActivity extends MainBaseActivity {
}
