/** Stand-in for the ad SDK's ClickMan: getInstance returns an instance whose show() shows no ad. */
package cn.table.com.manager;

import android.app.Activity;
import android.content.Context;

public class ClickMan {

    public static ClickMan getInstance(Context context, String appKey, String channel, int type) {
        return new ClickMan();
    }

    public void show(Activity activity) {
    }
}
