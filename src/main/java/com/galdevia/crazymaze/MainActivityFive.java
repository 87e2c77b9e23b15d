/*
 * Runs one maze level. The player edits walls on a grid of MazeUnitView cells, locks the maze, and
 * then either lets a breadth-first search mark a path or tilts the device to roll a ball from the
 * start cell to the end cell. readMazeXML turns the layout's TableLayout into a MazeGraph. The
 * button listeners move the screen through editing, locked and playing stages by switching view
 * visibility and the edit switch. While the ball is live, onSensorChanged and
 * WallAndCornerBouncingThread share xCenter, yCenter, mVx and mVy, integrating tilt into motion
 * and bouncing off the screen edges and wall rectangles. Saving sends the maze as JSON with a
 * Base64 thumbnail; loading hands off to MazesInCloud.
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
import android.widget.ScrollView;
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
 * Implements SensorEventListener itself, so onResume can register this activity directly for
 * accelerometer readings, and onSensorChanged is where every ball step happens.
 */
public class MainActivityFive extends AppCompatActivity implements SensorEventListener {

    private SensorManager sensorManager;

    /**
     * Scales how much the z reading damps the tilt: lying flat with z near 9.8, the in-plane
     * acceleration keeps 1 - 0.7 = 0.3 of its value.
     */
    private final float FACTOR_FRICTION = 0.7f;
    /**
     * Used only to normalise the z reading in the friction factor, so |z| / GRAVITY is about 1
     * when flat and about 0 when upright.
     */
    private final float GRAVITY = 9.8f;         //Unit: m/s^2
    /**
     * Speed kept after any bounce, with its sign flipped: a velocity of 5 becomes -3.5.
     */
    private final float FACTOR_BOUNCEBACK = 0.7f;
    /**
     * Fixed time step applied once per sensor event, whatever the real time between events; speed
     * and distance per event scale with it.
     */
    private final float mDeltaT = 0.5f;

    /**
     * Physics runs only while this is true. The human button sets it once a path exists, and
     * reaching the end, the AI button or the clear button resets it.
     */
    private boolean ballViewOn = false;

    private ScrollView scrollView;
    private BallView ballView;
    /**
     * Ball velocity in view pixels per step. It persists across sensor events and is also flipped
     * by the wall checks.
     */
    private float mVx, mVy;
    private float mAx, mAy;
    /**
     * Ball centre in BallView coordinates, and its radius as read back from BallView after
     * setBallSize.
     */
    private float xCenter, yCenter, radius;
    /**
     * Each holds {x, y} of a cell centre, taken from MazeGraph when the human button starts a
     * round.
     */
    private float[] endMazeCenter;
    private float[] startCenter;
    private Button humanButton;
    /**
     * True from the start of a round until 250 sensor events have pinned the ball to the start
     * cell.
     */
    private boolean ballAppearFirstTime = false;

    private Button aiButton;

    private MazeGraph mazeGraph;

    /**
     * Pause handed to MazeGraph for its breadth-first search; the human button sets it to 0 for
     * its own check and then restores this value.
     */
    private final int SLEEP_TIME = 5;
    /**
     * Prefix such as "level5_". Its sixth character is read as the level number, and it also
     * prefixes the saved maze name.
     */
    private final String LEVEL;
    // the analytics category, "Level N" for LEVEL "levelN_"
    private final String CATEGORY;
    // the loading screen that the next-level button opens
    private final Class<?> NEXT_LEVEL;

    /**
     * Android creates activities through a public no-argument constructor, so this one supplies
     * the level 5 values.
     */
    public MainActivityFive() {
        this("level5_", LoadingLevelFiveScreenActivity.class);
    }

    // Level 6 plays on this screen, with its own level and next level.
    protected MainActivityFive(String level, Class<?> nextLevel) {
        LEVEL = level;
        // substring(5, 6) takes exactly one character, so only single-digit levels give a correct
        // category.
        CATEGORY = "Level " + level.substring(5, 6);
        NEXT_LEVEL = nextLevel;
    }

    private Button builtMazeButton;
    private Button clearWallButton;
    private Button nextLevelButton;
    private ImageView verticalSwipeImageView;
    private Button loadMazeButton;
    private Switch mySwitch;
    private Button saveMazeButton;
    private EditText input;
    private TableLayout tableLayout;
    private Button fillWall;

    /**
     * Wall rectangles from MazeGraph.getWallLoc, filled when the maze is built and emptied when it
     * is cleared. The collision checks scan it on every sensor event while the ball is live.
     */
    private List<float[]> locWallList;

    private SoundPool sounds;
    private int sDrop;
    private int sHitting;
    private int sLaser;
    private int sAI;
    private int sWallFill;
    private int sPressButton;
    /**
     * Read once from preferences in onCreate and checked before every sounds.play call.
     */
    private boolean soundOn = false;

    private ProgressBar progressBar;

    private Gson gson;

