/*
 * Runs one playable maze level. The grid of maze units in the screen's table is read into a
 * MazeGraph, which the player edits, builds into links, and then solves in one of two ways:
 * tilting the device to roll a ball, or letting a background breadth-first search paint the
 * shortest path. Button handlers move the screen through a set order: edit walls, build (which
 * locks the maze and collects wall rectangles), play, then clear to edit again or go on. The
 * accelerometer handler and the wall-bouncing runnable share the ball's position and velocity
 * fields on one thread. Mazes can also come as JSON from the launching intent, be generated at
 * random, or be saved with a thumbnail through FirebaseDatabase1.
 */
package com.galdevia.crazymaze;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own accelerometer listener, registered in onResume and removed in onPause
 * and onStop, so ball physics run only while the screen is in front.
 */
public class MainActivityThree extends AppCompatActivity implements SensorEventListener {

    private ImageButton randomMazeButton;
    private Button fillWall;
    private Button clearWallButton;
    private Button aiButton;
    private Button humanButton;
    private Button builtMazeButton;
    private Button loadMazeButton;
    private Button saveMazeButton;
    private EditText input;
    private EditText makerName;
    private ProgressBar progressBar;
    private BallView ballView;
    /**
     * True from the moment the human button places the ball until 100 sensor events have passed;
     * during that time the ball is held at the start center.
     */
    private boolean ballAppearFirstTime = false;
    private SensorManager sensorManager;
    private float xCenter;
    private float yCenter;
    /**
     * Ball acceleration and velocity per screen axis. They are written by onSensorChanged and by
     * WallAndCornerBouncingThread, which flips a velocity's sign on a bounce. Nothing here resets
     * the velocities when a new round starts.
     */
    private float mAx, mVx, mAy, mVy;
    /**
     * FACTOR_FRICTION over GRAVITY damps tilt by how flat the device lies. FACTOR_BOUNCEBACK keeps
     * 70% of the speed after a bounce and also sets how deep the wall hit band is. mDeltaT is the
     * time step assumed per sensor event.
     */
    private final float FACTOR_FRICTION = 0.7f, GRAVITY = 9.80f, FACTOR_BOUNCEBACK = 0.7f, mDeltaT = 0.5f;
    /**
     * Ball radius in view pixels, read back from ballView after the human button sizes the ball;
     * every border, wall and goal test uses it.
     */
    private float radius;
    /**
     * Counts sensor events while the ball is held at the start; the human button resets it to 0
     * for each round.
     */
    int count = 0;
    /**
     * Gates onSensorChanged: only the human button turns it on, while reaching the goal, pressing
     * AI, or clearing turns it off.
     */
    private Boolean ballViewOn = false;
    /**
     * startCenter and endMazeCenter are (x, y) pairs taken from the graph when a hand-played round
     * begins.
     */
    private float[] startCenter, endMazeCenter, endMazeCorr;
    private float meanWallyCenter;
    /**
     * Each entry is read by the bounce check as [left x, right x, top y, bottom y] of one wall;
     * the build button fills it and the clear button empties it.
     */
    private List<float[]> locWallList;
    /**
     * Pause between search steps that is handed to the graph; the human path check sets it to 0
     * for its search and then restores this value.
     */
    private final int SLEEP_TIME = 5;
    /**
     * Set by readMazeXML; the save dialog later captures its drawing as the maze thumbnail.
     */
    private TableLayout tableLayout;
    private String unitName;
    /**
     * Scratch values filled for each unit while readMazeXML parses resource names.
     */
    int unitRow, unitColumn;
    private MazeGraph mazeGraph;
    private Button nextLevelButton;
    /**
     * Level prefix such as "level3_". The character at index 5 is the level digit, used for the
     * analytics category, the cloud list and the saved difficulty; the whole prefix goes in front
     * of saved maze names and is handed to the graph and views to pick their graphics.
     */
    private final String LEVEL;
    // the analytics category, "Level N" for LEVEL "levelN_"
    private final String CATEGORY;
    // the loading screen that the next-level button opens
    private final Class<?> NEXT_LEVEL;

    public MainActivityThree() {
        // With "level3_", CATEGORY becomes "Level 3" and the next-level button opens
        // LoadingLevelThreeScreenActivity.
        this("level3_", LoadingLevelThreeScreenActivity.class);
    }

    // Level 4 plays on this screen, with its own level and next level.
    protected MainActivityThree(String level, Class<?> nextLevel) {
        // The level string must have at least six characters, because substring(5, 6) takes the
        // single character at index 5; for "level4_" that is "4", giving "Level 4".
        LEVEL = level;
        CATEGORY = "Level " + level.substring(5, 6);
        NEXT_LEVEL = nextLevel;
    }

