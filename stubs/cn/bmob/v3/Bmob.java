package cn.bmob.v3;

import android.content.Context;

/** Stand-in for the Bmob SDK's Bmob: sets up the application's in-memory cloud. */
public class Bmob {
    public static void initialize(Context context, String appId) {
        Cloud.of(context);
    }
}
