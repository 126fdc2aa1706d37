package code.common.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import code.common.other.GlobalCode;

/**
 * Receives JPush's broadcasts (declared in the manifest): records that a push came, so the tabs
 * fetch when they start again, and the screen in front gets a message on its handler.
 */
public class MyPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalCode.isReceivePush = true;
        Handler handler = ((MyApplication) context.getApplicationContext()).getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

}
