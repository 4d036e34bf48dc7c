// Stand-in for com.crashlytics.android.Crashlytics (the Crashlytics kit for Fabric), which Maven
// Central does not serve. Called members only; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
