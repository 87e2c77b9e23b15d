package com.galdevia.crazymaze;

/**
 * The loading screen of level 4.
 */
public class LoadingLevelThreeScreenActivity extends LoadingLevelZeroScreenActivity {
    public LoadingLevelThreeScreenActivity() {
        super(R.string.tab_four, MainActivityFour.class);
    }
}
