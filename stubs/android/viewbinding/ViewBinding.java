package android.viewbinding;

import android.view.View;

/** Stand-in: databinding library 9.5.0's ViewDataBinding implements it, and no artifact serves it. */
public interface ViewBinding {
  View getRoot();
}
