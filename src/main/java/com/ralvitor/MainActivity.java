package com.ralvitor;

import com.facebook.react.ReactActivity;

/** The launcher activity: hosts the JavaScript app's main component. */
public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        // Must equal the name JavaScript registers its root component under.
        return "ralvitor";
    }
}
