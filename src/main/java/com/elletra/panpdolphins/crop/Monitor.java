package com.elletra.panpdolphins.crop;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity base of the crop screens: tells its listeners when it is destroyed, so that a
 * background job started from it can drop its progress dialog.
 */
public class Monitor extends Activity {

    public interface LifeCycleListener {
        void onActivityDestroyed(Monitor activity);
    }

    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        mListeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        // Listeners hear of the destroy only after the activity's own onDestroy has run.
        super.onDestroy();
        // A copy is walked because a listener may remove itself in its callback, as the one of
        // Util.startBackgroundJob does.
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
