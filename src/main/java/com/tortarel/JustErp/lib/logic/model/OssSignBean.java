/*
 * Signing fields for object-storage uploads: access id, policy, signature, directory, host, expiry
 * and an extra domain.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * OSS签名配置信息类
 */

public class OssSignBean {
    public String AccessId;
    public String Policy;
    public String Signature;
    public String Dir;
    public String Host;
    public String Expire;
    // OSS其他域名，如：获取图片地址
    public String OssUrlDomain;


    @Override
    public String toString() {
        return "OssSignBean{" +
                "AccessId='" + AccessId + '\'' +
                ", Policy='" + Policy + '\'' +
                ", Signature='" + Signature + '\'' +
                ", Dir='" + Dir + '\'' +
                ", Host='" + Host + '\'' +
                ", Expire='" + Expire + '\'' +
                ", OssUrlDomain='" + OssUrlDomain + '\'' +
                '}';
    }
}
