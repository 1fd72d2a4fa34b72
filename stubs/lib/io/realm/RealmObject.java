// Stand-in for Realm (its library loads only on Android devices): the base of stored models.
package io.realm;

public abstract class RealmObject {
}
