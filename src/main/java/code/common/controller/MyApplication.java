/*
 * Starts the JPush SDK and the MySQL database helper once per process, and holds the Handler of
 * the most recently started activity behind synchronized accessors.
 */
package code.common.controller;

import android.app.Application;
import android.os.Handler;

import code.common.model.MySQL;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    private Handler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();

        JPushInterface.init(MyApplication.this); // 接收推送
        MySQL.init(MyApplication.this);
    }

    public synchronized Handler getHandler() {
        return handler;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

}
