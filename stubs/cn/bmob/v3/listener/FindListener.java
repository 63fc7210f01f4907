package cn.bmob.v3.listener;

import java.util.List;

/**
 * Stand-in for the Bmob SDK's FindListener: the objects a query found. Subclass it anonymously
 * with a concrete T, which tells the query what class to return.
 */
public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String message);
}