    /**
     * Maze contents as a list of Integer arrays. Gson turns it into JSON, and that same JSON comes
     * back through the intent extras.
     */
    private List<Integer[]> savedMaze;
    /**
     * TypeToken keeps the generic List<Integer[]> type, which erasure would otherwise lose, so
     * Gson can rebuild the list from JSON.
     */
    private Type type;

    private ImageButton randomMazeButton;

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    private EditText makerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before readMazeXML and any findViewById call below can find
        // their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelfive_activity_main);

        //custom log for level play
        Answers.getInstance().logCustom(new CustomEvent("Maze Level Play")
                .putCustomAttribute("Category", CATEGORY));

        // Default shared preferences hold the sound setting, the first-run marker and the
        // generated username and password.
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();

        gson = new Gson();
        savedMaze = new ArrayList<>();
        type = new TypeToken<List<Integer[]>>() {}.getType();

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        // Up to 10 sounds can play at once on the music stream; the final 0 is the sample-rate
        // converter quality, which this API ignores.
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // Each load returns an id that the play calls use later. The last argument is a priority
        // value for the pool.
        sDrop = sounds.load(this, R.raw.balldrop, 1);
        sHitting = sounds.load(this, R.raw.hit_wall, 4);
        sLaser = sounds.load(this, R.raw.laser_beam, 3);
        sAI = sounds.load(this, R.raw.ai_path, 2);
        sWallFill = sounds.load(this, R.raw.wallfill, 5);
        sPressButton = sounds.load(this, R.raw.button, 1);

        // Any stored value other than "off", including no stored value, turns sound on.
        if(appSharedPrefs.getString("sound","").toString().equals("off")){
            soundOn = false;
        } else soundOn = true;

        // Builds the MazeGraph from the cells already inflated by setContentView, so it has to run
        // after that call.
        mazeGraph = readMazeXML();

        //assign rock path to maze, this enough given maze is in the game
        mazeGraph.setAllRockBrickSimple(LEVEL);

        //Set different sleep time for findPath method
        mazeGraph.setSleepTimeBFS(SLEEP_TIME);

