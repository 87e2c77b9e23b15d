package com.galdevia.crazymaze;

/**
 * The loading screen of level 3.
 */
public class LoadingLevelTwoScreenActivity extends LoadingLevelZeroScreenActivity {
    public LoadingLevelTwoScreenActivity() {
        super(R.string.tab_three, MainActivityThree.class);
    }
}
