package cn.bmob.v3.listener;

/** Stand-in for the Bmob SDK's CountListener: the number of rows a query matched. */
public abstract class CountListener {
    public abstract void onSuccess(int count);

    public abstract void onFailure(int code, String message);
}
