package com.galdevia.crazymaze;

/**
 * The loading screen of level 5.
 */
public class LoadingLevelFourScreenActivity extends LoadingLevelZeroScreenActivity {
    public LoadingLevelFourScreenActivity() {
        super(R.string.tab_five, MainActivityFive.class);
    }
}
