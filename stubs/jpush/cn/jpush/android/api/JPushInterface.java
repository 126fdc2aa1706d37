package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK, which no package registry serves. It holds only the member
 * that the app calls and starts no push service: push messages reach the app through its own
 * push list request.
 */
public class JPushInterface {

    public static void init(Context context) {
    }

}
