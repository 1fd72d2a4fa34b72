// Stand-in for Realm (its library loads only on Android devices): one in-memory store shared by all
// instances. insertOrUpdate stores an object and the models it holds, replacing the one with the
// same @PrimaryKey; after each transaction the watched results run again on the main thread.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final List<RealmResults<?>> WATCHED = new ArrayList<>();

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    static synchronized List<Object> all(Class<?> clazz) {
        List<Object> objects = STORE.get(clazz);
        return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
    }

    static synchronized void watch(RealmResults<?> results) {
        if (!WATCHED.contains(results)) WATCHED.add(results);
    }

    static synchronized void unwatch(RealmResults<?> results) {
        WATCHED.remove(results);
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * If the transaction throws, its changes stay in the store and no reload is posted, whereas
     * Realm cancels the transaction and rolls its changes back.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
        final List<RealmResults<?>> watched;
        synchronized (Realm.class) {
            watched = new ArrayList<>(WATCHED);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (RealmResults<?> results : watched) results.reload();
            }
        });
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) insertOrUpdate(object);
    }

    /**
     * Unlike Realm, this needs no open transaction and keeps the object itself rather than a copy,
     * so later changes to the object show up in queries without any transaction.
     */
    public void insertOrUpdate(RealmObject object) {
        List<Object> table = STORE.get(object.getClass());
        if (table == null) STORE.put(object.getClass(), table = new ArrayList<>());
        Field key = primaryKey(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object || key != null && RealmQuery.same(RealmQuery.read(table.get(i), key.getName()), RealmQuery.read(object, key.getName()))) {
                table.remove(i);
                break;
            }
        }
        table.add(object);
        for (Object child : children(object)) insertOrUpdate((RealmObject) child);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        STORE.remove(clazz);
    }

    public void deleteAll() {
        STORE.clear();
    }

    public void close() {
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) return field;
            }
        }
        return null;
    }

    private static List<Object> children(Object object) {
        List<Object> children = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object value = RealmQuery.read(object, field.getName());
                if (value instanceof RealmObject) children.add(value);
                if (value instanceof RealmList) {
                    for (Object item : (RealmList<?>) value) if (item instanceof RealmObject) children.add(item);
                }
            }
        }
        return children;
    }
}
