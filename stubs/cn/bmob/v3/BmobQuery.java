/*
 * Answers every query from the in-memory tables with no network call. It offers only equality and
 * greater-than filters, one sort field, skip, limit and a single SQL form, whereas the Bmob SDK's
 * query sends its constraints to the Bmob server and offers many more kinds.
 */
package cn.bmob.v3;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SQLQueryListener;

/**
 * Stand-in for the Bmob SDK's BmobQuery: filters, sorts and pages the rows of one table of the
 * in-memory cloud. The query runs at call time; the callback is posted to the main thread.
 */
public class BmobQuery<T> {
    private static final Pattern SQL_IN_IDS = Pattern.compile(
            "\\s*select\\s+\\*\\s+from\\s+(\\w+)\\s+where\\s+objectId\\s+in\\s*"
                    + "\\(((?:\\s*'[^']*'\\s*,)*\\s*'[^']*'\\s*)\\)\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

    private final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();
    private final Map<String, Object> greaterThan = new LinkedHashMap<String, Object>();
    private int skip;
    private int limit = -1;
    private String order;
    private String sql;

    public void addWhereEqualTo(String field, Object value) {
        equalTo.put(field, value);
    }

    public void addWhereGreaterThan(String field, Object value) {
        greaterThan.put(field, value);
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Sorts by one field, ascending, or descending when it starts with "-". */
    public void order(String order) {
        this.order = order;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public void findObjects(Context context, final FindListener<T> listener) {
        Class<T> type = Cloud.typeArgument(listener);
        List<Map<String, Object>> rows = matching(context, type);
        if (order != null) {
            final boolean descending = order.startsWith("-");
            final String field = descending ? order.substring(1) : order;
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    int c = compareValues(a.get(field), b.get(field));
                    return descending ? -c : c;
                }
            });
        }
        final List<T> found = new ArrayList<T>();
        for (int i = skip; i < rows.size() && (limit < 0 || found.size() < limit); i++) {
            found.add(Cloud.fromRow(type, rows.get(i)));
        }
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(found);
            }
        });
    }

    /** Counts the matching rows; skip and limit do not apply. */
    public void count(Context context, Class<T> type, final CountListener listener) {
        final int count = matching(context, type).size();
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(count);
            }
        });
    }

    /** Runs only the form {@code select * from TABLE where objectId in ('id1','id2')}. */
    public void doSQLQuery(Context context, final SQLQueryListener<T> listener) {
        Matcher m = sql == null ? null : SQL_IN_IDS.matcher(sql);
        if (m == null || !m.matches()) {
            final BmobException e = new BmobException(9001, "unsupported SQL: " + sql);
            Cloud.post(new Runnable() {
                @Override
                public void run() {
                    listener.done(null, e);
                }
            });
            return;
        }
        List<String> ids = new ArrayList<String>();
        Matcher quoted = QUOTED.matcher(m.group(2));
        while (quoted.find()) {
            ids.add(quoted.group(1));
        }
        Class<T> type = Cloud.typeArgument(listener);
        List<T> found = new ArrayList<T>();
        for (Map<String, Object> row : Cloud.of(context).table(m.group(1))) {
            if (ids.contains(row.get("objectId"))) {
                found.add(Cloud.fromRow(type, row));
            }
        }
        final BmobQueryResult<T> result = new BmobQueryResult<T>(found);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, null);
            }
        });
    }

    private List<Map<String, Object>> matching(Context context, Class<?> type) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : Cloud.of(context).table(Cloud.tableOf(type))) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean matches(Map<String, Object> row) {
        for (Map.Entry<String, Object> where : equalTo.entrySet()) {
            Object value = row.get(where.getKey());
            if (where.getValue() == null ? value != null : !where.getValue().equals(value)) {
                return false;
            }
        }
        for (Map.Entry<String, Object> where : greaterThan.entrySet()) {
            if (!greater(row.get(where.getKey()), where.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Whether a row's value is greater; a BmobDate is compared with a date string as dates. */
    @SuppressWarnings("unchecked")
    private static boolean greater(Object value, Object than) {
        if (value == null) {
            return false;
        }
        if (than instanceof BmobDate) {
            try {
                return Cloud.parse(value.toString()).after(((BmobDate) than).getDate());
            } catch (ParseException e) {
                return false;
            }
        }
        return ((Comparable<Object>) value).compareTo(than) > 0;
    }

    /** Orders nulls first, then by natural order. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
