// Stand-in for Realm (its library loads only on Android devices).
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
