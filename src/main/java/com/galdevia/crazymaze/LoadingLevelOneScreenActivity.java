package com.galdevia.crazymaze;

/**
 * The loading screen of level 2.
 */
public class LoadingLevelOneScreenActivity extends LoadingLevelZeroScreenActivity {
    public LoadingLevelOneScreenActivity() {
        super(R.string.tab_two, MainActivityOne.class);
    }
}
