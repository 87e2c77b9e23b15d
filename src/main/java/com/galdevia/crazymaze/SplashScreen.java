/*
 * Runs the game's opening menu screen: it starts crash reporting and ads, loops a background
 * video, animates the title and ball, and greets the player with a toast. Every click handler
 * reads the shared soundOn flag and plays the one click sound from the shared SoundPool, while the
 * sound choice persists in default shared preferences as the string "on" or "off". Buttons open
 * the store, a privacy page or a social page, start MainActivity, or show a level list whose
 * choice launches a loading screen and finishes this activity. The ad view is paused, resumed and
 * destroyed with the activity, and the SoundPool is released in onDestroy.
 */
package com.galdevia.crazymaze;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

/**
 * Activity whose state is built entirely in onCreate; onResume, onPause and onDestroy then act on
 * the video, ad, progress bar and sound pool that onCreate created.
 */
public class SplashScreen extends Activity {

    /**
     * Menu buttons found in onCreate; the level-choice handlers hide most of them together before
     * leaving the screen.
     */
    private ImageButton exitRoundButton, rateButton, logoButton, privacyButton, soundButton, emojiWarButton, boxingCalButton, christmasEmojiWarButton, digitalWarButton;
    private Button startButton, instructionButton;
    /**
     * Pool holding the click sound; created in onCreate and released in onDestroy, so no handler
     * may play from it after the activity is destroyed.
     */
    private SoundPool sounds;
    /**
     * Sound id returned by SoundPool.load, passed to every play call.
     */
    private int sPressButton;
    /**
     * Default preferences hold "username", read only for the greeting, and "sound", which stores
     * "on" or "off".
     */
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * In-memory copy of the "sound" preference, so handlers can decide whether to click without
     * reading preferences each time.
     */
    private boolean soundOn = true;
    /**
     * Made visible whenever the user leaves for another screen or app, and hidden again by
     * onResume when this screen returns.
     */
    private ProgressBar progressBar;
    private AdView adView;
    private ImageView crazyWord;
    private VideoView videoView;

