package cn.bmob.v3;

import android.content.Context;

import java.util.Map;

import cn.bmob.v3.listener.SaveListener;

/**
 * Stand-in for the Bmob SDK's BmobUser: a row of the "_User" table, with sign-up, login and the
 * application's current user. The password is kept only in the cloud's row, never read back.
 */
public class BmobUser extends BmobObject {
    private String username;
    private transient String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    private static void fail(final SaveListener listener, final int code, final String message) {
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, message);
            }
        });
    }

    /** Saves this user, unless the username is taken, and makes it the current user. */
    public void signUp(Context context, SaveListener listener) {
        Cloud cloud = Cloud.of(context);
        if (cloud.find(Cloud.USER_TABLE, "username", username) != null) {
            fail(listener, 202, "username '" + username + "' already taken.");
            return;
        }
        insert(cloud).put("password", password);
        cloud.currentUserId = getObjectId();
        succeed(listener);
    }

    /** Fills this object from the row with this username and password, and makes it current. */
    public void login(Context context, SaveListener listener) {
        Cloud cloud = Cloud.of(context);
        Map<String, Object> row = cloud.find(Cloud.USER_TABLE, "username", username);
        if (row == null || password == null || !password.equals(row.get("password"))) {
            fail(listener, 101, "username or password incorrect.");
            return;
        }
        Cloud.fill(this, row);
        cloud.currentUserId = getObjectId();
        succeed(listener);
    }

    public static BmobUser getCurrentUser(Context context) {
        return getCurrentUser(context, BmobUser.class);
    }

    /** A new copy of the current user as the given class, or null when no one is logged in. */
    public static <T> T getCurrentUser(Context context, Class<T> type) {
        Cloud cloud = Cloud.of(context);
        Map<String, Object> row = cloud.find(Cloud.USER_TABLE, "objectId", cloud.currentUserId);
        return row == null ? null : Cloud.fromRow(type, row);
    }

    public static void logOut(Context context) {
        Cloud.of(context).currentUserId = null;
    }
}
