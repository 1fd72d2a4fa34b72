// Stand-in for android.arch.lifecycle:viewmodel (not served by the registry): the members that the
// support library and the app call.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
