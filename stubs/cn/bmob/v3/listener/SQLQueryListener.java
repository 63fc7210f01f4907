package cn.bmob.v3.listener;

import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob SDK's SQLQueryListener: the result of an SQL query, or its error. Subclass
 * it anonymously with a concrete T, which tells the query what class to return.
 */
public abstract class SQLQueryListener<T> {
    public abstract void done(BmobQueryResult<T> result, BmobException e);
}
