package cn.bmob.v3;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for the Bmob SDK's BmobObject: a row of the table named after the class, saved to and
 * updated in the in-memory cloud. Callbacks are posted to the main thread.
 */
public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Gives this object a new id and timestamps, and adds a copy of it to its table. */
    Map<String, Object> insert(Cloud cloud) {
        objectId = Cloud.newId();
        createdAt = Cloud.now();
        updatedAt = createdAt;
        Map<String, Object> row = Cloud.toRow(this);
        cloud.table(Cloud.tableOf(getClass())).add(row);
        return row;
    }

    public void save(Context context, final SaveListener listener) {
        insert(Cloud.of(context));
        succeed(listener);
    }

    static void succeed(final SaveListener listener) {
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /** Writes each object's non-null fields to the row with its objectId; all rows must exist. */
    public void updateBatch(Context context, List<BmobObject> objects, final UpdateListener listener) {
        Cloud cloud = Cloud.of(context);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (final BmobObject obj : objects) {
            Map<String, Object> row = cloud.find(Cloud.tableOf(obj.getClass()), "objectId", obj.objectId);
            if (row == null) {
                Cloud.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(404, "object not found for objectId " + obj.objectId);
                    }
                });
                return;
            }
            rows.add(row);
        }
        String now = Cloud.now();
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).updatedAt = now;
            for (Map.Entry<String, Object> field : Cloud.toRow(objects.get(i)).entrySet()) {
                if (field.getValue() != null) {
                    rows.get(i).put(field.getKey(), field.getValue());
                }
            }
        }
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
