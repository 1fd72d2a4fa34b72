// Stand-in for Realm (its library loads only on Android devices): a plain list, which Gson fills too.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
