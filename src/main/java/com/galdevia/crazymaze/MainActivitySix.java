package com.galdevia.crazymaze;

/**
 * Level 6, the last. It plays on level 5's scrolling screen with its own walls, path, analytics
 * category and saved level, and its next-level button starts again at level 1's loading screen.
 */
public class MainActivitySix extends MainActivityFive {
    public MainActivitySix() {
        super("level6_", LoadingLevelZeroScreenActivity.class);
    }
}
