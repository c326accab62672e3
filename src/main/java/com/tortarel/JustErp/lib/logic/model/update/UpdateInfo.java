/*
 * Result of an update check. hasNewVersion says whether an update exists, and newVersion carries
 * its details. Nothing in the class keeps the two consistent, so newVersion may be null.
 */
package com.tortarel.JustErp.lib.logic.model.update;

public class UpdateInfo {
    public boolean hasNewVersion;
    public NewVersionBean newVersion;

    /**
     * Static, so it can be created without an enclosing UpdateInfo instance.
     */
    public static class NewVersionBean {
        public String appMd5;
        public String appId;
        public String createDateFormat;
        public int versionCode;
        public String versionName;
        public String appName;
        public String updateContent;
        public int updateType;
        public String storeUrl;
        public int appType;
        public String appSize;
        public String url;
        public String enterpriseUrl;
    }
}
