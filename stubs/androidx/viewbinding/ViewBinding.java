// Stand-in for androidx.databinding:viewbinding (not served by the registry here): the one interface that
// PermissionX's generated dialog binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
