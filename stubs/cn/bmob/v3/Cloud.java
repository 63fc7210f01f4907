package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Stand-in helper for the Bmob SDK: the in-memory cloud of one application (its tables of rows
 * and its current user), copying objects in and out of rows, and posting callbacks.
 */
final class Cloud {
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String USER_TABLE = "_User";

    private static final Map<Context, Cloud> CLOUDS = new WeakHashMap<Context, Cloud>();

    /** Table name → rows in insertion order; a row maps field names to values. */
    private final Map<String, List<Map<String, Object>>> tables =
            new HashMap<String, List<Map<String, Object>>>();
    String currentUserId;

    static synchronized Cloud of(Context context) {
        Context app = context.getApplicationContext();
        Cloud cloud = CLOUDS.get(app);
        if (cloud == null) {
            cloud = new Cloud();
            CLOUDS.put(app, cloud);
        }
        return cloud;
    }

    List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose field holds the value, or null; no row holds null. */
    Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (value != null && value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? USER_TABLE : type.getSimpleName();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }

    /** The stored fields of a class and its superclasses (not static, transient or synthetic). */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** A copy of the object's fields; a BmobObject-valued field is copied into a nested row. */
    static Map<String, Object> toRow(Object obj) {
        Map<String, Object> row = new HashMap<String, Object>();
        try {
            for (Field f : fields(obj.getClass())) {
                Object value = f.get(obj);
                row.put(f.getName(), value instanceof BmobObject ? toRow(value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return row;
    }

    /** Sets each of the object's fields that the row has a value for. */
    @SuppressWarnings("unchecked")
    static void fill(Object obj, Map<String, Object> row) {
        try {
            for (Field f : fields(obj.getClass())) {
                if (!row.containsKey(f.getName())) {
                    continue;
                }
                Object value = row.get(f.getName());
                if (value instanceof Map && BmobObject.class.isAssignableFrom(f.getType())) {
                    value = fromRow(f.getType(), (Map<String, Object>) value);
                }
                f.set(obj, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new object of the given class filled from the row. */
    static <T> T fromRow(Class<T> type, Map<String, Object> row) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            fill(obj, row);
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The type argument of an anonymous subclass such as {@code new FindListener<Words>() {}}. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeArgument(Object listener) {
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }

    /** Runs the callback on the main thread, after the current call has returned. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
