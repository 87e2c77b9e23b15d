package com.galdevia.crazymaze;

/**
 * The loading screen of level 6.
 */
public class LoadingLevelFiveScreenActivity extends LoadingLevelZeroScreenActivity {
    public LoadingLevelFiveScreenActivity() {
        super(R.string.tab_six, MainActivitySix.class);
    }
}
