// Stand-in for Realm (its library loads only on Android devices).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
