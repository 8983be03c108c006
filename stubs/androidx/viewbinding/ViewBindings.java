// Stand-in for androidx.viewbinding:viewbinding, which Maven Central does not serve (Google's Maven
// repository only). Written from this app's generated-style binding classes; only what they call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Finds the view with the given id below rootView: each direct child of rootView, with its
     * own subtree, is searched in order and the first match is returned. rootView itself is not
     * matched; null when rootView is not a ViewGroup or nothing has the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
