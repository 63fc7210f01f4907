package cn.bmob.v3.datatype;

import java.util.List;

/** Stand-in for the Bmob SDK's BmobQueryResult: the objects an SQL query found. */
public class BmobQueryResult<T> {
    private final List<T> results;

    public BmobQueryResult(List<T> results) {
        this.results = results;
    }

    public List<T> getResults() {
        return results;
    }
}
