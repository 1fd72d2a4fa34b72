// Stand-in for Realm (its library loads only on Android devices): filters a stored class by field
// values, read by reflection.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private interface Condition {
        boolean matches(Object object);
    }

    private final Class<E> mClass;
    private final List<Condition> mConditions = new ArrayList<>();
    private String mSortField;

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    /**
     * Only a plain field of the object is read, so a dotted name through a link, which Realm
     * accepts, fails here with IllegalArgumentException.
     */
    static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + fieldName);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Field names are checked only when the query runs and reads an object, so a wrong name on an
     * empty table gives no error, whereas Realm throws as soon as equalTo is called.
     */
    private RealmQuery<E> add(final String field, final Object value, final Case casing) {
        mConditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object actual = read(object, field);
                if (casing == Case.INSENSITIVE && actual instanceof String && value instanceof String) {
                    return ((String) actual).equalsIgnoreCase((String) value);
                }
                return same(actual, value);
            }
        });
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return add(field, value, casing);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> sort(String field) {
        mSortField = field;
        return this;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> result = new ArrayList<>();
        for (Object object : Realm.all(mClass)) {
            boolean matches = true;
            for (Condition condition : mConditions) matches &= condition.matches(object);
            if (matches) result.add((E) object);
        }
        if (mSortField != null) {
            Collections.sort(result, new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) read(a, mSortField);
                    Comparable y = (Comparable) read(b, mSortField);
                    return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                }
            });
        }
        return result;
    }

    public long count() {
        return evaluate().size();
    }

    public E findFirst() {
        List<E> result = evaluate();
        return result.isEmpty() ? null : result.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, evaluate(), true);
    }

    /**
     * Starts empty; the listeners hear of the loaded result on the main thread.
     */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>(this, new ArrayList<E>(), false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                results.reload();
            }
        });
        return results;
    }
}