    private Switch mySwitch;
    private Gson gson;
    private List<Integer[]> savedMaze;
    /**
     * Gson type token for List<Integer[]>, needed because the generic element type would otherwise
     * be lost when parsing the maze JSON from the intent.
     */
    private Type type;
    private SoundPool sounds;
    /**
     * Sample ids returned by SoundPool.load and passed to play; each play call below checks
     * soundOn first.
     */
    private int sDrop, sHitting, sLaser, sPressButton, sAI, sWallFill;
    private boolean soundOn = false;
    /**
     * Holds the keys firstTimeLogIn, sound, username and user_password used throughout this
     * screen.
     */
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readMazeXML looks up the table and its first row in this layout, so the content view
        // must be set before the graph is read.
        setContentView(R.layout.levelthree_activity_main);

        // Log to Answers
        Answers.getInstance().logCustom(new CustomEvent("Maze Level Play")
                .putCustomAttribute("Category", CATEGORY));

        //Specify SharedPreference
        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        gson = new Gson();
        savedMaze = new ArrayList<Integer[]>();
        type = new TypeToken<List<Integer[]>>(){}.getType();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Sound initialization
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sDrop = sounds.load(this, R.raw.balldrop, 1);
        sHitting = sounds.load(this, R.raw.hit_wall, 4);
        sLaser = sounds.load(this, R.raw.laser_beam, 3);
        sAI = sounds.load(this, R.raw.ai_path, 2);
        sWallFill = sounds.load(this, R.raw.wallfill, 5);
        sPressButton = sounds.load(this, R.raw.button, 1);

        // Sound is on unless it has been turned off in the settings
        if (appSharedPrefs.getString("sound", "").equals("off")) soundOn = false;
        else soundOn = true;

        // Read maze from the xml file
        mazeGraph = readMazeXML();
        // Bricks are styled for this level, and the search pause is set before any search can run.
        mazeGraph.setAllRockBrickSimple(LEVEL);
        mazeGraph.setSleepTimeBFS(SLEEP_TIME);

        // Setting up the banner animation
        ImageView banner = (ImageView) findViewById(R.id.levelBanner);
        Animation bannerDebut = AnimationUtils.loadAnimation(this, R.anim.levelbanner_debut);
        banner.startAnimation(bannerDebut);
        banner.setVisibility(View.INVISIBLE);
        ImageView bannerBackground = (ImageView) findViewById(R.id.levelBannerBackground);
        Animation bannerFadeOut = AnimationUtils.loadAnimation(this, R.anim.levelbanner_background);
        bannerBackground.startAnimation(bannerFadeOut);
        bannerBackground.setVisibility(View.INVISIBLE);

        // Set random start and end points
        mazeGraph.setMazeStartPoint(new Random().nextInt(mazeGraph.getMazeRowNum()), mazeGraph.getMazeColumnNum()-1
                -new Random().nextInt(8));
        mazeGraph.setMazeEndPoint(new Random().nextInt(mazeGraph.getMazeRowNum()), new Random().nextInt(8));

