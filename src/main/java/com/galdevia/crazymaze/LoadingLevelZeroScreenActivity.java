package com.galdevia.crazymaze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * Shows the level's name and a spinner for a moment, then opens level 1 with the extras it was
 * given (a cloud maze comes as "saved_maze_json_string") and finishes. The other loading screens
 * are this one with another level.
 */
public class LoadingLevelZeroScreenActivity extends Activity {
    private final int LOADING_TIME = 1500;  // milliseconds the loading view shows
    private final int levelName;
    private final Class<?> level;

    public LoadingLevelZeroScreenActivity() {
        this(R.string.tab_one, MainActivity.class);
    }

    protected LoadingLevelZeroScreenActivity(int _levelName, Class<?> _level) {
        levelName = _levelName;
        level = _level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ((TextView) findViewById(R.id.loadingText)).setText(levelName);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The level takes any extras as a maze, so only the given ones are handed on.
                startActivity(new Intent(LoadingLevelZeroScreenActivity.this, level).replaceExtras(getIntent()));
                finish();
            }
        }, LOADING_TIME);
    }
}
