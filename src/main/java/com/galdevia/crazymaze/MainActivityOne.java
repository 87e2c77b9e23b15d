/*
 * Runs one maze level: the player edits a grid of maze cells, locks it, and then either lets a
 * background search mark a path or rolls a ball to the goal by tilting the device. readMazeXML
 * builds the MazeGraph from the TableLayout cells. The build button relinks the cells and copies
 * the wall rectangles into locWallList, which the accelerometer callback and the
 * WallAndCornerBouncingThread runnable use for collisions. Play goes in order: edit while the
 * switch is on, build, then human or AI play; clear returns to editing with new random start and
 * end cells. Mazes can arrive as a JSON intent extra or from RandomMaze, and can be saved to the
 * cloud through FirebaseDatabase1 with a PNG thumbnail.
 */
package com.galdevia.crazymaze;

import android.app.AlertDialog;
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
 * and onStop, so ball physics runs only while the screen is in the foreground.
 */
public class MainActivityOne extends AppCompatActivity implements SensorEventListener{

    /**
     * Visibility of these buttons encodes the phase: load, fill, clear and random show while
     * editing; human, AI and save show after a build; next level shows after a win or an AI run.
     */
    private Button builtMazeButton, aiButton, humanButton, nextLevelButton, clearWallButton,
            saveMazeButton, loadMazeButton, fillWall;
    private ImageButton randomMazeButton;
    /**
     * Acceleration read from the last sensor event after damping (mAx, mAy) and ball velocity in
     * pixels per step (mVx, mVy), clamped to plus or minus 7 in onSensorChanged.
     */
    private float mAx, mAy, mVx, mVy;
    /**
     * Ball radius and centre in ballView pixels; radius is read back from ballView after the human
     * button sets the ball size.
     */
    private float radius, xCenter, yCenter, meanWallyCenter;
    private BallView ballView;
    /**
     * Each holds two values, x then y, for the centre of the start and end cells, in the same
     * pixel space as xCenter and yCenter.
     */
    private float[] startCenter, endMazeCenter;
    private MazeGraph mazeGraph;
    private SensorManager sensorManager;
    private ProgressBar progressBar;
    /**
     * True while the ball is held at the start cell for its first 100 sensor events, see
     * onSensorChanged.
     */
    private boolean ballAppearFirstTime = false;
    /**
     * Wall rectangles from the built maze; the bounce checks read each entry as left x, right x,
     * top y, bottom y, so wall[0] < wall[1] and wall[2] < wall[3].
     */
    private List<float []> locWallList;
    // Friction factor
    private final float FACTOR_FRICTION = 0.7f;
    // Gravitational acceleration
    private final float GRAVITY = 9.8f;
    // Bounce-back factor
    private final float FACTOR_BOUNCEBACK = 0.7f;
    // Time constant, tune to get best game play
    private final float mDeltaT = 0.5f;
    private SoundPool sounds;
    /**
     * Counts the sensor events during the start hold; reset to 0 each time the human button places
     * the ball.
     */
    int count = 0;
    private int sDrop, sHitting, sLaser, sAI, sPressButton, sWallFill;
    private String unitName;
    /**
     * Row and column parsed from each cell's resource name by readMazeXML.
     */
    int unitRow, unitColumn;
    private Switch mySwitch;
    /**
     * Gates all physics in onSensorChanged; it is true only between a successful human start and a
     * win, an AI press or a clear.
     */
    private Boolean ballViewOn = false;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    //converts the maze list to and from JSON
    private Gson gson;
    private EditText input;
    private EditText makerName;
    //array list that stores integers to represent the maze
    private List<Integer []> savedMaze;
    //Type used to parse a JSON string back into the maze list
    private Type type;
    private TableLayout tableLayout;
    //sleep time used in BFS
    final int SLEEP_TIME = 5;
    /**
     * Prefixes saved maze keys and is passed to views to pick per-level graphics;
     * LEVEL.substring(5,6) yields the level digit, "2".
     */
    private final String LEVEL = "level2_";
    /**
     * Every sounds.play call in the file is guarded by this flag.
     */
    private boolean soundOn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelone_activity_main);

        Answers.getInstance().logCustom(new CustomEvent("Maze Level Play")
                .putCustomAttribute("Category", "Level 2"));

        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        //converts the maze list to and from JSON
        gson = new Gson();
        //array list that stores integers to represent the maze
        savedMaze = new ArrayList<>();
        //Type used to parse a JSON string back into the maze list
        type = new TypeToken<List<Integer []>>(){}.getType();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Allows up to 10 sound streams at once on the music stream; the sample ids returned by
        // load below are what play expects.
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC,0);

        // when you want to play SFX
        sDrop = sounds.load(this, R.raw.balldrop, 1);
        // The last argument of load is a priority, here 1 to 5 across the six samples.
        sHitting = sounds.load(this, R.raw.hit_wall,4);
        sLaser = sounds.load(this, R.raw.laser_beam,3);
        sAI = sounds.load(this, R.raw.ai_path,2);
        sWallFill = sounds.load(this,R.raw.wallfill,5);
        sPressButton = sounds.load(this, R.raw.button,1);

        //get sound preference setting
        if(appSharedPrefs.getString("sound","").toString().equals("off")) {
            soundOn = false;
        }
        else
        {
            soundOn = true;
        }

        //set the mazeGraph object using the TableLayout designed by XML
        mazeGraph = readMazeXML();
        mazeGraph.setAllRockBrickSimple(LEVEL);
        // Pause between search steps; the AI run keeps it so the search is slow enough to watch,
        // and the human button drops it to 0 for its own check.
        mazeGraph.setSleepTimeBFS(SLEEP_TIME);

        //set banner animation for starting letter
        ImageView animationImage = (ImageView) findViewById(R.id.levelBanner);
        Animation levelBannerAnim = AnimationUtils.loadAnimation(this,R.anim.levelbanner_debut);
        animationImage.startAnimation(levelBannerAnim);
        animationImage.setVisibility(View.INVISIBLE);
        animationImage = (ImageView) findViewById(R.id.levelBannerBackground);
        Animation levelBannerAnim2 = AnimationUtils.loadAnimation(this,R.anim.levelbanner_background);
        animationImage.startAnimation(levelBannerAnim2);
        animationImage.setVisibility(View.INVISIBLE);

        //set the start and end point
        mazeGraph.setMazeEndPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(7));
        mazeGraph.setMazeStartPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),new Random().nextInt(7));

        //set animation for the build button
        final Animation anim = new AlphaAnimation(1.0f, 0.3f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ballView = (BallView) findViewById(R.id.ballView);
        ballView.setLevel(LEVEL);
        nextLevelButton = (Button) findViewById(R.id.nextLevelButton);

        // A maze picked elsewhere arrives as a JSON list of Integer arrays under
        // "saved_maze_json_string" and is loaded into the grid before any editing.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String mazeArrInJSON = bundle.getString("saved_maze_json_string");
            ArrayList<Integer[]> mazeArr = gson.fromJson(mazeArrInJSON, type);
            mazeGraph.loadSavedMaze(mazeArr);
        }

        // First-run hints are shown once; storing "firstTimeLogIn" means later launches skip them.
        if(!appSharedPrefs.contains("firstTimeLogIn")){
            Toast toastMessage = Toast.makeText(this, R.string.construct_maze, Toast.LENGTH_LONG);
            toastMessage.setGravity(Gravity.CENTER | Gravity.CENTER, 0, -150);
            toastMessage.show();
            //random button information
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            Toast randomButtonIndication = Toast.makeText(MainActivityOne.this, R.string.random_button_indication, Toast.LENGTH_LONG);
            // Offsets scale with the screen; on a 1080 by 1920 display the hint sits 154 px in
            // from the right and 68 px up from the bottom.
            randomButtonIndication.setGravity(Gravity.END | Gravity.BOTTOM, width/7, height/28);
            randomButtonIndication.show();
            prefsEditor.putString("firstTimeLogIn","yes");
            prefsEditor.commit();
        }

        randomMazeButton = (ImageButton) findViewById(R.id.createRandomMazeButton);
        // A touch listener rather than a click listener so the icon tints on press and clears on
        // release; returning true on ACTION_DOWN is what lets the view go on to receive ACTION_UP.
        randomMazeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(soundOn){
                            sounds.play(sPressButton, 1, 1, 0, 0, 1);
                        }
                        //do something when the button is clicked
                        randomMazeButton.setColorFilter(Color.argb(100, 255, 255, 255));
                        //create random maze
                        RandomMaze randomMaze = new RandomMaze(mazeGraph.getMazeRowNum(), mazeGraph.getMazeColumnNum(),LEVEL);
                        ArrayList<Integer[]> mazeArr = randomMaze.create();
                        mazeGraph.loadSavedMaze(mazeArr);

                        Answers.getInstance().logCustom(new CustomEvent("Random Maze Press")
                                .putCustomAttribute("Category", "Level 2"));

                        return true;
                    case MotionEvent.ACTION_UP:
                        randomMazeButton.clearColorFilter();
                        //do something when the button is released
                        return true;
                }
                return false;
            }
        });

        builtMazeButton = (Button) findViewById(R.id.builtButton);
        builtMazeButton.startAnimation(anim);
        builtMazeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                // Unchecking the switch fires its listener, which calls setMazeCanChangeFalse, so
                // the grid is locked before it is linked. These listeners use fields such as
                // mySwitch and humanButton that are assigned later in onCreate; that works because
                // clicks only arrive after onCreate returns.
                mySwitch.setChecked(false);
                //clear all links between maze units
                mazeGraph.clearAllMazeLink();
                //build the link between maze units
                mazeGraph.linkMaze();

                //set button appears
                humanButton.setVisibility(View.VISIBLE);
                humanButton.startAnimation(anim);
                aiButton.setVisibility(View.VISIBLE);
                saveMazeButton.setVisibility(View.VISIBLE);
                loadMazeButton.setVisibility(View.INVISIBLE);
                builtMazeButton.clearAnimation();
                builtMazeButton.setVisibility(View.INVISIBLE);
                clearWallButton.setVisibility(View.INVISIBLE);
                fillWall.setVisibility(View.INVISIBLE);
                randomMazeButton.setVisibility(View.INVISIBLE);

                // get the location of all walls for ball bouncing use
                locWallList = mazeGraph.getWallLoc();
            }
        });

        fillWall = (Button) findViewById(R.id.fillWall);
        fillWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                // The wall-fill sound plays at 0.3 volume on both channels after the press sound.
                mazeGraph.fillAllWall();
                if(soundOn) {
                    sounds.play(sWallFill, 0.3f, 0.3f, 0, 0, 1);
                }
            }
        });

        clearWallButton = (Button) findViewById(R.id.clearButton);
        clearWallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                //clear all the information of the maze
                mazeGraph.deleteStartEndPoint();
                mazeGraph.clearAllMazeLink();
                mazeGraph.deleteAllWall();
                mazeGraph.invalidateAllMaze();

                builtMazeButton.setVisibility(View.VISIBLE);
                builtMazeButton.startAnimation(anim);
                ballView.setVisibility(View.INVISIBLE);
                nextLevelButton.setVisibility(View.INVISIBLE);
                saveMazeButton.setVisibility(View.INVISIBLE);
                loadMazeButton.setVisibility(View.VISIBLE);
                // Checking the switch fires its listener, which re-enables maze editing.
                mySwitch.setChecked(true);
                ballViewOn = false;
                // An empty list makes the bounce loop a no-op until the next build fills it.
                locWallList = new ArrayList<>();
                fillWall.setVisibility(View.VISIBLE);
                randomMazeButton.setVisibility(View.VISIBLE);

                // New random start and end cells, using the same column ranges as in onCreate.
                mazeGraph.setMazeEndPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),mazeGraph.getMazeColumnNum() - 1 - new Random().nextInt(7));
                mazeGraph.setMazeStartPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),new Random().nextInt(7));
            }
        });

        aiButton = (Button) findViewById(R.id.aIButton);
        aiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                // Stops the ball so the sensor callback no longer moves it while the AI path is
                // shown.
                ballViewOn = false;
                ballView.setVisibility(View.INVISIBLE);
                humanButton.clearAnimation();
                Answers.getInstance().logCustom(new CustomEvent("AI Play")
                        .putCustomAttribute("Category", "Level 2"));
                // The search runs only when the switch is off, which is the state left by a build;
                // if editing was turned back on, the press does nothing beyond hiding the ball.
                if(!mySwitch.isChecked()) {
                    // instantiate the asyn task call to run
                    new FindPathTask().execute(mazeGraph);
                }
            }
        });

        humanButton = (Button) findViewById(R.id.humanButton);
        humanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                // The search below runs on the UI thread, so the progress bar is only drawn once
                // this handler returns; it is hidden again after 100 sensor events or when no path
                // exists.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.invalidate();

                Answers.getInstance().logCustom(new CustomEvent("Human Play")
                        .putCustomAttribute("Category", "Level 2"));

                // This search runs on the UI thread only to check that a path exists, so with no
                // pause between steps. The progress bar set visible above shows only after this
                // handler returns.
                mazeGraph.setSleepTimeBFS(0);
                // An empty result means there is no route from start to end, so play is refused
                // and the player is sent back to clear and edit.
                if (mazeGraph.breadthFirstSearch().isEmpty()){
                    Toast.makeText(MainActivityOne.this, MainActivityOne.this.getString(R.string.human_no_path),
                            Toast.LENGTH_SHORT).show();
                    humanButton.setVisibility(View.INVISIBLE);
                    humanButton.clearAnimation();
                    aiButton.setVisibility(View.INVISIBLE);
                    clearWallButton.setVisibility(View.VISIBLE);
                    mySwitch.setChecked(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                else {
                        humanButton.clearAnimation();
                    humanButton.setVisibility(View.INVISIBLE);
                    ballView.setVisibility(View.VISIBLE);
                    // The ball starts at the centre of the start cell and is pinned there by
                    // onSensorChanged for its first 100 events.
                    startCenter = mazeGraph.getStartMazeCenter();
                    ballAppearFirstTime = true;
                    count = 0;
                    xCenter = startCenter[0];
                    yCenter = startCenter[1];

                    ballView.setBallLoc(xCenter, yCenter);
                    // Ball size is one third of the start cell's shorter side; for a 60 by 90 px
                    // cell the size is 20.
                    float ballSize;
                    if(mazeGraph.getStartMaze().getHeight() > mazeGraph.getStartMaze().getWidth()){
                        ballSize = mazeGraph.getStartMaze().getWidth()/3.0f;
                    }
                    else{
                        ballSize = mazeGraph.getStartMaze().getHeight()/3.0f;
                    }
                    ballView.setBallSize(ballSize);
                    // The radius is read back from ballView rather than derived here, so all
                    // collision tests use the view's own value.
                    radius = ballView.getRadius();

                    ballViewOn = true;
                    if(soundOn) {
                        sounds.play(sLaser, 0.02f, 0.02f, 0, 0, 1);
                    }
                    ballView.setColorPickBall(60);
                    // ballViewOn is set above, but the sensor callback is delivered on this same
                    // main thread, so it cannot run before endMazeCenter is assigned here.
                    endMazeCenter = mazeGraph.getEndMazeCenter();
                    ballView.setEndCircleLoc(endMazeCenter[0],endMazeCenter[1]);
                    Toast.makeText(MainActivityOne.this, MainActivityOne.this.getString(R.string.start_roll),
                            Toast.LENGTH_SHORT).show();
                }
                mazeGraph.setSleepTimeBFS(SLEEP_TIME);  // the AI's search, off the UI thread, keeps its pause
            }
        });

        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                // Finishing this activity means pressing back from the next screen will not return
                // to this level.
                startActivity(new Intent(MainActivityOne.this, LoadingLevelTwoScreenActivity.class));
                finish();
            }
        });

        // set the switch to ON
        mySwitch = (Switch) findViewById(R.id.mySwitch);
        // The change listener is attached only after this call, so this initial check does not
        // call setMazeCanChangeTrue.
        mySwitch.setChecked(true);
        mySwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Switch on lets the player change cells; switch off freezes them.
                            mazeGraph.setMazeCanChangeTrue();
                        } else {
                            mazeGraph.setMazeCanChangeFalse();
                        }
                    }
                });

        loadMazeButton = (Button) findViewById(R.id.loadMaze);
        loadMazeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }

                // The cloud list receives the level digit as a string, "2", and this activity
                // finishes; a chosen maze comes back through the saved_maze_json_string extra
                // handled in onCreate.
                Intent intent = new Intent(MainActivityOne.this, MazesInCloud.class);
                // LEVEL is "level2_", so characters 5 to 6 give "2".
                intent.putExtra("level",LEVEL.substring(5,6));
                startActivity(intent);
                finish();
            }
        });

        saveMazeButton = (Button) findViewById(R.id.saveMaze);
        saveMazeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn) {
                    sounds.play(sPressButton, 1, 1, 0, 0, 1);
                }
                AlertDialog.Builder saveMazeDialog = new AlertDialog.Builder(MainActivityOne.this);
                // Get the layout inflater
                LayoutInflater inflater = MainActivityOne.this.getLayoutInflater();
                //we are using null as the root view in the dialog
                View viewInDialog = inflater.inflate(R.layout.dialog_save, null);
                input = (EditText) viewInDialog.findViewById(R.id.mazeName);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Maze names are capped at 15 characters and maker names at 25.
                input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});

                makerName = (EditText) viewInDialog.findViewById(R.id.makerName);
                makerName.setInputType(InputType.TYPE_CLASS_TEXT);
                makerName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});

                //set current username in the save dialog
                if(appSharedPrefs.contains("user_password") && appSharedPrefs.contains("username")) {
                    makerName.setVisibility(View.INVISIBLE);
                    makerName.setText(appSharedPrefs.getString("username", ""));
                }

                final RatingBar yourRating = (RatingBar) viewInDialog.findViewById(R.id.yourRating);
                // Default rating offered in the dialog before the player moves it.
                yourRating.setRating(3.0f);

                saveMazeDialog.setView(viewInDialog);

                // Only the positive button saves; both validation failures show a dialog and
                // return without writing anything.
                saveMazeDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (soundOn) {
                            sounds.play(sPressButton, 1, 1, 0, 0, 1);
                        }
                        // Empty names are rejected first. The second test rejects '.', '#', '['
                        // and ']' in either name, because the name becomes part of a Firebase
                        // path.
                        if (input.getText().toString().equals("") || input.getText().toString() == null ||
                                makerName.getText().toString().equals("") || makerName.getText().toString() == null) {
                            //dialog box warns the user to enter a name
                            new AlertDialog.Builder(MainActivityOne.this)
                                    .setTitle(R.string.no_name_enter)
                                    .setPositiveButton("OK", null).show();
                        }
                        //verify the name of the maze will not crash the firebase while using them as URL address
                        else if (input.getText().toString().indexOf(".") >= 0 || input.getText().toString().indexOf("#") >= 0 ||
                                input.getText().toString().indexOf("[") >= 0 || input.getText().toString().indexOf("]") >= 0 ||
                                makerName.getText().toString().indexOf(".") >= 0 || makerName.getText().toString().indexOf("#") >= 0 ||
                                makerName.getText().toString().indexOf("[") >= 0 || makerName.getText().toString().indexOf("]") >= 0) {
                            //dialog box warns the user about invalid characters in the name
                            new AlertDialog.Builder(MainActivityOne.this)
                                    .setTitle(R.string.name_not_contatin)
                                    .setPositiveButton("OK", null).show();
                        } else {
                            // Create a new user key if the user does not exist
                            if(!appSharedPrefs.contains("user_password")) {
                                // The first save creates the player's identity: the key is the
                                // name followed by the current milliseconds and a number from 0 to
                                // 999, so "abc" might give "abc1500000000000123". Later saves keep
                                // the stored name and key even if a different maker name is typed.
                                String username = makerName.getText().toString();
                                String key = username + Long.toString(System.currentTimeMillis()) + Integer.toString(new SecureRandom().nextInt(1000));
                                prefsEditor.putString("username", username);
                                prefsEditor.commit();
                                prefsEditor.putString("user_password", key);
                                prefsEditor.commit();
                            }

                            // The grid is serialised as a list of Integer arrays and then turned
                            // into JSON with the same gson and type used for loading.
                            savedMaze = mazeGraph.saveMaze();
                            String mazeJson = gson.toJson(savedMaze);
                            // Parses the level digit from LEVEL, giving 2.
                            int level = Integer.parseInt(LEVEL.substring(5,6));
                            Date currentTime = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            String currentTimeString = simpleDateFormat.format(currentTime);

                            // The drawing cache must be enabled and built before getDrawingCache
                            // returns the table's current pixels for the thumbnail.
                            tableLayout.setDrawingCacheEnabled(true);
                            tableLayout.buildDrawingCache();
                            int widthOfThumbnail = 45;
                            int heightOfThumbnail = 69;
                            // The whole table is squeezed to 45 by 69 px without filtering, then
                            // the top 45 by 45 px square is kept as the thumbnail.
                            Bitmap tableBitmap = Bitmap.createScaledBitmap(tableLayout.getDrawingCache(), widthOfThumbnail, heightOfThumbnail, false);
                            Bitmap cropedBitmap = Bitmap.createBitmap(tableBitmap, 0, 0, 45, 45);

                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            cropedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            // The PNG bytes, written at quality 100 which PNG ignores because it
                            // is lossless, are Base64 encoded so the image can be stored as a
                            // string; DEFAULT flags insert line breaks.
                            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                            // The maze is stored under LEVEL plus the maze name, for example
                            // "level2_" and "Loop" give "level2_Loop", together with the JSON,
                            // level, stored username, timestamp, rating, user key and thumbnail.
                            // The name check above matters because this key becomes part of a
                            // database path.
                            FirebaseDatabase1 firebaseConnect = new FirebaseDatabase1(MainActivityOne.this);
                            //establish the connection to cloud
                            firebaseConnect.connect();
                            //insert the maze into the cloud
                            firebaseConnect.insertMaze(LEVEL.concat(input.getText().toString()), mazeJson, level,
                                    appSharedPrefs.getString("username", ""), currentTimeString, yourRating.getRating(),
                                    appSharedPrefs.getString("user_password", ""), encodedImage);
                        }
                    }
                });
                saveMazeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (soundOn) {
                            sounds.play(sPressButton, 1, 1, 0, 0, 1);
                        }
                        // Cancel only closes the dialog; nothing is saved or stored.
                        dialog.cancel();
                    }
                });
                saveMazeDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(soundOn) {
            sounds.play(sPressButton, 1, 1, 0, 0, 1);
        }
        Intent intent = new Intent(this, SplashScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME sets the rate at which onSensorChanged is called, and so how fast the
        // ball moves, because each event advances it by one step.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        // Unregistering stops the ball simulation while the activity is not in the foreground.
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
    public void onSensorChanged(SensorEvent event) {
        if(ballViewOn) {
            float[] mAcceleration = event.values;

            // Only x and y tilt move the ball; z is used below to damp them.
            mAx = mAcceleration[0];
            mAy = mAcceleration[1];
            float mAz = mAcceleration[2];

            // The tilt is damped by 1 minus |z| times 0.7 over 9.8; lying flat with z = 9.8 gives
            // a factor of 0.3, so x = 2 becomes 0.6. signum times abs keeps the original sign.
            mAx = Math.signum(mAx)*Math.abs(mAx)*(1 - (Math.abs(mAz) * FACTOR_FRICTION / GRAVITY));
            mAy = Math.signum(mAy)*Math.abs(mAy)*(1 - (Math.abs(mAz) * FACTOR_FRICTION / GRAVITY));

            // x is subtracted and y added because the sensor's x axis points opposite to the
            // view's x direction while y directions agree; with mAx = 0.6, mVx falls by 0.3 per
            // event.
            mVx -= mAx * mDeltaT;
            mVy += mAy * mDeltaT;

            // Limit ball velocity
            if (mVx > 7) {
                mVx = 7;
            } else if (mVx < -7) {
                mVx = -7;
            }
            if (mVy > 7) {
                mVy = 7;
            } else if (mVy < -7) {
                mVy = -7;
            }

            // Moves by half of velocity plus acceleration times dt squared; with mVx = 4 and mAx =
            // 0.6 the ball moves 0.5 times (4 + 0.15), about 2.08 px.
            xCenter += (float) ((mVx + mAx * mDeltaT * mDeltaT) * 0.5);
            yCenter += (float) (0.5 * (mVy + mAy * mDeltaT * mDeltaT));

            // Bounce at simulated walls
            // Bounce at virtual wall's x-axis
            if (xCenter < radius) {
                xCenter = radius*1.1f;
                mVx = -mVx * FACTOR_BOUNCEBACK;
                if(soundOn) {
                    sounds.play(sHitting, 1, 1, 0, 0, 1);
                }
            }
            // Bounce at virtual wall's y-axis
            if (yCenter < radius) {
                yCenter = radius*1.2f;
                mVy = -mVy * FACTOR_BOUNCEBACK;
                if(soundOn) {
                    sounds.play(sHitting, 1, 1, 0, 0, 1);
                }
            }

            // Bounce at edge of screen
            if (xCenter > ballView.getWidth() - radius) {
                xCenter = ballView.getWidth()- radius*1.1f;
                mVx = -mVx * FACTOR_BOUNCEBACK;
                if(soundOn) {
                    sounds.play(sHitting, 1, 1, 0, 0, 1);
                }
            }

            if (yCenter > ballView.getHeight() - radius) {
                yCenter = ballView.getHeight() - radius*1.2f;
                mVy = -mVy * FACTOR_BOUNCEBACK;
                if(soundOn) {
                    sounds.play(sHitting, 1, 1, 0, 0, 1);
                }
            }

            // bouncing the ball from the walls, on this thread so that no other one moves the ball
            WallAndCornerBouncingThread ballBounceDetection = new WallAndCornerBouncingThread();
            ballBounceDetection.run();

            // delay roll right after it appear, 100 counts
            if(ballAppearFirstTime) {
                if(count < 100) {
                    xCenter = startCenter[0];
                    yCenter = startCenter[1];
                    count++;
                    if(count == 100){
                        ballAppearFirstTime = false;
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // redraw with current ball location
            ballView.setBallLoc(xCenter, yCenter);
            ballView.invalidate();
            // Euclidean distance from the ball centre to the end cell centre, in pixels.
            double distance = Math.sqrt((yCenter-endMazeCenter[1])*(yCenter-endMazeCenter[1])+(xCenter-endMazeCenter[0])*(xCenter-endMazeCenter[0]));

            // The level is won once the centre is closer than one radius to the goal; physics
            // stops, the ball is hidden and the player is offered clear or next level, with
            // editing left locked.
            if (distance < radius){
                ballViewOn = false;
                if(soundOn) {
                    sounds.play(sDrop, 1, 1, 0, 0, 1);
                }
                ballView.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivityOne.this, MainActivityOne.this.getString(R.string.brilliant), Toast.LENGTH_SHORT).show();
                clearWallButton.setVisibility(View.VISIBLE);
                aiButton.setVisibility(View.INVISIBLE);
                nextLevelButton.setVisibility(View.VISIBLE);
                mySwitch.setChecked(false);
            }
        }
    }

    /**
     * Pushes the ball out of at most one wall per call by editing the shared position and velocity
     * fields; it checks four faces and four corners of each wall rectangle in turn.
     */
    class WallAndCornerBouncingThread implements Runnable {
        @Override
        public void run() {
            // Walls are checked in list order and the loop breaks on the first hit, so only one
            // bounce is applied per sensor event even if the ball touches two walls.
            for(float [] wall : locWallList){
                // Right face: the ball's left edge lies inside the wall by less than 0.7 radius
                // and its centre is within the wall's vertical span; with wall[1] = 100 and radius
                // 10, a left edge between 93 and 100 counts, and the ball is moved to x = 111.
                if((xCenter - radius < wall[1] && xCenter -radius > wall[1]-(radius*0.7f)) && yCenter >= wall[2] && yCenter <= wall[3]){
                    xCenter = wall[1]+radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if((xCenter +radius > wall[0]) && (xCenter +radius < wall[0]+(radius*0.7f)) && yCenter > wall[2] && yCenter < wall[3]){
                    xCenter = wall[0] -radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if((yCenter + radius > wall[2]) && (yCenter +radius < wall[2]+(radius*0.7f)) && xCenter > wall[0] && xCenter < wall[1]){
                    yCenter = wall[2]-radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if((yCenter - radius < wall[3]) && (yCenter -radius > wall[3]-(radius*0.7f)) && xCenter > wall[0] && xCenter < wall[1]){
                    yCenter = wall[3]+radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                }else if (Math.sqrt((yCenter-(wall[2]+radius*0.2))*(yCenter-(wall[2]+radius*0.2))+(xCenter-(wall[0]+radius*0.2))*(xCenter-(wall[0]+radius*0.2)))
                        < radius && xCenter < wall[0] && yCenter < wall[2]){
                    xCenter = wall[0] - (float) (radius*1.1/Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius*1.1/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if (Math.sqrt((yCenter-(wall[3]-radius*0.2))*(yCenter-(wall[3]-radius*0.2))+(xCenter-(wall[0]+radius*0.2))*(xCenter-(wall[0]+radius*0.2)))
                        < radius && xCenter < wall[0] && yCenter > wall[3]){
                    xCenter = wall[0] - (float) (radius*1.1/Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius*1.1/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if (Math.sqrt((yCenter-(wall[2]+radius*0.2))*(yCenter-(wall[2]+radius*0.2))+(xCenter-(wall[1]-radius*0.2))*(xCenter-(wall[1]-0.2*radius)))
                        < radius && xCenter > wall[1] && yCenter < wall[2]){
                    xCenter = wall[1] + (float) (radius*1.1/Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius*1.1/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if (Math.sqrt((yCenter-(wall[3]-radius*0.2))*(yCenter-(wall[3]-radius*0.2))+(xCenter-(wall[1]-radius*0.2))*(xCenter-(wall[1]-0.2*radius)))
                        < radius && xCenter > wall[1] && yCenter > wall[3]){
                    xCenter = wall[1] + (float) (radius*1.1/Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius*1.1/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Same face and corner tests as WallAndCornerBouncingThread, with a narrower 0.5 radius band
     * on the faces, corner points 0.1 radius inside, and corner pushes of radius over the square
     * root of 2. It returns the final position so onPostExecute can redraw it.
     */
    private class WallAndCornerBouncingTask extends AsyncTask<Void, Void, Float []> {

        @Override
        protected Float[] doInBackground(Void... voids) {

            Float[] bouncingBallLoc = new Float[2];

            for(float [] wall : locWallList){
                if((xCenter - radius < wall[1] && xCenter -radius > wall[1]-(radius*0.5f)) && yCenter >= wall[2] && yCenter <= wall[3]){
                    xCenter = wall[1]+radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if((xCenter +radius > wall[0]) && (xCenter +radius < wall[0]+(radius*0.5f)) && yCenter > wall[2] && yCenter < wall[3]){
                    xCenter = wall[0] -radius*1.1f;
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if((yCenter + radius > wall[2]) && (yCenter +radius < wall[2]+(radius*0.5f)) && xCenter > wall[0] && xCenter < wall[1]){
                    yCenter = wall[2]-radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if((yCenter - radius < wall[3]) && (yCenter -radius > wall[3]-(radius*0.5f)) && xCenter > wall[0] && xCenter < wall[1]){
                    yCenter = wall[3]+radius*1.1f;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                }else if (Math.sqrt((yCenter-(wall[2]+radius*0.1))*(yCenter-(wall[2]+radius*0.1))+(xCenter-(wall[0]+radius*0.1))*(xCenter-(wall[0]+radius*0.1)))
                        < radius && xCenter < wall[0] && yCenter < wall[2]){
                    xCenter = wall[0] - (float) (radius/Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if (Math.sqrt((yCenter-(wall[3]-radius*0.1))*(yCenter-(wall[3]-radius*0.1))+(xCenter-(wall[0]+radius*0.1))*(xCenter-(wall[0]+radius*0.1)))
                        < radius && xCenter < wall[0] && yCenter > wall[3]){
                    xCenter = wall[0] - (float) (radius/Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if (Math.sqrt((yCenter-(wall[2]+radius*0.1))*(yCenter-(wall[2]+radius*0.1))+(xCenter-(wall[1]-radius*0.1))*(xCenter-(wall[1]-radius*0.1)))
                        < radius && xCenter > wall[1] && yCenter < wall[2]){
                    xCenter = wall[1] + (float) (radius/Math.sqrt(2));
                    yCenter = wall[2] - (float) (radius/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                } else if (Math.sqrt((yCenter-(wall[3]-radius*0.1))*(yCenter-(wall[3]-radius*0.1))+(xCenter-(wall[1]-radius*0.1))*(xCenter-(wall[1]-0.1*radius)))
                        < radius && xCenter > wall[1] && yCenter > wall[3]){
                    xCenter = wall[1] + (float) (radius/Math.sqrt(2));
                    yCenter = wall[3] + (float) (radius/Math.sqrt(2));
                    mVx = -mVx * FACTOR_BOUNCEBACK;
                    mVy = -mVy * FACTOR_BOUNCEBACK;
                    if(soundOn) {
                        sounds.play(sHitting, 1, 1, 0, 0, 1);
                    }

                    break;
                }
            }
            bouncingBallLoc[0] = xCenter;
            bouncingBallLoc[1] = yCenter;
            return bouncingBallLoc;
        }

        /**
         * Runs on the UI thread and draws the ball at the position computed in doInBackground.
         */
        @Override
        protected void onPostExecute(Float[] coordinate) {
            // redraw with current ball location
            ballView.setBallLoc(coordinate[0], coordinate[1]);
            ballView.invalidate();
        }
    }

    // responsible to read in XML file to set the references to the MazeUnitViews
    // Input: nil
    // Output: MazeGraph
    public MazeGraph readMazeXML(){
        // A new graph is built on each call; its dimensions come from the layout, so the XML grid
        // fixes the maze size.
        MazeGraph mazeGraph = new MazeGraph();
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        TableRow tableRow = (TableRow) findViewById(R.id.tableRow);
        //set the dimension of the maze
        mazeGraph.setMazeDimension(tableLayout.getChildCount(),tableRow.getChildCount());

        for(int i = 0; i < tableLayout.getChildCount(); i++) {
            // The instanceof checks skip any child that is not a row or a maze cell.
            if (tableLayout.getChildAt(i) instanceof TableRow){
                TableRow tempRow = (TableRow) tableLayout.getChildAt(i);
                for(int j = 0; j < tempRow.getChildCount(); j++) {
                    if(tempRow.getChildAt(j) instanceof MazeUnitView){
                        MazeUnitView unit = (MazeUnitView) tempRow.getChildAt(j);
                        unitName =  unit.getResources().getResourceName(unit.getId());
                        // The resource name must end in a two-digit row, one separator character
                        // and a two-digit column; a name ending "05_12" gives row 5 and column 12,
                        // and any other ending makes parseInt throw.
                        unitRow = Integer.parseInt(unitName.substring(unitName.length()-5, unitName.length()-3));
                        unitColumn = Integer.parseInt(unitName.substring(unitName.length()-2, unitName.length()));
                        mazeGraph.addMazeUnit(unit, unitRow, unitColumn);
                    }
                }
            }
        }
        return mazeGraph;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the action bar menu from menu_main; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no further action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the path search off the UI thread and then marks the path on the grid; the search's
     * per-step pause is set by setSleepTimeBFS.
     */
    private class FindPathTask extends AsyncTask<MazeGraph, Void, List<MazeUnitView>> {

        @Override
        protected void onPreExecute() { // for setting up
            // Runs on the UI thread before the search: hides the play and build buttons so they
            // cannot be pressed during the search.
            Toast.makeText(MainActivityOne.this, MainActivityOne.this.getString(R.string.ai_working), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            aiButton.setVisibility(View.INVISIBLE);
            humanButton.setVisibility(View.INVISIBLE);
            builtMazeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<MazeUnitView> doInBackground(MazeGraph... workObject) { // executes in the background on a seperate thread
            // Only one graph is passed to execute, so index 0 is it; the search reads and updates
            // the same MazeGraph the UI uses.
            return workObject[0].breadthFirstSearch();
        }

        @Override
        protected void onPostExecute(List<MazeUnitView> unitList) { // when the background operation is done
            // An empty list means no path; the player still gets the clear and next level buttons
            // afterwards.
            if (unitList.isEmpty()) {
                Toast.makeText(MainActivityOne.this, MainActivityOne.this.getString(R.string.no_path), Toast.LENGTH_SHORT).show();
            }
            else {
                // Every cell of the path except the last is drawn as path, so with a 6-cell result
                // cells 0 to 4 change.
                for(int j = 0; j < unitList.size()-1; j++){
                    unitList.get(j).setPathUnitGraphic(LEVEL);
                    unitList.get(j).invalidate();
                }
            }
            progressBar.setVisibility(View.INVISIBLE);
            clearWallButton.setVisibility(View.VISIBLE);
            nextLevelButton.setVisibility(View.VISIBLE);
            if(soundOn) {
                sounds.play(sAI, 0.3f, 0.3f, 0, 0, 1);
            }
            // Leaves editing locked; only the clear button switches it back on.
            mySwitch.setChecked(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
