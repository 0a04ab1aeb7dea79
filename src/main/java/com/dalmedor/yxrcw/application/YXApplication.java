/*
 * Sets up app-wide services each time the process starts. The static block runs when the class
 * loads, before any layout is inflated, and registers default header and footer factories for
 * every SmartRefreshLayout. onCreate builds one OkHttpClient and hands it to OkHttpUtils, then
 * sets up icons, logging, push and crash reporting. Crash reports are uploaded only from the
 * process whose name equals the package name, or when that name cannot be read; the name comes
 * from the process's cmdline under /proc. The built client is kept in a field and returned by
 * getOkHttpClient.
 */
package com.dalmedor.yxrcw.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.core.IconManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class YXApplication extends MultiDexApplication {
    /**
     * Connect timeout in seconds; read and write timeouts keep OkHttp's defaults.
     */
    private static final int TIME_OUT = 60;

    static {
        /**
         * 设置默认刷新头
         */
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Runs for each layout that builds the default header, and sets that layout's
                // colors from the two color resources before the header is created.
                layout.setPrimaryColorsId(R.color.refresh_head_primary, R.color.refresh_text_color);
                return new ClassicsHeader(context);
            }
        });


        /**
         * 设置默认刷新底部
         */
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Classic-style footer whose icon drawables are sized to 20.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Assigned in onCreate before addInterceptor reads it, because addInterceptor returns this
     * same builder.
     */
    private OkHttpClient.Builder builder;
    /**
     * Null until onCreate runs; getOkHttpClient hands out this one instance.
     */
    private OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        IconManager.initIcons();

        // 初始化网络请求的OkHttpClient
        builder = new OkHttpClient.Builder();
        // Relies on builder being assigned on the line above, since addInterceptor returns that
        // field and would otherwise give null.
        okHttpClient = addInterceptor()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        // OkHttpUtils requests made after this line use this client and its 60-second connect
        // timeout.
        OkHttpUtils.initClient(okHttpClient);

        // 初始化日志工具
        Logger.addLogAdapter(new AndroidLogAdapter());

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // 注册系统崩溃收集工具
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // Null when /proc cannot be read.
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // In the main process the name equals the package name, so upload is on; a second process
        // named as the package plus a suffix such as ":push" gets false; an unknown name falls
        // back to uploading.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // The false argument turns off the crash library's debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private OkHttpClient.Builder addInterceptor() {
        return builder;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 从/proc读取指定进程的进程名，读取失败时返回null
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the name padded with NUL characters and no newline, so readLine
            // returns all of it.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes every leading and trailing character up to a space, NUL included,
                // leaving the bare name; a null or empty line is returned unchanged.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, such as a missing file, is printed and the method falls through to
            // return null.
            throwable.printStackTrace();
        } finally {
            // An error on close is only printed and does not change the returned value.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
