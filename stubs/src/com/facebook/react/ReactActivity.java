package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): the activity that hosts the JavaScript app. It brings up the application's React
 * Native host with itself as the current activity, and clears that when it is destroyed;
 * without the JavaScript engine it shows the name of the component it would run.
 */
public abstract class ReactActivity extends Activity {
    protected abstract String getMainComponentName();

    /**
     * The host is resumed here in onCreate; React Native resumes it in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostResume(this);
        TextView view = new TextView(this);
        view.setText(getMainComponentName());
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostDestroy();
        super.onDestroy();
    }
}
