/*
 * Serializable, so AdvertActivity can receive it as an Intent extra; it reads imgBase and
 * showTime.
 */
package com.tortarel.JustErp.app.main.advert;

import java.io.Serializable;

public class AdvConfigModel implements Serializable {
    public String url;
    public String imageUrl;//图片地址
    public String imgBase;//图片内容，Base64

    public long showTime;//显示时长（毫秒）
    public boolean needPlay;

}
