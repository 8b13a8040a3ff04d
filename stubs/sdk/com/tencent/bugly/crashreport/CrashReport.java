// Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport), which no
// registry serves. It records and uploads nothing: it only lets AppException's set-up run.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private CrashReport() {
    }

    /** Starts crash reporting under the given app id: here nothing is reported. */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    /** The settings of a report (channel, version, delay); kept and never sent anywhere. */
    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private long appReportDelay;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
            return this;
        }
    }
}
