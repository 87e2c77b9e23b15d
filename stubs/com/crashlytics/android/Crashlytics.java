// Stand-in for the Crashlytics crash-report kit, which is not served here: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    @Override
    public String toString() {
        return "Crashlytics";
    }
}
