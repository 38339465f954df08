/*
 * Keeps a process-wide handle to the application object and its context, both set in onCreate,
 * plus the address of a new installer package that other code sets and the download service reads.
 */
package com.melnetia.application;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context context;
    private static MyApplication instance;
    private String apkurl;// 新版本安装包的地址

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getApkurl() {
        return apkurl;
    }
}