        // Setting up button animation
        Animation mAnimation = new AlphaAnimation(1.0f, 0.3f);
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);

        // Setup progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ballView = (BallView) findViewById(R.id.ballView);
        ballView.setLevel(LEVEL);
        nextLevelButton = (Button) findViewById(R.id.nextLevelButton);

        // Setup the case when load a maze from the cloud
        Bundle extras = getIntent().getExtras();
        // Extras are present when the screen is opened with a maze picked from the cloud list. Its
        // JSON is parsed with the List<Integer[]> token and loaded over the layout's maze.
        if (extras != null){
            String mazeInJsonString = extras.getString("saved_maze_json_string");
            ArrayList<Integer[]> savedMaze = gson.fromJson(mazeInJsonString, type);
            mazeGraph.loadSavedMaze(savedMaze);
        }

        // The very first time the user has log in
        if (!appSharedPrefs.contains("firstTimeLogIn")) {
            prefsEditor.putString("firstTimeLogIn","yes");
            prefsEditor.commit();

            Toast instruction = Toast.makeText(this, R.string.construct_maze, Toast.LENGTH_LONG);
            instruction.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL, 0, -150);
            instruction.show();

            // Get the parameter of the screen for toast adjustment
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            Toast message = Toast.makeText(this, R.string.random_button_indication, Toast.LENGTH_LONG);
            // The tip sits in the bottom end corner, offset by a seventh of the width and a 28th
            // of the height; for example, 1080 by 1920 gives offsets of 154 and 68.
            message.setGravity(Gravity.END|Gravity.BOTTOM, width/7, height/28);
            message.show();
        }

        randomMazeButton = (ImageButton) findViewById(R.id.createRandomMazeButton);
        // Returning true on ACTION_DOWN is what makes the view deliver the later ACTION_UP that
        // removes the tint; other actions return false and are passed on.
        randomMazeButton.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                        randomMazeButton.setColorFilter(Color.argb(100,255, 255,255));
                        // A fresh random layout sized to the graph replaces whatever walls the
                        // player had drawn.
                        ArrayList<Integer[]> mapInfoRandom = new RandomMaze(mazeGraph.getMazeRowNum(), mazeGraph
                                .getMazeColumnNum(), LEVEL).create();
                        mazeGraph.loadSavedMaze(mapInfoRandom);

                        // Log to Answers
                        Answers.getInstance().logCustom(new CustomEvent("Random Maze Press")
                                .putCustomAttribute("Category", CATEGORY));
                        return true;
                    case MotionEvent.ACTION_UP:
                        randomMazeButton.clearColorFilter();
                        return true;
                }
                return false;
            }
        });

        builtMazeButton = (Button) findViewById(R.id.builtButton);
        builtMazeButton.startAnimation(mAnimation);
        // Determine if the button builtMazeButton (build the maze links) is pressed.
        builtMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);

                // Unchecking the switch fires its listener, which locks the graph against edits
                // before the links are rebuilt.
                mySwitch.setChecked(false);
                // Old links are dropped first, so that building again after editing does not keep
                // links from the earlier layout.
                mazeGraph.clearAllMazeLink();
                mazeGraph.linkMaze();
                humanButton.setVisibility(View.VISIBLE);
                humanButton.startAnimation(mAnimation);
                aiButton.setVisibility(View.VISIBLE);
                // After building, only play (human or AI) and saving remain; loading, clearing,
                // filling and random generation are hidden until the round ends.
                saveMazeButton.setVisibility(View.VISIBLE);
                loadMazeButton.setVisibility(View.INVISIBLE);
                builtMazeButton.clearAnimation();
                builtMazeButton.setVisibility(View.INVISIBLE);
                clearWallButton.setVisibility(View.INVISIBLE);
                fillWall.setVisibility(View.INVISIBLE);
                randomMazeButton.setVisibility(View.INVISIBLE);
                // The bounce check iterates this list on every sensor event while the ball
                // rolls.
                locWallList = mazeGraph.getWallLoc();
            }
        });

        fillWall = (Button) findViewById(R.id.fillWall);
        // Determine if the button fillWall is pressed
        fillWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                mazeGraph.fillAllWall();
                if (soundOn) sounds.play(sWallFill, 0.3f, 0.3f, 0, 0, 1);
            }
        });

        clearWallButton = (Button) findViewById(R.id.clearButton);
        // Determine if the button clearWallButton is pressed.
        clearWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                // Start and end points, links and walls are all removed and the units redrawn
                // before fresh random endpoints are placed below.
                mazeGraph.deleteStartEndPoint();
                mazeGraph.clearAllMazeLink();
                mazeGraph.deleteAllWall();
                mazeGraph.invalidateAllMaze();

                builtMazeButton.setVisibility(View.VISIBLE);
                builtMazeButton.startAnimation(mAnimation);
                ballView.setVisibility(View.INVISIBLE);
                nextLevelButton.setVisibility(View.INVISIBLE);
                saveMazeButton.setVisibility(View.INVISIBLE);
                loadMazeButton.setVisibility(View.VISIBLE);
                // Checking the switch unlocks the graph through its listener, so walls can be
                // edited again.
                mySwitch.setChecked(true);
                ballViewOn = false;
                locWallList = new ArrayList<float[]>();
                fillWall.setVisibility(View.VISIBLE);
                randomMazeButton.setVisibility(View.VISIBLE);
                mazeGraph.setMazeStartPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),
                        mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(8));
                mazeGraph.setMazeEndPoint(new Random().nextInt(mazeGraph.getMazeRowNum()), new Random().nextInt(8));
            }
        });

        aiButton = (Button) findViewById(R.id.aIButton);
        //Determine if the button that will turn control to AI is pressed.
        aiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                // Stops any hand-played round so that sensor events no longer move the ball while
                // the search runs.
                ballViewOn = false;
                ballView.setVisibility(View.INVISIBLE);
                humanButton.clearAnimation();

                // Log to Answers
                Answers.getInstance().logCustom(new CustomEvent("AI Play")
                        .putCustomAttribute("Category", CATEGORY));
                // Only search once the switch is off, i.e. the maze is locked after being built
                if (!mySwitch.isChecked()) {
                    // Start the task (Asynctask) that will find the path (using BFS)
                    new FindPathTask().execute(mazeGraph);
                }
            }
        });

        humanButton = (Button) findViewById(R.id.humanButton);
        //Determine if the button for human to roll the ball is pressed.
        humanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                // The bar stays up until the ball is released after 100 sensor events, or until
                // the no-path branch hides it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.invalidate();

                // Log to Answers
                Answers.getInstance().logCustom(new CustomEvent("Human Play")
                        .putCustomAttribute("Category", CATEGORY));

                // Check if any path exist (using BFS), on the UI thread, so with no pause between steps
                mazeGraph.setSleepTimeBFS(0);
                // An empty list means start and end are not connected. The UI then drops both play
                // buttons and leaves clear as the way forward.
                if (mazeGraph.breadthFirstSearch().isEmpty()) {
                    Toast.makeText(MainActivityThree.this, getString(R.string.human_no_path), Toast.LENGTH_SHORT).show();
                    humanButton.setVisibility(View.INVISIBLE);
                    humanButton.clearAnimation();
                    aiButton.setVisibility(View.INVISIBLE);
                    clearWallButton.setVisibility(View.VISIBLE);
                    mySwitch.setChecked(false);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // If any path exist, then the ball will appear at the center of the start unit and the user
                    // rolls it around to find the path to the end point
                    humanButton.clearAnimation();
                    humanButton.setVisibility(View.INVISIBLE);
                    ballView.setVisibility(View.VISIBLE);
                    startCenter = mazeGraph.getStartMazeCenter();
                    ballAppearFirstTime = true;
                    count = 0;
                    // The ball's physics position starts at the start unit's center.
                    xCenter = startCenter[0];
                    yCenter = startCenter[1];
                    ballView.setBallLoc(xCenter, yCenter);
                    // The ball diameter setting is a third of the start unit's shorter side; for
                    // example, a 90 by 60 unit gives 20. The radius is then read back from the
                    // view.
                    float height = mazeGraph.getStartMaze().getHeight();
                    float width = mazeGraph.getStartMaze().getWidth();
                    if (height > width) ballView.setBallSize(width / 3F);
                    else ballView.setBallSize(height / 3F);
                    radius = ballView.getRadius();
                    ballViewOn = true;
                    if (soundOn) sounds.play(sLaser, 0.02f, 0.02f, 0, 0, 1);
                    ballView.setColorPickBall(60);
                    // The end center is both drawn as the target circle and used for the goal test
                    // in onSensorChanged.
                    endMazeCenter = mazeGraph.getEndMazeCenter();
                    ballView.setEndCircleLoc(endMazeCenter[0], endMazeCenter[1]);
                    Toast.makeText(MainActivityThree.this, getString(R.string.start_roll), Toast.LENGTH_SHORT).show();
                }
                mazeGraph.setSleepTimeBFS(SLEEP_TIME);  // the AI's search, off the UI thread, keeps its pause
            }
        });

        // Go to next level
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                // Opens the next screen given to the constructor and finishes this one.
                startActivity(new Intent(MainActivityThree.this, NEXT_LEVEL));
                finish();
            }
        });

        mySwitch = (Switch) findViewById(R.id.mySwitch);
        // The maze starts editable. The listener is attached after this call, so this first change
        // does not reach the graph; the graph's own initial state applies.
        mySwitch.setChecked(true);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The graph's edit lock follows the switch; every setChecked call in this class
                // goes through here.
                if (isChecked) mazeGraph.setMazeCanChangeTrue();
                else mazeGraph.setMazeCanChangeFalse();
            }
        });

        loadMazeButton = (Button) findViewById(R.id.loadMaze);
        loadMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                Intent loadMazeIntent = new Intent(MainActivityThree.this, MazesInCloud.class);
                // Passes just the level digit, such as "3", and finishes this screen; a maze
                // picked there comes back through the intent extras read in onCreate.
                loadMazeIntent.putExtra("level", LEVEL.substring(5,6));
                startActivity(loadMazeIntent);
                finish();
            }
        });

        saveMazeButton = (Button) findViewById(R.id.saveMaze);
        saveMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityThree.this);

                LayoutInflater inflater = MainActivityThree.this.getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.dialog_save, null);

                input = (EditText) dialoglayout.findViewById(R.id.mazeName);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter[] filterArray = new InputFilter[1];
                // Maze names are limited to 15 characters, and maker names below to 25.
                filterArray[0] = new InputFilter.LengthFilter(15);
                input.setFilters(filterArray);

                makerName = (EditText) dialoglayout.findViewById(R.id.makerName);
                makerName.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter[] filterArrayName = new InputFilter[1];
                filterArrayName[0] = new InputFilter.LengthFilter(25);
                makerName.setFilters(filterArrayName);
                // Once a username and password are stored, the maker field is hidden and
                // pre-filled, so the empty-field check below still passes.
                if (appSharedPrefs.contains("user_password") && appSharedPrefs.contains("username")) {
                    makerName.setVisibility(View.INVISIBLE);
                    makerName.setText(appSharedPrefs.getString("username", ""));
                }
                final RatingBar yourRating = (RatingBar) dialoglayout.findViewById(R.id.yourRating);
                yourRating.setRating(3);

                builder.setView(dialoglayout);
                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                        // If either field is empty, only a notice is shown and nothing is saved.
                        if (input.getText().toString().equals("") || input.getText().toString() == null ||
                                makerName.getText().toString().equals("") || makerName.getText().toString() == null) {
                            new AlertDialog.Builder(MainActivityThree.this)
                                    .setTitle(R.string.no_name_enter)
                                    .setPositiveButton("OK", null).show();
                        } else {
                            // Names containing any of the characters . # [ ] in either field are
                            // refused with a notice.
                            if (input.getText().toString().indexOf(".") < 0 && input.getText().toString().indexOf("#") < 0
                                    && input.getText().toString().indexOf("[") < 0 && input.getText().toString().indexOf("]") < 0
                                    && makerName.getText().toString().indexOf(".") < 0 && makerName.getText().toString().indexOf("#") < 0
                                    && makerName.getText().toString().indexOf("[") < 0 && makerName.getText().toString().indexOf("]") < 0) {

                                // The first time the user saves a maze, store the username and create a password
                                if (!appSharedPrefs.contains("user_password")) {
                                    String nameText = makerName.getText().toString();
                                    // Create a user password from the name and random bytes
                                    byte[] passwordBytes = new byte[24];
                                    new SecureRandom().nextBytes(passwordBytes);
                                    String userPassword = nameText + Base64.encodeToString(passwordBytes,
                                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                                    prefsEditor.putString("username", nameText);
                                    prefsEditor.commit();
                                    prefsEditor.putString("user_password", userPassword);
                                    prefsEditor.commit();
                                }

                                // Save the maze
                                savedMaze = mazeGraph.saveMaze();

                                String mazeInJson = gson.toJson(savedMaze);
                                // The level digit becomes the difficulty, for example 3 for
                                // "level3_".
                                int difficulty = Integer.parseInt(LEVEL.substring(5,6));
                                Date date = new Date();
                                String createTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);

                                // The grid's drawing is squashed to 80 by 122 without filtering,
                                // and the top 80 by 80 square is kept. PNG ignores the quality
                                // argument, and DEFAULT Base64 output contains line breaks.
                                tableLayout.setDrawingCacheEnabled(true);
                                tableLayout.buildDrawingCache();
                                Bitmap screenShot = Bitmap.createScaledBitmap(tableLayout.getDrawingCache(), 80, 122, false);
                                screenShot = Bitmap.createBitmap(screenShot, 0, 0, 80, 80);
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                screenShot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                String imageEncode = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);

                                FirebaseDatabase1 firebaseDatabase1 = new FirebaseDatabase1(MainActivityThree.this);
                                firebaseDatabase1.connect();
                                // The key is LEVEL plus the name, for example "level3_Spiral". The
                                // maker and password sent come from the stored preferences, not
                                // from the dialog field.
                                firebaseDatabase1.insertMaze(LEVEL + input.getText().toString(), mazeInJson,
                                        difficulty, appSharedPrefs.getString("username", ""), createTime, yourRating.getRating(),
                                        appSharedPrefs.getString("user_password", ""), imageEncode);
                            } else {
                                new AlertDialog.Builder(MainActivityThree.this)
                                        .setTitle(R.string.name_not_contatin)
                                        .setPositiveButton("OK", null).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    // When back button is pressed, just return to SplashScreen
    @Override
    public void onBackPressed() {
        // Back always goes to SplashScreen and finishes this screen, rather than returning to
        // whatever screen came before.
        if (soundOn) sounds.play(sPressButton, 1, 1, 0, 0, 1);
        this.startActivity(new Intent(MainActivityThree.this, SplashScreen.class));
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME sets how often onSensorChanged runs, and so how fast the ball moves,
        // since each event advances it one fixed step.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        sounds.release();  // the pool and its loaded sounds are made anew in onCreate
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (ballViewOn) {
            mAx = event.values[0];
            mAy = event.values[1];
            float mAz = event.values[2];
            // The factor shrinks tilt as the device lies flatter. With |z| at 9.8 the factor is 1
            // minus 0.7, or 0.3, so an x reading of 2 becomes 0.6; with the device upright (z near
            // 0) the tilt is kept in full.
            mAx = Math.signum(mAx) * Math.abs(mAx) * (1 - Math.abs(mAz) * FACTOR_FRICTION / GRAVITY);
            mAy = Math.signum(mAy) * Math.abs(mAy) * (1 - Math.abs(mAz) * FACTOR_FRICTION / GRAVITY);
            // The x reading grows when the device's left edge tips down, so it is subtracted to
            // roll the ball toward the lower side. Screen y grows downward, so y is added.
            mVx = mVx - mAx * mDeltaT;
            mVy = mVy + mAy * mDeltaT;
            // cap the roll speed
            if (mVx > 6) mVx = 6;
            if (mVx < -6) mVx = -6;
            if (mVy > 6) mVy = 6;
            if (mVy < -6) mVy = -6;
            // The new velocity plus half of a times dt squared (0.125 a) is halved. For example, v
            // = 6 and a = 0.6 give 0.5 × 6.075, about 3.04 px per event, which is the most the
            // speed cap allows beyond the acceleration term.
            xCenter = xCenter + (float) ((mVx + mAx * mDeltaT * mDeltaT * 0.5) * 0.5);
            yCenter = yCenter + (float) (0.5 * (mVy + mAy * mDeltaT * mDeltaT * 0.5));

            // Check if the ball hits the border of the view
            if (xCenter < radius) {
                xCenter = radius * 1.1f;
                mVx = -mVx * FACTOR_BOUNCEBACK;
                if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
            }
            if (yCenter < radius) {
                yCenter = radius * 1.2f;
                mVy = -mVy * FACTOR_BOUNCEBACK;
                if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
            }
            // The right and bottom limits come from the view's current size, so they follow layout
            // changes.
            if (xCenter > ballView.getWidth() - radius) {
                xCenter = ballView.getWidth() - radius * 1.1f;
                mVx = -mVx * FACTOR_BOUNCEBACK;
                if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
            }
            if (yCenter > ballView.getHeight() - radius) {
                yCenter = ballView.getHeight() - radius * 1.2f;
                mVy = -mVy * FACTOR_BOUNCEBACK;
                if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
            }

            // Check if the ball hits any wall or corner, on this thread so that no other one
            // moves the ball
            new WallAndCornerBouncingThread().run();

            // the ball stays at the start point for the first 100 sensor events
            if (ballAppearFirstTime && count < 100) {
                // The position computed above is overwritten, but the velocities keep building up
                // from the tilt while the ball is held.
                xCenter = startCenter[0];
                yCenter = startCenter[1];
                count++;
                // At the 100th held event, the ball is released and the progress bar from the
                // human button is hidden.
                if (count == 100) {
                    ballAppearFirstTime = false;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            ballView.setBallLoc(xCenter, yCenter);
            ballView.invalidate();

            // Setup the case when the ball hits the end point
            if (Math.sqrt((yCenter - endMazeCenter[1]) * (yCenter - endMazeCenter[1])
                    + (xCenter - endMazeCenter[0]) * (xCenter - endMazeCenter[0])) < radius) {
                // Turning the flag off makes later sensor events return at once, so this branch
                // runs only once per round.
                ballViewOn = false;
                if (soundOn) sounds.play(sDrop, 1,1,0,0,1);
                ballView.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivityThree.this, getString(R.string.brilliant), Toast.LENGTH_SHORT).show();
                clearWallButton.setVisibility(View.VISIBLE);
                aiButton.setVisibility(View.INVISIBLE);
                nextLevelButton.setVisibility(View.VISIBLE);
                mySwitch.setChecked(false);
            }
        }
    }

    // Read the maze units from the layout, using the row and column encoded at the end of each view's resource name
    public MazeGraph readMazeXML() {
        MazeGraph mazeRead = new MazeGraph();
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        TableRow tableRow = (TableRow) findViewById(R.id.tableRow);
        // Rows are counted from all children of the table and columns from the first row only;
        // non-row and non-unit children are skipped in the loop but still counted.
        mazeRead.setMazeDimension(tableLayout.getChildCount(), tableRow.getChildCount());
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            if (tableLayout.getChildAt(i) instanceof TableRow) {
                TableRow tableRowi = (TableRow) tableLayout.getChildAt(i);
                for (int j = 0; j < tableRowi.getChildCount(); j++) {
                    if (tableRowi.getChildAt(j) instanceof MazeUnitView) {
                        MazeUnitView mazeUnitView = (MazeUnitView) tableRowi.getChildAt(j);
                        unitName = mazeUnitView.getResources().getResourceName(mazeUnitView.getId());
                        // The last five characters of the resource name are read as a two-digit
                        // row, one separating character, and a two-digit column; a name ending in
                        // "05_12" gives row 5, column 12.
                        unitRow = Integer.parseInt(unitName.substring(unitName.length() - 5, unitName.length() - 3));
                        unitColumn = Integer.parseInt(unitName.substring(unitName.length() - 2, unitName.length()));
                        mazeRead.addMazeUnit(mazeUnitView, unitRow, unitColumn);
                    }
                }
            }
        }
        return mazeRead;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed here with no action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The following AsyncTask is used to find the shortest path for navigation
    // When AI button is pushed
    private class FindPathTask extends AsyncTask<MazeGraph, Void, List<MazeUnitView>> {

        @Override
        protected void onPreExecute() {
            Toast.makeText(MainActivityThree.this, getString(R.string.ai_working), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            aiButton.setVisibility(View.INVISIBLE);
            humanButton.setVisibility(View.INVISIBLE);
            builtMazeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<MazeUnitView> doInBackground(MazeGraph... params) {
            // The graph's breadth-first search returns the path as an ordered list of units, or an
            // empty list when there is none.
            return params[0].breadthFirstSearch();
        }

        @Override
        protected void onPostExecute (List<MazeUnitView> shortestPath) {
            // This runs on the UI thread, so repainting units and changing visibility here is
            // allowed.
            if (shortestPath.isEmpty()) Toast.makeText(MainActivityThree.this, getString(R.string.no_path),
                    Toast.LENGTH_SHORT).show();
            else
                // Visualize the path determined by BFS (if exist)
                for (int i = 0; i < shortestPath.size() - 1; i++) {
                    shortestPath.get(i).setPathUnitGraphic(LEVEL);
                    shortestPath.get(i).invalidate();
                }
            progressBar.setVisibility(View.INVISIBLE);
            clearWallButton.setVisibility(View.VISIBLE);
            nextLevelButton.setVisibility(View.VISIBLE);
            if (soundOn) sounds.play(sAI, 0.3f,0.3f,0,0,1);
            // The maze stays locked after the search; only clear unlocks it.
            mySwitch.setChecked(false);
        }
    }

    /**
     * Called with run() directly, not started as a thread, so it changes the shared ball fields on
     * the sensor thread.
     */
    class WallAndCornerBouncingThread implements Runnable {
        @Override
        public void run() {
            // Wall tests go in order: right face, left face, top face, bottom face, then the four
            // outer corners. The first match repositions the ball and breaks.
            for ( float[] wallPoint : locWallList) {
                // The ball's left edge has entered the wall's right face by less than 0.7 r, and
                // its center is within the wall's height. For example, with r = 10, a right face
                // at 100 and x = 108, the edge is at 98, the hit band is 93 to 100, and the ball
                // is moved to x = 111.
                if (xCenter - radius < wallPoint[1] && xCenter - radius > wallPoint[1] - radius * FACTOR_BOUNCEBACK &&
                        yCenter >= wallPoint[2] && yCenter <= wallPoint[3]) {
                    xCenter = wallPoint[1] + radius * 1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (xCenter + radius > wallPoint[0] && xCenter + radius < wallPoint[0] + radius * FACTOR_BOUNCEBACK
                        && yCenter > wallPoint[2] && yCenter < wallPoint[3]) {
                    xCenter = wallPoint[0] - radius * 1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (yCenter + radius > wallPoint[2] && yCenter + radius < wallPoint[2] + radius * FACTOR_BOUNCEBACK
                        && xCenter > wallPoint[0] && xCenter < wallPoint[1]) {
                    yCenter = wallPoint[2] - radius * 1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (yCenter - radius < wallPoint[3] && yCenter - radius > wallPoint[3] - radius * FACTOR_BOUNCEBACK &&
                        xCenter > wallPoint[0] && xCenter < wallPoint[1]) {
                    yCenter = wallPoint[3] + radius * 1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[2] + radius * 0.2)) * (yCenter - (wallPoint[2] + radius * 0.2))
                        + (xCenter - (wallPoint[0] + radius * 0.2)) * (xCenter - (wallPoint[0] + radius * 0.2))) < radius
                        && xCenter < wallPoint[0] && yCenter < wallPoint[2]) {
                    xCenter = wallPoint[0] - (float) (radius * 1.1 / Math.sqrt(2));
                    yCenter = wallPoint[2] - (float) (radius * 1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[3] - radius * 0.2)) * (yCenter - (wallPoint[3] - radius * 0.2))
                        + (xCenter - (wallPoint[0] + radius * 0.2)) * (xCenter - (wallPoint[0] + radius * 0.2))) < radius
                        && xCenter < wallPoint[0] && yCenter > wallPoint[3]) {
                    xCenter = wallPoint[0] - (float) (radius * 1.1 / Math.sqrt(2));
                    yCenter = wallPoint[3] + (float) (radius * 1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[2] + radius * 0.2)) * (yCenter - (wallPoint[2] + radius * 0.2))
                        + (xCenter - (wallPoint[1] - radius * 0.2)) * (xCenter - (wallPoint[1] - radius * 0.2))) < radius
                        && xCenter > wallPoint[1] && yCenter < wallPoint[2]) {
                    xCenter = wallPoint[1] + (float) (radius * 1.1 / Math.sqrt(2));
                    yCenter = wallPoint[2] - (float) (radius * 1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[3] - radius * 0.2)) * (yCenter - (wallPoint[3] - radius * 0.2))
                        + (xCenter - (wallPoint[1] - radius * 0.2)) * (xCenter - (wallPoint[1] - 0.2*radius))) < radius
                        && xCenter > wallPoint[1] && yCenter > wallPoint[3]) {
                    xCenter = wallPoint[1] + (float) (radius * 1.1 / Math.sqrt(2));
                    yCenter = wallPoint[3] + (float) (radius * 1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                }
            }
        }
    }

    // The following AsyncTask finds if any wall or corner that the ball will hit, and compute the new
    // xCenter and yCenter of the ball. This implementation is not used; the thread above is used instead.
    private class WallAndCornerBouncingTask extends AsyncTask<Void, Void, Float[]> {
        @Override
        protected Float[] doInBackground(Void... params) {
            for ( float[] wallPoint : locWallList) {
                if (xCenter - radius < wallPoint[1] && xCenter - radius > wallPoint[1] - radius * FACTOR_BOUNCEBACK &&
                        yCenter >= wallPoint[2] && yCenter <= wallPoint[3]) {
                    xCenter = wallPoint[1] + radius * 1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (xCenter + radius > wallPoint[0] && xCenter + radius < wallPoint[0] + radius * FACTOR_BOUNCEBACK
                        && yCenter > wallPoint[2] && yCenter < wallPoint[3]) {
                    xCenter = wallPoint[0] - radius * 1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (yCenter + radius > wallPoint[2] && yCenter + radius < wallPoint[2] + radius * FACTOR_BOUNCEBACK
                        && xCenter > wallPoint[0] && xCenter < wallPoint[1]) {
                    yCenter = wallPoint[2] - radius * 1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (yCenter - radius < wallPoint[3] && yCenter - radius > wallPoint[3] - radius * FACTOR_BOUNCEBACK &&
                        xCenter > wallPoint[0] && xCenter < wallPoint[1]) {
                    yCenter = wallPoint[3] + radius * 1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[2] + radius * 0.1)) * (yCenter - (wallPoint[2] + radius * 0.1))
                        + (xCenter - (wallPoint[0] + radius * 0.1)) * (xCenter - (wallPoint[0] + radius * 0.1))) < radius
                        && xCenter < wallPoint[0] && yCenter < wallPoint[2]) {
                    xCenter = wallPoint[0] - (float) (radius / Math.sqrt(2));
                    yCenter = wallPoint[2] - (float) (radius / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[3] - radius * 0.1)) * (yCenter - (wallPoint[3] - radius * 0.1))
                        + (xCenter - (wallPoint[0] + radius * 0.1)) * (xCenter - (wallPoint[0] + radius * 0.1))) < radius
                        && xCenter < wallPoint[0] && yCenter > wallPoint[3]) {
                    xCenter = wallPoint[0] - (float) (radius / Math.sqrt(2));
                    yCenter = wallPoint[3] + (float) (radius / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[2] + radius * 0.1)) * (yCenter - (wallPoint[2] + radius * 0.1))
                        + (xCenter - (wallPoint[1] - radius * 0.1)) * (xCenter - (wallPoint[1] - radius * 0.1))) < radius
                        && xCenter > wallPoint[1] && yCenter < wallPoint[2]) {
                    xCenter = wallPoint[1] + (float) (radius / Math.sqrt(2));
                    yCenter = wallPoint[2] - (float) (radius / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                } else if (Math.sqrt((yCenter - (wallPoint[3] - radius * 0.1)) * (yCenter - (wallPoint[3] - radius * 0.1))
                        + (xCenter - (wallPoint[1] - radius * 0.1)) * (xCenter - (wallPoint[1] - 0.1*radius))) < radius
                        && xCenter > wallPoint[1] && yCenter > wallPoint[3]) {
                    xCenter = wallPoint[1] + (float) (radius / Math.sqrt(2));
                    yCenter = wallPoint[3] + (float) (radius / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if (soundOn) sounds.play(sHitting, 1, 1, 0 , 0, 1);
                    break;
                }
            }
            return new Float[] {xCenter, yCenter};
        }

        // Set the new center of the ball where its velocity and acceleration have already changed.
        @Override
        protected void onPostExecute(Float[] xyCenter) {
            ballView.setBallLoc(xyCenter[0], xyCenter[1]);
            ballView.invalidate();
        }
    }
}
