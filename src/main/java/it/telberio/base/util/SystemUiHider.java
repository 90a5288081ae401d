/*
 * Switches an activity between a hidden-controls state and a normal state. Hiding sets the given
 * flags on an anchor view and hides the action bar; showing clears the flags and shows the bar
 * again. The visible field tracks the current state, toggle flips it, and an optional listener
 * hears every change. Call setup once to follow the changes the system makes by itself.
 */
package it.telberio.base.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI and the action bar of an activity. The flags are the
 * View.SYSTEM_UI_FLAG_* values set on the anchor view while hidden.
 */
public class SystemUiHider {

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private Activity activity;
    private View anchorView;
    private int flags;
    /**
     * Starts as true, matching the state of an activity when it is created.
     */
    private boolean visible = true;
    private OnVisibilityChangeListener listener;

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(activity, anchorView, flags);
    }

    private SystemUiHider(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;
    }

    /**
     * Follows the system: when it shows its UI again by itself, the controls come back too.
     */
    public void setup() {
        anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The UI comes back only when none of the flags remain and the hider still records
                // the UI as hidden. For example, with flags FULLSCREEN|HIDE_NAVIGATION, the system
                // clearing both gives (visibility & flags) == 0, so setVisible(true) runs and the
                // action bar returns.
                if ((visibility & flags) == 0 && !visible) {
                    setVisible(true);
                }
            }
        });
    }

    public void toggle() {
        setVisible(!visible);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;

        // SYSTEM_UI_FLAG_VISIBLE is 0, so showing clears every flag on the view, not only the ones
        // in flags.
        anchorView.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : flags);

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        // The listener is told after the view and the action bar are updated, including when the
        // system started the change.
        if (listener != null) {
            listener.onVisibilityChange(visible);
        }
    }
}
