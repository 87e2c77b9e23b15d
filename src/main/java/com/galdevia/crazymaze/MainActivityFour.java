package com.galdevia.crazymaze;

/**
 * Level 4. It plays on level 3's screen with its own walls, path, ball, analytics category and
 * saved level, and its next-level button opens level 5's loading screen.
 */
public class MainActivityFour extends MainActivityThree {
    public MainActivityFour() {
        super("level4_", LoadingLevelFourScreenActivity.class);
    }
}