    /**
     * Builds the whole screen in one pass; the order matters only where a view is used, because
     * each findViewById must follow setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts first so that failures in the rest of setup are reported, and so
        // that the Answers event logged by the logo button has an initialised kit.
        Fabric.with(this, new Crashlytics());

        // The ads SDK is initialised before the first loadAd request a few lines below.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        setContentView(R.layout.activity_splash);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The ball and title animations come from XML resources and start as soon as the views are
        // found.
        ImageView ball = (ImageView) findViewById(R.id.ball);
        Animation ball_roll = AnimationUtils.loadAnimation(this,R.anim.ball_roll);
        ball.startAnimation(ball_roll);

        crazyWord = (ImageView)findViewById(R.id.crazyMazeImageView);
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.title_flash);
        crazyWord.startAnimation(anim);

        // Alpha pulse from full opacity to 30 percent over 600 ms; REVERSE with INFINITE repeats
        // makes it fade back, so one full cycle takes 1.2 seconds.
        mAnimation = new AlphaAnimation(1, 0.3f);
        mAnimation.setDuration(600);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);

        // The media controller is attached but hidden, so the background video shows no playback
        // controls.
        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        mc.setVisibility(View.GONE);
        // A raw resource is addressed by package name plus its numeric resource id in an
        // android.resource URI.
        videoView.setVideoURI(Uri.parse("android.resource://com.galdevia.crazymaze/" + R.raw.background_video));
        videoView.start();
        // Restarting on completion makes the background video loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar2);
        exitRoundButton = (ImageButton) findViewById(R.id.exitRoundButton);
        startButton = (Button) findViewById(R.id.startButton);
        instructionButton = (Button) findViewById(R.id.instructionButton);
        // Get the app's shared preferences
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // A single editor is kept and reused by the sound toggle, with commit writing each change
        // synchronously.
        prefsEditor = appSharedPrefs.edit();

        // A saved username gives a long toast that includes the name; otherwise a short generic
        // welcome is shown.
        if (appSharedPrefs.contains("username")) {
            Toast toast = Toast.makeText(this, getString(R.string.coffee_unicode) + " " + getString(R.string.welcome) + " " + appSharedPrefs.getString("username", "") + " " + getString(R.string.coffee_unicode), Toast.LENGTH_LONG);
            // Centred, then moved 350 pixels up from the centre so the toast sits above the middle
            // of the screen.
            toast.setGravity(Gravity.CENTER, 0, -350);
            toast.show();

        } else {
            Toast toast = Toast.makeText(this, getString(R.string.coffee_unicode) + " " + getString(R.string.welcome) + " " + getString(R.string.coffee_unicode), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, -350);
            toast.show();

        }


        // Up to 10 sounds can play at once on the music stream; the last argument is the
        // sample-rate quality.
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sPressButton = sounds.load(this, R.raw.button, 1);

        soundButton = (ImageButton) findViewById(R.id.soundButton);
        // An existing preference sets both the icon and soundOn; with no preference, "on" is
        // written so the toggle below always finds a value, and the icon keeps its layout default.
        if (appSharedPrefs.contains("sound")) {
            if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
                soundButton.setImageResource(R.drawable.sound_on);
                soundOn = true;
            } else {
                soundButton.setImageResource(R.drawable.sound_off);
                soundOn = false;
            }
        } else {
            prefsEditor.putString("sound", "on");
            prefsEditor.commit();
            soundOn = true;
        }
        // The toggle flips the stored string rather than soundOn, and the click plays before the
        // flip, so turning sound off still clicks once while turning it on is silent.
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // play arguments: full left and right volume, priority 0, no loop, normal rate 1.
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
                    soundButton.setImageResource(R.drawable.sound_off);
                    prefsEditor.putString("sound", "off");
                    prefsEditor.commit();
                    soundOn = false;
                } else {
                    soundButton.setImageResource(R.drawable.sound_on);
                    prefsEditor.putString("sound", "on");
                    prefsEditor.commit();
                    soundOn = true;
                }
            }
        });

        logoButton = (ImageButton) findViewById(R.id.galdeVia);
        // Logo press logs an Answers custom event and opens the studio page built by getFBIntent.
        logoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                // The progress bar is shown while the other app opens and stays up until onResume
                // hides it on return.
                progressBar.setVisibility(View.VISIBLE);

                Intent facebookIntent = getFBIntent(SplashScreen.this, "Example-Studio-000000000000000");
                Answers.getInstance().logCustom(new CustomEvent("DeCoSolution Press"));

                if (facebookIntent != null) {
                    startActivity(facebookIntent);
                }
            }
        });

        rateButton = (ImageButton) findViewById(R.id.rateButton);
        // Opens this app's store listing through the market scheme, which the store app handles.
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                progressBar.setVisibility(View.VISIBLE);
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galdevia.crazymaze"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no store app: the store's web page instead
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.galdevia.crazymaze")));
                }

            }
        });

        privacyButton = (ImageButton) findViewById(R.id.privacyButton);
        // Opens the privacy policy page in whatever app handles web links.
        privacyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                progressBar.setVisibility(View.VISIBLE);
                Intent privacy = new Intent(Intent.ACTION_VIEW);
                privacy.setData(Uri.parse("https://privacy.example/index.html"));
                startActivity(privacy);
            }
        });

        emojiWarButton = (ImageButton) findViewById(R.id.emojiWarButton);
        // Opens a store search for the studio's games, falling back to the web search when no app
        // handles the market scheme.
        emojiWarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                progressBar.setVisibility(View.VISIBLE);
                Intent emojiWar = new Intent(Intent.ACTION_VIEW);
                emojiWar.setData(Uri.parse("market://search?q=Example Studio games"));
                try {
                    startActivity(emojiWar);
                } catch (ActivityNotFoundException e) {
                    // no store app: the store's web search instead
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=Example Studio games")));
                }
            }
        });

        // The round exit button reuses the back-key handling, so both show the same confirmation
        // dialog.
        exitRoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Start goes straight to MainActivity with no level choice.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startButton.clearAnimation();
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }

                Intent roundStart = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(roundStart);
                // finish removes the menu from the back stack, so back from the game does not
                // return here.
                finish();



            }
        });

        // Shows a dialog listing seven entries; the list position picked chooses which screen is
        // launched.
        instructionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }


                // Order of this array fixes the switch below: positions 0 to 5 are the six level
                // tabs and position 6 is the cloud mazes entry.
                String[] levels = new String[]{getString(R.string.tab_one), getString(R.string.tab_two), getString(R.string.tab_three), getString(R.string.tab_four), getString(R.string.tab_five), getString(R.string.tab_six), getString(R.string.Mazes_in_Cloud)};
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                // The custom layout supplies the ListView; passing a null parent means the dialog
                // takes the view as its whole content.
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_selection, null);
                builder.setView(dialogView);
                ListView listView = (ListView) dialogView.findViewById(R.id.levelListView);
                listView.setAdapter(new ArrayAdapter<String>(SplashScreen.this, android.R.layout.simple_list_item_1, levels));
                // The dialog is final so the item listener can dismiss it.
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Custom drawable for the pressed list item.
                listView.setSelector(R.drawable.sky);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Every case does the same steps and differs only in the target activity,
                        // so a new entry needs both an array item above and a matching case here.
                        switch (position) {
                            // Position 0, the first tab, opens the level zero loading screen.
                            case 0: {

                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }

                                // Hiding the menu buttons and showing the progress bar keeps them
                                // from being pressed again while the next activity starts.
                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                // The dialog is dismissed before finish so it is not left attached
                                // to a finishing activity.
                                alertDialog.dismiss();
                                Intent levelZero = new Intent(SplashScreen.this, LoadingLevelZeroScreenActivity.class);
                                startActivity(levelZero);
                                // Finishing here means back from the loading screen leaves the app
                                // rather than returning to this menu.
                                finish();

                                break;
                            }
                            case 1: {

                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }
                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                alertDialog.dismiss();
                                Intent levelOne = new Intent(SplashScreen.this, LoadingLevelOneScreenActivity.class);
                                startActivity(levelOne);
                                finish();

                                break;
                            }
                            case 2: {
                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }
                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                alertDialog.dismiss();
                                Intent levelTwo = new Intent(SplashScreen.this, LoadingLevelTwoScreenActivity.class);
                                startActivity(levelTwo);
                                finish();

                                break;
                            }
                            case 3: {
                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }
                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                alertDialog.dismiss();
                                // Positions 3, 4 and 5 start their loading screens inline instead
                                // of through a named Intent variable.
                                startActivity(new Intent(SplashScreen.this, LoadingLevelThreeScreenActivity.class));

                                finish();

                                break;

                            }
                            case 4: {
                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }
                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                alertDialog.dismiss();
                                startActivity(new Intent(SplashScreen.this, LoadingLevelFourScreenActivity.class));

                                finish();

                                break;

                            }
                            case 5: {
                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }
                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                alertDialog.dismiss();
                                startActivity(new Intent(SplashScreen.this, LoadingLevelFiveScreenActivity.class));

                                finish();

                                break;

                            }
                            // Position 6, the last array entry, opens the cloud mazes screen
                            // instead of a numbered loading screen.
                            case 6: {
                                if (soundOn) {
                                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                                }

                                startButton.setVisibility(View.INVISIBLE);
                                startButton.clearAnimation();
                                instructionButton.setVisibility(View.INVISIBLE);
                                exitRoundButton.setVisibility(View.INVISIBLE);
                                soundButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                logoButton.setVisibility(View.INVISIBLE);
                                rateButton.setVisibility(View.INVISIBLE);
                                emojiWarButton.setVisibility(View.INVISIBLE);
                                alertDialog.dismiss();
                                Intent mazeCloud = new Intent(SplashScreen.this, MazesInCloud.class);
                                startActivity(mazeCloud);
                                finish();
                                break;

                            }
                            // With exactly seven list items no other position arises, so nothing
                            // happens here.
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the default back behaviour, which would simply finish, with a yes/no confirmation
     * dialog.
     */
    public void onBackPressed() {
        if (soundOn) {
            sounds.play(sPressButton, 1, 1, 0, 0, 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The exit layout becomes the dialog body; the buttons are added by the builder.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit,null);
        builder.setView(dialogView);
        // The dialog clicks play at 0.7 volume, quieter than the menu's full-volume clicks.
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                finish();

                // After finish, System.exit ends the whole process, so any other activities in it
                // also stop.
                System.exit(0);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // cancel closes the dialog and leaves the menu running.
                dialog.cancel();
            }
        });
        builder.show();


    }

        /**
         * Also runs right after onCreate, so on first launch the video URI is set and started a
         * second time; on later returns it restarts the background video.
         */
        @Override
    public void onResume() {
            super.onResume();
            videoView.setVideoURI(Uri.parse("android.resource://com.galdevia.crazymaze/" + R.raw.background_video));
            videoView.start();
            // Hides the bar that button handlers showed before leaving, so it is gone when the
            // user comes back.
            progressBar.setVisibility(View.INVISIBLE);
        // Ad view calls are guarded against null throughout the lifecycle methods.
        if (adView != null) {
            adView.resume();
        }
    }
    /**
     * Alpha pulse built in onCreate; it is declared here, after the methods, but is an ordinary
     * instance field.
     */
    private Animation mAnimation;

    /**
     * The ad view is destroyed before super.onDestroy, as the existing note asks.
     */
    @Override
    public void onDestroy() {
        // Destroy an AdView before destroying its parent Activity.
        if (adView != null) {
            adView.destroy();
        }
        sounds.release();  // the pool and its loaded sound are made anew in onCreate

        super.onDestroy();
    }

    /**
     * Pauses the ad view before the activity pauses; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
       super.onPause();
    }


    /**
     * Returns a view intent for the given page id on both paths, so callers always get a non-null
     * intent.
     */
    private Intent getFBIntent(Context context, String facebookId) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws when the named app is not installed, which sends control to
            // the catch block below.
            packageManager.getPackageInfo("com.facebook.katana", 0);

            // With the app installed, this URI has the app open the web page inside itself.
            String FACEBOOK_URL1 = "fb://facewebmodal/f?href=https://www.facebook.com/" + facebookId;

            return new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL1));
        } catch (Exception e) {

            // Any exception, not only a missing package, falls back to the plain https page for
            // the same id.
            String FACEBOOK_URL2 = "https://www.facebook.com/" + facebookId;

            return new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL2));
        }
    }

}
