package code.common.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives JPush's broadcasts (declared in the manifest): the screen in front gets a message on
 * its handler and fetches the new push messages.
 */
public class MyPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler handler = ((MyApplication) context.getApplicationContext()).getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

}
