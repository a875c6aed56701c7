/*
 * Base for the app's activities. It wraps the base context so that a right-to-left configuration
 * is switched to English, sets the recent-tasks entry from the app name, launcher icon and theme
 * primary color, and provides toast, drawable, toolbar and fragment helpers. Fragment replacement
 * first checks the fragment and the finishing state, then either pops to a back stack entry with
 * the same tag or commits a new replace transaction. Toasts are dropped while finishing and are
 * posted to the UI thread when called from another thread.
 */
package com.lordaren.moments.presentation.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.media.UiUtils;

import java.util.Locale;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    private static final String TAG = "a";
    /**
     * Assigned in onCreate, so the fragment helpers work only after super.onCreate has run.
     */
    protected FragmentManager fragmentManager;
    /**
     * Holds the toast shown most recently.
     */
    protected Toast toast;
    private boolean stopped;

    // Right-to-left configurations are switched to an English locale
    private Context applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration currentConfiguration = resources.getConfiguration();
        // Only a right-to-left layout forces English, and Locale.setDefault
        // changes it for the whole process, not just this activity.
        if(currentConfiguration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            Locale enLocale = new Locale("en".toLowerCase());
            Locale.setDefault(enLocale);

            // On Android N and later a new configuration context is created; older versions change
            // the Resources configuration in place.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                context = createLocaleContext(context, enLocale);
            } else {
                context = updateLegacyLocale(context, enLocale);
            }
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context createLocaleContext(Context context, Locale enLocale) {
        Configuration langConfiguration = context.getResources().getConfiguration();
        langConfiguration.setLocale(enLocale);

        // attachBaseContext installs the returned context, not the argument.
        return context.createConfigurationContext(langConfiguration);
    }

    /**
     * Throws IllegalArgumentException with errorNull for a null fragment and IllegalStateException
     * with errorState while the activity is finishing; otherwise it returns normally.
     */
    private void checkFragmentState(Fragment iFragment, String errorNull, String errorState) {
        if(iFragment != null) {
            if (!this.isFinishing()) {

            } else {
                throw new IllegalStateException(errorState);
            }
        } else {
            throw new IllegalArgumentException(errorNull);
        }
    }

    /**
     * Used only for toasts requested off the main thread; it ignores gravity, so such toasts
     * appear at the default position.
     */
    private void displayToast(String toastText, int toastDuration) {
        toast = Toast.makeText(this, toastText, toastDuration);

        toast.show();
    }

    private void showToast(String message, int duration, int gravity) {
        if (!isFinishing()) {
            if (!UiUtils.isMainThread()) {
                runOnUiThread(() -> displayToast(message, duration));
            } else {
                toast = Toast.makeText(this, message, duration);

                // A gravity of 0 keeps the default position; every caller in this class passes 0.
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        }
    }

    private Context updateLegacyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Writes the older locale field and applies it through updateConfiguration; the same
        // context is returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    public void replaceFragment(Fragment iFragment, int idContainer, boolean isBackStackEnable) {
        // The class name serves as the tag, so replacing with a fragment whose class already has a
        // back stack entry pops back to that entry.
        replaceFragmentWithTag(iFragment, idContainer, isBackStackEnable, iFragment.getClass().getName());
    }

    /**
     * The tag is also the back stack entry name when isBackStackEnable is set. When
     * fragmentManager.popBackStackImmediate(tag, 0) returns true, no transaction is created.
     */
    public void replaceFragmentWithTag(Fragment iFragment, int idContainer, boolean isBackStackEnable, String tag) {
        checkReplaceable(iFragment);
        // With flags 0, entries above the one named tag are popped and that entry stays on top.
        if (fragmentManager.popBackStackImmediate(tag, 0)) {

        } else {
            FragmentTransaction iTransaction = fragmentManager.beginTransaction();
            iTransaction.replace(idContainer, iFragment, tag);
            if (isBackStackEnable) {
                iTransaction.addToBackStack(tag);
            }
            // While finishing, the transaction is built but never committed.
            if (!isFinishing()) {
                iTransaction.commit();
            }
        }
    }

    protected void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG, 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale handling runs before onCreate, on the context that the activity is attached to.
        super.attachBaseContext(applyLocale(newBase));
    }

    protected void checkReplaceable(Fragment iFragment) {
        checkFragmentState(
                iFragment, "Cannot replace NULL fragment",
                "You are trying to replace fragment while activity is finishing"
        );
    }

    protected void setHomeButtonEnabled(boolean isHomeButtonEnable) {
        // getSupportActionBar returns null until an action bar is set, so subclasses call this
        // after setSupportActionBar.
        getSupportActionBar().setHomeButtonEnabled(isHomeButtonEnable);
    }

    public Drawable loadDrawable(int idResource) {
        return UiUtils.getDrawable(this, idResource);
    }

    protected void showShortToast(int idString) {
        showToast(getString(idString), Toast.LENGTH_SHORT, 0);
    }

    protected void showLongToast(int idString) {
        showToast(getString(idString), Toast.LENGTH_LONG, 0);
    }

    public int getPrimaryColor() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so typedValue.data holds the final color
        // value.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        return typedValue.data;
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        // Only API levels above LOLLIPOP, i.e. 22 and later, get the task description.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String appName = getString(R.string.app_name);
            int primaryColor = getPrimaryColor();

            setTaskDescription(new ActivityManager.TaskDescription(appName, bitmap, primaryColor));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through the same guarded back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
}
