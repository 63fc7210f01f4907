package cn.bmob.v3.listener;

/** Stand-in for the Bmob SDK's SaveListener: the result of a save, sign-up or login. */
public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String message);
}