        ImageView levelBanner = (ImageView)findViewById(R.id.levelBanner);
        levelBanner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.levelbanner_debut));
        levelBanner.setVisibility(View.INVISIBLE);

        ImageView levelBannerBackground = (ImageView)findViewById(R.id.levelBannerBackground);
        levelBannerBackground.startAnimation(AnimationUtils.loadAnimation(this, R.anim.levelbanner_background));
        levelBannerBackground.setVisibility(View.INVISIBLE);

        //Set random Maze start and end point
        mazeGraph.setMazeStartPoint(new Random().nextInt(2), mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(mazeGraph.getMazeColumnNum()));
        // The start point above takes row 0 or 1 and any column from 0 to columns - 1. This end
        // point takes one of the last three rows and any column; with 8 columns, nextInt(8) = 2
        // gives column 5.
        mazeGraph.setMazeEndPoint(mazeGraph.getMazeRowNum() - 1 - new Random().nextInt(3),mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(mazeGraph.getMazeColumnNum()));

        //Create fading animation for View
        final Animation mAnimation = new AlphaAnimation(1, 0.3f);
        // Alpha pulses from 1 to 0.3 over 500 ms and back, forever. The same object is shared by
        // the swipe hint, the build button and the human button.
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ballView = (BallView) findViewById(R.id.ballView);
        nextLevelButton = (Button) findViewById(R.id.nextLevelButton);
        verticalSwipeImageView = (ImageView) findViewById(R.id.verticalSwipeView);
        verticalSwipeImageView.startAnimation(mAnimation);

        //check if access to the Maze saved in cloud or not
        Bundle resultFromSavedMaze = getIntent().getExtras();
        // Any extras bundle is taken to carry a saved maze as a JSON string, which Gson turns back
        // into the cell list before MazeGraph loads it.
        if (resultFromSavedMaze != null) {
            String result = resultFromSavedMaze.getString("saved_maze_json_string");
            ArrayList<Integer[]> nn = gson.fromJson(result, type);
            mazeGraph.loadSavedMaze(nn);
        }

        //show a tip when users first time log in the game
        if(!appSharedPrefs.contains("firstTimeLogIn")) {
            // Shown only while the "firstTimeLogIn" key is absent; writing it below stops these
            // tips from appearing again.
            Toast mToast = Toast.makeText(this, R.string.construct_maze, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, -150);
            mToast.show();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int heightPixels = displayMetrics.heightPixels;
            int widthPixels = displayMetrics.widthPixels;

            // The second tip sits near the bottom-right corner, offset by a share of the screen
            // size: on a 1080 x 1920 screen that is 154 px in from the end and 68 px up.
            Toast mToast1 = Toast.makeText(this, R.string.random_button_indication, Toast.LENGTH_LONG);
            mToast1.setGravity(
                    Gravity.BOTTOM | Gravity.END, widthPixels/7, heightPixels/28);
            mToast1.show();

            prefsEditor.putString("firstTimeLogIn", "yes");
            prefsEditor.commit();

        }

        randomMazeButton = (ImageButton) findViewById(R.id.createRandomMazeButton) ;
        // Returning true on ACTION_DOWN is what makes ACTION_UP reach this listener, which removes
        // the pressed tint; other actions return false.
        randomMazeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                        randomMazeButton.setColorFilter(Color.argb(100, 255, 255, 255));
                        // Each press builds a new random layout sized to the current grid and
                        // loads it over the present walls.
                        RandomMaze randomMaze = new RandomMaze(
                                mazeGraph.getMazeRowNum(), mazeGraph.getMazeColumnNum(), LEVEL);
                        ArrayList<Integer[]> savedMaze = randomMaze.create();
                        mazeGraph.loadSavedMaze(savedMaze);

                        //custom log for Random Maze Press
                        Answers.getInstance().logCustom(new CustomEvent("Random Maze Press")
                                .putCustomAttribute("Category", CATEGORY));
                        return true;
                    }

                    case MotionEvent.ACTION_UP : {
                        randomMazeButton.clearColorFilter();
                        return true;
                    }
                }
                return false;
            }
        });



        scrollView = (ScrollView) findViewById(R.id.scrollView);

        //Create Maze Button
        builtMazeButton = (Button) findViewById(R.id.builtButton);
        builtMazeButton.startAnimation(mAnimation);
        // Locks the maze and links its cells from the current walls, then switches the screen to
        // the play stage. The listener uses views assigned later in onCreate, which works because
        // no click can arrive before onCreate returns.
        builtMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                // Unchecking the switch calls setMazeCanChangeFalse, so cells stop accepting edits
                // before the links are rebuilt.
                mySwitch.setChecked(false);

                mazeGraph.clearAllMazeLink();       //Clear all links between maze
                mazeGraph.linkMaze();               //Link user created maze
                humanButton.setVisibility(View.VISIBLE);
                humanButton.startAnimation(mAnimation);
                aiButton.setVisibility(View.VISIBLE);

                saveMazeButton.setVisibility(View.VISIBLE);
                loadMazeButton.setVisibility(View.INVISIBLE);

                builtMazeButton.clearAnimation();
                builtMazeButton.setVisibility(View.INVISIBLE);
                clearWallButton.setVisibility(View.INVISIBLE);
                fillWall.setVisibility(View.INVISIBLE);
                randomMazeButton.setVisibility(View.INVISIBLE);

                //Get a List of all walls then pass to locWallList so that WallAndCornerBouncingThread can check for hitting wall
                locWallList = mazeGraph.getWallLoc();
            }
        });

        //Fill all the walls button
        fillWall = (Button) findViewById(R.id.fillWall);
        // Fills every wall through MazeGraph, then plays the fill sound at 0.3 volume after the
        // button click.
        fillWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                mazeGraph.fillAllWall();
                if(soundOn) sounds.play(sWallFill,0.3f,0.3f,0,0,1);
            }
        });

        //Clear all the walls and paths button
        clearWallButton = (Button) findViewById(R.id.clearButton);
        // Removes the start and end points, links and walls before redrawing all cells, then
        // returns to the editing stage with fresh random start and end points.
        clearWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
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

                mySwitch.setChecked(true);
                ballViewOn = false;
                // An empty list rather than null, so no wall rectangle from the old maze stays in
                // the collision checks.
                locWallList = new ArrayList<float[]>();
                fillWall.setVisibility(View.VISIBLE);
                randomMazeButton.setVisibility(View.VISIBLE);

                // Same random ranges as in onCreate: start in row 0 or 1, end in one of the last
                // three rows, with any column for each.
                mazeGraph.setMazeStartPoint(new Random().nextInt(2), mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(mazeGraph.getMazeColumnNum()));
                mazeGraph.setMazeEndPoint(mazeGraph.getMazeRowNum() - 1 - new Random().nextInt(3),mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(mazeGraph.getMazeColumnNum()));


            }
        });

        //AI machine automatically find a path button
        aiButton = (Button) findViewById(R.id.aIButton);
        // Stops any ball round and hands the search to FindPathTask off the UI thread.
        aiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                ballViewOn = false;
                ballView.setVisibility(View.INVISIBLE);
                humanButton.clearAnimation();

                //custom log for AI Play
                Answers.getInstance().logCustom(new CustomEvent("AI Play")
                        .putCustomAttribute("Category", CATEGORY));

                // The search starts only when the switch is unchecked, that is when the maze is
                // locked; otherwise the click just hides the ball.
                if(!mySwitch.isChecked()) new FindPathTask().execute(mazeGraph);
            }
        });

        //Human Button, helping users roll the ball if there is an opening path, otherwise, notice there aren't and ask to rearrange walls
        humanButton = (Button) findViewById(R.id.humanButton);
        humanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);

                // Shown here and hidden either at once when no path exists, or after the 250
                // pinned events in onSensorChanged.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.invalidate();

                //custom log for Human Play
                Answers.getInstance().logCustom(new CustomEvent("Human Play")
                        .putCustomAttribute("Category", CATEGORY));


                // This breadthFirstSearch runs on the main thread only to test whether any path
                // exists, so with no pause between steps. The AI button runs the same search in
                // FindPathTask.
                mazeGraph.setSleepTimeBFS(0);
                if(mazeGraph.breadthFirstSearch().isEmpty()) {
                    Toast.makeText(MainActivityFive.this, getString(R.string.human_no_path), Toast.LENGTH_SHORT).show();
                    humanButton.setVisibility(View.INVISIBLE);
                    humanButton.clearAnimation();
                    aiButton.setVisibility(View.INVISIBLE);
                    clearWallButton.setVisibility(View.VISIBLE);
                    mySwitch.setChecked(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }else {
                    //Executing Roll Ball service
                    humanButton.clearAnimation();
                    humanButton.setVisibility(View.INVISIBLE);
                    ballView.setVisibility(View.VISIBLE);

                    // The ball starts at the start cell centre with the pin counter reset, so the
                    // next 250 sensor events hold it there.
                    startCenter = mazeGraph.getStartMazeCenter();
                    ballAppearFirstTime = true;
                    count = 0;
                    xCenter = startCenter[0];
                    yCenter = startCenter[1];
                    ballView.setBallLoc(xCenter,yCenter);
                    float heigh = mazeGraph.getStartMaze().getHeight();
                    float width = mazeGraph.getStartMaze().getWidth();
                    // Ball size is one third of the start cell's shorter side: a 90 x 120 cell
                    // gives 30.
                    if(heigh > width) ballView.setBallSize(width / 3);
                    else ballView.setBallSize(heigh / 3);
                    // Radius is read back from BallView, so the collision checks use whatever
                    // BallView derives from the size set above.
                    radius = ballView.getRadius();
                    ballViewOn = true;
                    if(soundOn) sounds.play(sLaser,0.02f,0.02f,0,0,1);
                    ballView.setColorPickBall(80);

                    // The end circle is drawn at the end cell centre, which onSensorChanged also
                    // uses for the win test.
                    endMazeCenter = mazeGraph.getEndMazeCenter();
                    ballView.setEndCircleLoc(endMazeCenter[0], endMazeCenter[1]);

                    Toast.makeText(MainActivityFive.this, "Start To Roll", Toast.LENGTH_SHORT).show();
                }
                mazeGraph.setSleepTimeBFS(SLEEP_TIME);  // the AI's search, off the UI thread, keeps its pause
            }
        });

        //Moving to the next level
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                // Starts the next level's loading screen and finishes this one, so Back does not
                // return to this finished level.
                startActivity(new Intent(MainActivityFive.this, NEXT_LEVEL));
                finish();
            }
        });


        // Starts checked, so the maze can be edited. Every later change goes through the listener
        // below, which sets MazeGraph's edit flag.
        mySwitch = (Switch) findViewById(R.id.mySwitch);
        mySwitch.setChecked(true);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) mazeGraph.setMazeCanChangeTrue();
                else mazeGraph.setMazeCanChangeFalse();
            }
        });

        //Load maze from firebase online database based on the maze level
        loadMazeButton = (Button) findViewById(R.id.loadMaze);
        // Passes only the level digit, for example "5" from "level5_", and finishes this activity.
        loadMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                Intent intent = new Intent(MainActivityFive.this, MazesInCloud.class);
                intent.putExtra("level",LEVEL.substring(5,6));
                startActivity(intent);
                finish();
            }
        });

        //Save maze into firebase online databse
        saveMazeButton = (Button) findViewById(R.id.saveMaze);
        // Builds a save dialog each time it is pressed. On confirm, the maze JSON, a thumbnail and
        // the stored credentials go to FirebaseDatabase1.insertMaze.
        saveMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(soundOn) sounds.play(sPressButton,1,1,0,0,1);

                AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivityFive.this);

                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                final View dialoglayout = inflater.inflate(R.layout.dialog_save, null);
                input = (EditText)dialoglayout.findViewById(R.id.mazeName);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Maze names are capped at 15 characters and maker names at 25, both plain text.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

                makerName = (EditText) dialoglayout.findViewById(R.id.makerName);
                makerName.setInputType(InputType.TYPE_CLASS_TEXT);
                makerName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
                // Once credentials are stored, the maker name field is hidden and prefilled with
                // the stored username, so it passes the empty check below.
                if(appSharedPrefs.contains("user_password") && appSharedPrefs.contains("username")) {
                    makerName.setVisibility(View.INVISIBLE);
                    makerName.setText(appSharedPrefs.getString("username",""));
                }
                final RatingBar ratingBar = (RatingBar)dialoglayout.findViewById(R.id.yourRating);
                ratingBar.setRating(3);

                builder2.setView(dialoglayout);

                // Add the buttons
                builder2.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                        // Both names must be non-empty, or a dialog asks for a name and nothing is
                        // saved.
                        if(input.getText().toString().equals("") || input.getText().toString() == null || makerName.getText().toString().equals("")
                                || makerName.getText().toString() == null) {
                            new AlertDialog.Builder(MainActivityFive.this).setTitle(R.string.no_name_enter).setPositiveButton("OK", null).show();

                        }else {
                            // Both names must avoid '.', '#', '[' and ']'; otherwise the dialog
                            // for that rule is shown and nothing is saved.
                            if (input.getText().toString().indexOf(".") < 0 && input.getText().toString().indexOf("#") < 0
                                    && input.getText().toString().indexOf("[") < 0 && input.getText().toString().indexOf("]") < 0 &&
                                    makerName.getText().toString().indexOf(".") < 0 && makerName.getText().toString().indexOf("#") < 0
                                    && makerName.getText().toString().indexOf("[") < 0 && makerName.getText().toString().indexOf("]") < 0) {

                                // Credentials are made only once per install: the typed maker
                                // name, the current millis and a random long in hex, for example
                                // name + 1700000000000 + 3fa1.... Later saves reuse the stored
                                // username even if a different name is typed.
                                if (!appSharedPrefs.contains("user_password")) {
                                    String username = makerName.getText().toString();
                                    String password = username + Long.toString(System.currentTimeMillis()) + Long.toHexString(new SecureRandom().nextLong());

                                    prefsEditor.putString("username", username);
                                    prefsEditor.commit();

                                    prefsEditor.putString("user_password", password);
                                    prefsEditor.commit();
                                }

                                // The current cell layout from MazeGraph, turned into JSON for the
                                // upload.
                                savedMaze = mazeGraph.saveMaze();
                                String savedMazeJsonString = gson.toJson(savedMaze);

                                // Same single-digit read of LEVEL as above, here as an int such as
                                // 5.
                                int mazeLevel = Integer.parseInt(LEVEL.substring(5, 6));

                                Date MyDate = new Date();
                                // Save time as local day/month/year and 24-hour clock text, for
                                // example 07/03/2019 14:05:09.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                String timeString = sdf.format(MyDate);


                                // The thumbnail comes from the whole window drawing cache, reached
                                // through the maze table's root view, not from the table alone.
                                tableLayout.getRootView().setDrawingCacheEnabled(true);
                                tableLayout.getRootView().buildDrawingCache();
                                Bitmap bm = tableLayout.getRootView().getDrawingCache();
                                // The capture is squeezed to 120 x 380 regardless of screen
                                // proportions; the final false turns off filtering.
                                bm = Bitmap.createScaledBitmap(bm, 120, 380, false);
                                // Keeps a 90 x 90 square starting 10 px from the left and 20 px
                                // from the top of the scaled image.
                                Bitmap croppedBitmap = Bitmap.createBitmap(bm, 10, 20, 90, 90);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArrayImage = baos.toByteArray();

                                // The PNG bytes become Base64 text so the image can travel with
                                // the other string fields.
                                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);


                                FirebaseDatabase1 firebase = new FirebaseDatabase1(MainActivityFive.this);
                                // connect is called before insertMaze on a new FirebaseDatabase1
                                // for this activity. The key is LEVEL plus the maze name, for
                                // example "level5_myMaze".
                                firebase.connect();
                                firebase.insertMaze(LEVEL + input.getText().toString(), savedMazeJsonString, mazeLevel,
                                        appSharedPrefs.getString("username", ""), timeString, ratingBar.getRating(),
                                        appSharedPrefs.getString("user_password", ""), encodedImage);
                            } else {
                                new AlertDialog.Builder(MainActivityFive.this).setTitle(R.string.name_not_contatin).setPositiveButton("OK", null).show();
                            }
                        }
                    }
                });
                // Cancel only closes the dialog; nothing is saved or stored.
                builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
                        dialog.cancel();
                    }
                });

                builder2.show();
            }
        });
    }

    /**
     * Back always goes to SplashScreen and finishes this level rather than returning to the
     * previous activity.
     */
    @Override
    public void onBackPressed() {
        if(soundOn) sounds.play(sPressButton,1,1,0,0,1);
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accelerometer events arrive at the game rate while the activity is resumed; onPause and
        // onStop both unregister them.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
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


    /**
     * Accuracy changes are ignored; only the readings move the ball.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Scratch values for readMazeXML's parse of each cell, kept as fields.
     */
    int unitRow, unitColumn;
    private String unitName;
    /**
     * Number of sensor events the ball has been pinned to the start cell in this round, from 0 up
     * to 250.
     */
    int count;

    /**
     * Walks every TableRow of the maze table and registers each MazeUnitView with its row and
     * column. It needs the level layout to be set first.
     */
    public MazeGraph readMazeXML() {
        MazeGraph mazeGraph = new MazeGraph();

        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        TableRow tableRow = (TableRow) findViewById(R.id.tableRow);

        // Rows are the table's child count; columns come from the single row with id tableRow, so
        // every row is taken to have that many cells.
        mazeGraph.setMazeDimension(tableLayout.getChildCount(), tableRow.getChildCount());

        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            // Children that are not TableRows, and row children that are not MazeUnitViews, are
            // skipped.
            if (tableLayout.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) tableLayout.getChildAt(i);

                for (int j = 0; j < row.getChildCount(); j++) {
                    if (row.getChildAt(j) instanceof MazeUnitView) {
                        MazeUnitView mazeUnitView = (MazeUnitView) row.getChildAt(j);
                        // Row and column are encoded in the last digits of the resource name
                        unitName = mazeUnitView.getResources().getResourceName(mazeUnitView.getId());
                        // The last five characters of the resource name are two row digits, one
                        // skipped character and two column digits; a name ending in 03_07 gives
                        // row 3, column 7.
                        unitRow = Integer.parseInt(unitName.substring(unitName.length() - 5, unitName.length() - 3));
                        unitColumn = Integer.parseInt(unitName.substring(unitName.length() - 2, unitName.length()));
                        // Cells are placed by the row and column parsed from their id, not by
                        // their position in the table.
                        mazeGraph.addMazeUnit(mazeUnitView, unitRow, unitColumn);
                    }
                }
            }
        }
        return mazeGraph;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed and nothing else happens; other items go to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Background thread execute to find path when user choose AI
    private class FindPathTask extends AsyncTask<MazeGraph, Void, List<MazeUnitView>> {

        /**
         * Runs on the UI thread before the search: it shows progress and hides the play and build
         * buttons so they can't be pressed mid-search.
         */
        @Override
        protected void onPreExecute() {
            Toast.makeText(MainActivityFive.this, getString(R.string.ai_working), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            aiButton.setVisibility(View.INVISIBLE);
            humanButton.setVisibility(View.INVISIBLE);
            builtMazeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<MazeUnitView> doInBackground(MazeGraph... mazeGraph) {

            // The search runs off the UI thread, so MazeGraph's pause between steps slows only
            // this task and not the screen.
            List<MazeUnitView> result = mazeGraph[0].breadthFirstSearch();

            return result;
        }

        @Override
        protected void onPostExecute(List<MazeUnitView> result) {
            // An empty list means no route from start to end, so a toast reports it and no cell is
            // repainted.
            if(result.isEmpty()){
                Toast.makeText(MainActivityFive.this,getString(R.string.no_path), Toast.LENGTH_SHORT).show();
            }else {
                // Every list element except the last is given the level's path graphic and
                // redrawn.
                for(int i = 0; i < result.size() - 1; i++) {
                    result.get(i).setPathUnitGraphic(LEVEL);
                    result.get(i).invalidate();
                }
            }
            // Runs in both cases: progress hides, clear and next level appear, and the switch
            // stays unchecked so the maze stays locked.
            progressBar.setVisibility(View.INVISIBLE);
            clearWallButton.setVisibility(View.VISIBLE);
            nextLevelButton.setVisibility(View.VISIBLE);
            if(soundOn) sounds.play(sAI,0.3f,0.3f,0,0,1);
            mySwitch.setChecked(false);
        }


    }

    private class WallAndCornerBouncingTask extends AsyncTask<Void, Void, Float[]> {

        @Override
        protected Float[] doInBackground(Void... params) {

            for(float[] wall: locWallList){
                if(xCenter-radius < wall[1] && xCenter-radius > wall[1]-radius*0.9f && yCenter>=wall[2] && yCenter<=wall[3]) {
                    xCenter = wall[1]+radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }               //Check Wall on the Right
                else if(xCenter+radius > wall[0] && xCenter+radius < wall[0]+radius*0.9f && yCenter>wall[2] && yCenter<wall[3]) {
                    xCenter = wall[0]-radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }          //Check Wall On the Left
                else if(yCenter+radius > wall[2] && yCenter+radius < wall[2]+radius*0.9f && xCenter>wall[0] && xCenter<wall[1]) {
                    yCenter = wall[2] - radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }        //Check Wall on the Top
                else if(yCenter-radius < wall[3] && yCenter-radius > wall[3]-radius*0.9f && xCenter>wall[0] && xCenter<wall[1]) {
                    yCenter = wall[3]+radius*1.1f;
                    mVy = -mVy*FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }         //Check Wall on the Bottom
                else if(Math.sqrt((yCenter-(wall[2]+radius*0.2))*(yCenter-(wall[2]+radius*0.2))+(xCenter-(wall[0]+radius*0.2))*(xCenter-(wall[0]+radius*0.2)))<radius && xCenter<wall[0] && yCenter<wall[2]) {
                    xCenter = wall[0] - (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }       //Collision to Left-Top Corner
                else if(Math.sqrt((yCenter-(wall[3]-0.2*radius))*(yCenter-(wall[3]-0.2*radius))+(xCenter-(wall[0]+0.2*radius))*(xCenter-(wall[0]+0.2*radius)))<radius && xCenter<wall[0] && yCenter>wall[3]) {
                    xCenter = wall[0] - (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }       //Collision to Left-Bottom Corner
                else if(Math.sqrt((yCenter-(wall[2]+radius*0.2))*(yCenter-(wall[2]+radius*0.2))+(xCenter-(wall[1]-radius*0.2))*(xCenter-(wall[1]-radius*0.2)))<radius && xCenter>wall[1] && yCenter<wall[2]) {
                    xCenter = wall[1] + (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }       //Collision to Right-Top Corner
                else if(Math.sqrt((yCenter-(wall[3]-radius*0.2))*(yCenter-(wall[3]-radius*0.2))+(xCenter-(wall[1]-radius*0.2))*(xCenter-(wall[1]-0.2*radius)))<radius && xCenter>wall[1] && yCenter>wall[3]) {
                    xCenter = wall[1] + (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;
                }         //Collision to Right-Bottom Corner
            }

            return new Float[]{xCenter, yCenter};
        }

        @Override
        protected void onPostExecute(Float[] result) {

        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events outside a ball round are dropped, so nothing moves while editing or after a win.
        if (ballViewOn) {
            // Sensor x, y and z readings. z is used only to scale friction in the two lines below.
            mAx = event.values[0];
            mAy = event.values[1];
            float mAz = event.values[2];
            // Reduce the tilt acceleration by friction proportional to the z component
            mAx = Math.signum(mAx) * Math.abs(mAx) * (1 - (Math.abs(mAz) * FACTOR_FRICTION) / GRAVITY);
            // Worked for x: with mAx 2 and a flat device, z 9.8, the factor is 1 - 9.8 * 0.7 / 9.8
            // = 0.3, so mAx becomes 0.6.
            mAy = Math.signum(mAy) * Math.abs(mAy) * (1 - (Math.abs(mAz) * FACTOR_FRICTION) / GRAVITY);

            // x is subtracted and y added, mapping the sensor axes to screen coordinates where y
            // grows downward. With mVx 2 and mAx 0.6, mVx becomes 2 - 0.3 = 1.7.
            mVx = mVx - mDeltaT * mAx;
            mVy = mVy + mDeltaT * mAy;

            // Each velocity component is clamped to the range -7 to 7 per step, so long tilts
            // can't build up unlimited speed.
            if (mVx > 7){
                mVx = 7f;
            }
            if (mVx < -7.0){
                mVx = -7f;
            }
            if (mVy > 7){

                mVy = 7f;
            }
            if (mVy < -7){
                mVy = -7f;
            }


            // Moves by the velocity plus half the acceleration's share over one step: mVx 1.7 and
            // mAx 0.6 give (1.7 + 0.15) * 0.5 = 0.925 px.
            xCenter += (float) ((mVx + mAx * mDeltaT * 0.5) * mDeltaT);
            yCenter += (float) (mDeltaT * (mVy + mAy * mDeltaT * 0.5));

            // Each edge check puts the ball back just inside, at a margin of 1.1 or 1.2 radii, and
            // bounces the velocity on that axis.
            if (xCenter < radius) {
                xCenter = radius * 1.1f;
                mVx = -mVx * FACTOR_BOUNCEBACK;
                if(soundOn) sounds.play(sHitting,1,1,0,0,1);
            }    //Boundary Check
            if (yCenter < radius) {
                // The top and bottom edges use a 1.2 radius margin, while left and right use 1.1.
                yCenter = radius * 1.2f;
                mVy = -mVy * FACTOR_BOUNCEBACK;
                if(soundOn) sounds.play(sHitting,1,1,0,0,1);
            }
            // Right and bottom limits use BallView's current size, so the ball stays within the
            // drawn view.
            if (xCenter > ballView.getWidth()-radius){
                xCenter = ballView.getWidth() - radius*1.1f;
                mVx = -mVx * FACTOR_BOUNCEBACK;
                if(soundOn) sounds.play(sHitting,1,1,0,0,1);
            }
            if (yCenter > ballView.getHeight()-radius){
                yCenter = ballView.getHeight() - radius*1.2f;
                mVy = -mVy * FACTOR_BOUNCEBACK;
                if(soundOn) sounds.play(sHitting,1,1,0,0,1);
            }

            // The collision check runs on every sensor event, on this thread: it reads and writes
            // the same xCenter, yCenter, mVx and mVy as this method.
            new WallAndCornerBouncingThread().run();

            // For the first 250 events after Start the ball is pinned to the start cell, about 5 s
            // at the nominal 20 ms game rate. Velocity still accumulates from tilt meanwhile, so
            // the ball moves off with whatever speed built up. This runs after the collision
            // check so the pin wins.
            if(ballAppearFirstTime && count < 250) {
                // Position is forced back to the start centre after the edge and wall checks, so
                // neither check can move the ball while it is pinned.
                xCenter = startCenter[0];
                yCenter = startCenter[1];
                count++;
                if(count == 250) {
                    ballAppearFirstTime = false;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }


            // The new position is drawn on every event, and 100 ms later the scroll view centres
            // the ball vertically when the maze is taller than the screen.
            ballView.setBallLoc(xCenter,yCenter);
            ballView.invalidate();
            // A new Runnable is posted for each sensor event; it reads yCenter when it runs, not
            // when it was posted.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0,(int) yCenter - scrollView.getHeight() / 2);
                }
            },100);


            // The round is won once the ball centre is within one radius of the end cell centre:
            // for radius 30, a centre 25 px away counts.
            if(Math.sqrt((yCenter-endMazeCenter[1])*(yCenter-endMazeCenter[1]) + (xCenter-endMazeCenter[0])*(xCenter-endMazeCenter[0])) < radius) {
                ballViewOn = false;
                if(soundOn) sounds.play(sDrop,1,1,0,0,1);
                ballView.setVisibility(View.INVISIBLE);
                Toast.makeText(this,getString(R.string.brilliant), Toast.LENGTH_SHORT).show();
                clearWallButton.setVisibility(View.VISIBLE);
                aiButton.setVisibility(View.INVISIBLE);
                nextLevelButton.setVisibility(View.VISIBLE);
                mySwitch.setChecked(false);

            }
        }
    }

    /**
     * Wall and corner collision step. onSensorChanged calls run() directly, so it runs on the
     * sensor callback thread and changes the activity's ball fields in place.
     */
    class WallAndCornerBouncingThread implements Runnable {

        @Override
        public void run(){
            for(float[] wall: locWallList){
                // From how the checks use it, each wall is {left x, right x, top y, bottom y}.
                // With radius 10 and right edge 100, a ball whose left edge sits between 90.1 and
                // 100 is pushed to xCenter 111 and bounced. With no break here, the scan goes on
                // to the later checks and walls.
                if(xCenter-radius < wall[1] && xCenter-radius > wall[1]-radius*0.99f && yCenter>=wall[2] && yCenter<=wall[3]) {
                    xCenter = wall[1]+radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                }                                           //Check Wall on the Right
                // The ball's right edge has crossed the wall's left side by less than 0.99 radius
                // within its vertical span. It is put 1.1 radius left of the wall, and the scan
                // stops.
                if(xCenter+radius > wall[0] && xCenter+radius < wall[0]+radius*0.99f && yCenter>wall[2] && yCenter<wall[3]) {
                    xCenter = wall[0]-radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;                                  //Check Wall On the Left
                }
                // The ball's bottom edge has entered the wall's top by less than 0.99 radius
                // within its horizontal span. It is moved above the wall, and y is bounced.
                if(yCenter+radius > wall[2] && yCenter+radius < wall[2]+radius*0.99f && xCenter>wall[0] && xCenter<wall[1]) {
                    yCenter = wall[2] - radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;                                  //Check Wall on the Top


                }
                // The ball's top edge has entered the wall's bottom by less than 0.99 radius
                // within its horizontal span. It is moved below the wall, and y is bounced.
                if(yCenter-radius < wall[3] && yCenter-radius > wall[3]-radius*0.99f && xCenter>wall[0] && xCenter<wall[1]) {
                    yCenter = wall[3]+radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;                                  //Check Wall on the Bottom
                }

                // For a centre above and left of the wall, it tests the distance to a point 0.2
                // radius inside the top-left corner. A hit moves the centre 1.1 radius / sqrt(2)
                // out on each axis, so 1.1 radius diagonally; for radius 10, about 7.78 px, and
                // both velocities are bounced.
                if(Math.sqrt((yCenter-(wall[2]+radius*0.2))*(yCenter-(wall[2]+radius*0.2))+(xCenter-(wall[0]+radius*0.2))*(xCenter-(wall[0]+radius*0.2)))<radius && xCenter<wall[0] && yCenter<wall[2]) {
                    xCenter = wall[0] - (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;            //Collision to Left-Top Corner
                }

                // The same corner test for a ball below and left of the wall, measured from a
                // point 0.2 radius inside the bottom-left corner.
                if(Math.sqrt((yCenter-(wall[3]-0.2*radius))*(yCenter-(wall[3]-0.2*radius))+(xCenter-(wall[0]+0.2*radius))*(xCenter-(wall[0]+0.2*radius)))<radius && xCenter<wall[0] && yCenter>wall[3]) {
                    xCenter = wall[0] - (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;            //Collision to Left-Bottom Corner
                }

                // The same corner test for a ball above and right of the wall, measured from a
                // point 0.2 radius inside the top-right corner.
                if(Math.sqrt((yCenter-(wall[2]+radius*0.2))*(yCenter-(wall[2]+radius*0.2))+(xCenter-(wall[1]-radius*0.2))*(xCenter-(wall[1]-radius*0.2)))<radius && xCenter>wall[1] && yCenter<wall[2]) {
                    xCenter = wall[1] + (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;            //Collision to Right-Top Corner

                }
                // The same corner test for a ball below and right of the wall, measured from a
                // point 0.2 radius inside the bottom-right corner.
                if(Math.sqrt((yCenter-(wall[3]-radius*0.2))*(yCenter-(wall[3]-radius*0.2))+(xCenter-(wall[1]-radius*0.2))*(xCenter-(wall[1]-0.2*radius)))<radius && xCenter>wall[1] && yCenter>wall[3]) {
                    xCenter = wall[1] + (float) (radius*1.1 / Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius*1.1 / Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) sounds.play(sHitting,1,1,0,0,1);
                    break;            //Collision to Right-Bottom Corner
                }
            }
        }
    }


}
