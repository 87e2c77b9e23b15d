// Stand-in for the Answers analytics kit, which is not served here: each event is written to the
// log under the tag "Answers" instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    @Override
    public String toString() {
        return "Answers";
    }
}
