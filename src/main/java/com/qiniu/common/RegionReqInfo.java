/*
 * Holds the access key and bucket name for a region request, either given directly or parsed from
 * a token. The token splits on ':' into the key, a second part and a URL-safe Base64 JSON policy.
 * The policy's scope, up to its first ':', names the bucket.
 */
package com.qiniu.common;

import com.qiniu.util.Json;
import com.qiniu.util.UrlSafeBase64;

/**
 * Bucket请求的信息
 */
public class RegionReqInfo {

    private final String accessKey;
    private final String bucket;

    public RegionReqInfo(String token) throws QiniuException {
        try {
            String[] ss = token.split(":");
            this.accessKey = ss[0];
            byte[] b = UrlSafeBase64.decode(ss[2]);
            String putPolicyStr = new String(b, Constants.UTF_8);
            this.bucket = Json.decode(putPolicyStr).get("scope").toString().split(":")[0];
        } catch (Exception e) {
            throw new QiniuException(e, "token is invalid");
        }
    }

    public RegionReqInfo(String accessKey, String bucket) {
        this.accessKey = accessKey;
        this.bucket = bucket;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getBucket() {
        return bucket;
    }

}
