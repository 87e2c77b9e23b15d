/*
 * Runs one maze level: the player edits walls on a grid of cells read from the layout, builds the
 * maze, then either watches a path search mark a route or rolls a ball from start to end by
 * tilting the device. Button handlers move the screen through its stages by toggling which buttons
 * show and by a switch that decides whether cells may be edited. The wall rectangles taken at
 * build time in locWallList feed the ball physics. onSensorChanged turns accelerometer readings
 * into velocity and position, bounces off the view edges and walls, and ends the round when the
 * ball centre comes within a radius of the end cell centre. Mazes can arrive as JSON in the
 * starting intent, be generated at random, or be saved with a thumbnail through insertMaze.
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
 * Listens to the accelerometer itself; onResume registers it and onPause and onStop unregister it,
 * so readings arrive only while the activity is in front.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private MazeGraph mazeGraph;

    private final float FACTOR_FRICTION=0.7f;  // friction in 2D
    private final float GRAVITY=9.8f;  // gravity on Earth

    /**
     * Share of speed kept after a bounce, with its sign flipped: a speed of 8 hitting a wall
     * leaves at 5.6 the other way.
     */
    private final float FACTOR_BOUNCEBACK=0.7f;


    private SensorManager sensorManager;
    private ImageButton randomMazeButton;
    private Button builtMazeButton,humanButton,aiButton,clearWallButton,fillWall,nextLevelButton,loadMazeButton,saveMazeButton;
    private Switch mySwitch;
    private BallView ballView;
    private float xCenter,yCenter,radius;  // the center of ball
    /**
     * startCenter and endMazeCenter are [x, y] pairs in the same coordinates as xCenter and
     * yCenter, taken from the start and end cells when human play begins.
     */
    private float[] startCenter,endMazeCenter,endMazeCorr;
    /**
     * One float[4] per wall, read by the collision code as left x, right x, top y, bottom y;
     * filled when the maze is built and emptied by the clear button.
     */
    private List<float[]> locWallList;
    private boolean ballAppearFirstTime=false;   // hold the ball at the start point while it appears
    private float meanWallyCenter;
    private SoundPool sounds;
    private int sDrop,sHitting,sLaser,sAI,sWallFill,sPressButton;
    private TableLayout tableLayout;
    private String unitName;
    private int unitRow,unitColumn;
    private ProgressBar progressBar;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private EditText input,makerName;

    private Gson gson;
    /**
     * savedMaze holds a maze as a list of Integer arrays; type lets Gson turn JSON back into that
     * generic list, which a plain Class object could not describe.
     */
    private List<Integer[]> savedMaze;
    private Type type;

    // movement equations of bouncing ball
    private float mAx,mAy,mVx,mVy;
    /**
     * Time step of the motion equations, applied once per sensor reading; it is a fixed number,
     * not the real time between readings.
     */
    private final float mDeltaT=0.5f;

    /**
     * Sensor readings spent holding the ball at the start point; reset to 0 each time human play
     * starts.
     */
    int count=0;

    /**
     * Gates onSensorChanged: motion is computed only while a human round is under way.
     */
    private Boolean ballViewOn=false;
    private final int SLEEP_TIME=5;  // delay between AI search steps

    private final String LEVEL="level1_";   // use this level to load Firebase data

    /**
     * Read once in onCreate; every sound call below checks it first.
     */
    private boolean soundOn=false;

    /**
     * Wires every control. The maze graph is read from the layout before anything uses its size,
     * and listeners refer to buttons looked up further down, which works because they run only
     * after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leveltwo_activity_main);



        // Logs one custom analytics event per screen start, tagged with this level's category.
        Answers.getInstance().logCustom(new CustomEvent("Maze Level Play")
                .putCustomAttribute("Category", "Level 1"));


        // The default shared preferences hold the sound setting, the save identity (username,
        // user_password) and the firstTimeLogIn flag.
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();


        gson =new Gson();
        savedMaze=new ArrayList<Integer[]>();

        type=new TypeToken<List<Integer[]>>(){}.getType();


        // accelerometer Sensor
        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);

        // SoundPool on the music stream
        sounds=new SoundPool(10,AudioManager.STREAM_MUSIC,0);
        sDrop=sounds.load(this, R.raw.balldrop,1);
        sHitting=sounds.load(this,R.raw.hit_wall,4);
        sLaser=sounds.load(this,R.raw.laser_beam,3);
        sAI=sounds.load(this,R.raw.ai_path,2);
        sWallFill=sounds.load(this,R.raw.wallfill,5);
        sPressButton=sounds.load(this,R.raw.button,1);

        // Any value other than "off", including a missing key read as the empty default, turns
        // sound on.
        if(appSharedPrefs.getString("sound","").toString().equals("off"))
        {soundOn=false;}
        else {soundOn=true;}





        // construct MazeGraph
        mazeGraph=readMazeXML();
        mazeGraph.setAllRockBrickSimple(LEVEL);
        mazeGraph.setSleepTimeBFS(SLEEP_TIME);







        //--------------------------------------------------------------------------------vv
        // level banner animation sequence starts
        ImageView levelBanner=(ImageView)findViewById(R.id.levelBanner);
        Animation levelBannerAnim= AnimationUtils.loadAnimation(this,R.anim.levelbanner_debut);
        levelBanner.startAnimation(levelBannerAnim);
        levelBanner.setVisibility(View.INVISIBLE);

        ImageView levelBannerBackground=(ImageView)findViewById(R.id.levelBannerBackground);
        Animation levelBannerBackgroundAnim=AnimationUtils.loadAnimation(this,R.anim.levelbanner_background);
        levelBannerBackground.startAnimation(levelBannerBackgroundAnim);
        levelBannerBackground.setVisibility(View.INVISIBLE);
        // level banner animation sequence ends
        //--------------------------------------------------------------------------------^^









        // Build Start, End Point

        mazeGraph.setMazeStartPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),mazeGraph.getMazeColumnNum()-1-new Random().nextInt(5));
        // Start goes in a random row of the last five columns and end in a random row of the first
        // five; with 12 columns the start column is 11 minus 0 to 4, so 7 to 11. The grid needs at
        // least five columns for both to stay in range.
        mazeGraph.setMazeEndPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),new Random().nextInt(5));

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // blinking animation for buttons, similar to fade in or out
        final Animation mAnimation=new AlphaAnimation(1,0.3f);
        // Alpha runs from full to 0.3 over 500 ms and back, without end, giving the blink used on
        // the build and human buttons; both share this one instance.
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);  // Repeat animation infinitely
        mAnimation.setRepeatMode(Animation.REVERSE);

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // progressBar indicates AI or While loop running
        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // set up level identification
        ballView=(BallView)findViewById(R.id.ballView);
        ballView.setLevel(LEVEL);
        nextLevelButton=(Button)findViewById(R.id.nextLevelButton);
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        Bundle b=getIntent().getExtras();
        // A maze passed in the starting intent as JSON under saved_maze_json_string is decoded
        // with type and loaded into the graph before play.
        if(b!=null)
        {
            String jsonString_short=b.getString("saved_maze_json_string");
            ArrayList<Integer[]> loadMaze=gson.fromJson(jsonString_short,type);
            mazeGraph.loadSavedMaze(loadMaze);
        }

        // Screen size is used only to offset the random-button hint toast: on a 1080 by 1920
        // screen it sits 154 px from the end edge and 68 px from the bottom.
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight=displayMetrics.heightPixels;
        int mScreenWidth=displayMetrics.widthPixels;


        Toast maze_constructing_toast=Toast.makeText(this,R.string.construct_maze,Toast.LENGTH_LONG);
        maze_constructing_toast.setGravity(Gravity.CENTER,0,-150);   // placed by hand above the maze table
        maze_constructing_toast.show();

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Implement toast for random maze button
        Toast indicate_random_Toast=Toast.makeText(this, R.string.random_button_indication,Toast.LENGTH_LONG);
        indicate_random_Toast.setGravity(Gravity.BOTTOM|Gravity.END,mScreenWidth/7,mScreenHeight/28);
        indicate_random_Toast.show();

        // Written on every start of this screen, not only the first.
        prefsEditor.putString("firstTimeLogIn","yes");
        prefsEditor.commit();

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Random Maze
        randomMazeButton=(ImageButton)findViewById(R.id.createRandomMazeButton);
        // A touch listener rather than a click listener so the button can dim on press and clear
        // on release; returning true on ACTION_DOWN is what lets the matching ACTION_UP arrive.
        randomMazeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                        randomMazeButton.setColorFilter(Color.argb(100,255,255,255));

                        // The random maze is sized from the graph and loaded on press down, not on
                        // release.
                        RandomMaze myRandomMaze=new RandomMaze(mazeGraph.getMazeRowNum(),mazeGraph.getMazeColumnNum(),LEVEL);
                        ArrayList<Integer[]> randomMaze=myRandomMaze.create();

                        mazeGraph.loadSavedMaze(randomMaze);

                        Answers.getInstance().logCustom(new CustomEvent("Random Maze Press")
                                .putCustomAttribute("Category","Level 1"));
                        return true;
                        case MotionEvent.ACTION_UP:
                            randomMazeButton.clearColorFilter();
                            return true;

                    default:
                        return(false);
                }
            }
        });




        builtMazeButton=(Button)findViewById(R.id.builtButton);
        builtMazeButton.startAnimation(mAnimation);  //Button blinks
        builtMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                // The switch is turned off first so cells are locked; links are cleared before
                // linking again so a second build starts from nothing, and locWallList below is a
                // snapshot of the walls at this moment.
                mySwitch.setChecked(false);
                mazeGraph.clearAllMazeLink();
                mazeGraph.linkMaze();
                humanButton.setVisibility(View.VISIBLE);
                humanButton.startAnimation(mAnimation); //Button blinks
                aiButton.setVisibility(View.VISIBLE);
                saveMazeButton.setVisibility(View.VISIBLE);
                loadMazeButton.setVisibility(View.INVISIBLE);
                builtMazeButton.clearAnimation();
                builtMazeButton.setVisibility(View.INVISIBLE);
                clearWallButton.setVisibility(View.INVISIBLE);
                fillWall.setVisibility(View.INVISIBLE);
                randomMazeButton.setVisibility(View.INVISIBLE);  // Hide random maze button after clicking builtButton

                // load wall location data

                locWallList=mazeGraph.getWallLoc();
            }
        });

        fillWall=(Button)findViewById(R.id.fillWall);
        fillWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                // Fills every cell's walls at once; the fill sound plays at 0.3 volume after the
                // button click.
                mazeGraph.fillAllWall();
                if(soundOn){sounds.play(sWallFill,0.3f,0.3f,0,0,1.0f);}
            }
        });



        clearWallButton=(Button)findViewById(R.id.clearButton);
        clearWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                mazeGraph.deleteStartEndPoint();   // delete start end point before clearing maze
                mazeGraph.clearAllMazeLink();
                mazeGraph.deleteAllWall();
                mazeGraph.invalidateAllMaze();
                // Returns the screen to its edit stage: build blinks again, the ball stops, save
                // hides, loading and random generation come back, and the switch lets cells
                // change.
                builtMazeButton.setVisibility(View.VISIBLE);
                builtMazeButton.startAnimation(mAnimation);
                ballView.setVisibility(View.INVISIBLE);
                nextLevelButton.setVisibility(View.INVISIBLE);
                saveMazeButton.setVisibility(View.INVISIBLE);
                loadMazeButton.setVisibility(View.VISIBLE);
                mySwitch.setChecked(true);
                ballViewOn=false;
                // An empty list rather than null, so the collision loop finds no walls until the
                // next build.
                locWallList=new ArrayList<float[]>();
                fillWall.setVisibility(View.VISIBLE);
                randomMazeButton.setVisibility(View.VISIBLE);  // Show random maze button after clicking clear
                // New random start and end, drawn the same way as in onCreate.
                mazeGraph.setMazeStartPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),mazeGraph.getMazeColumnNum()-1-new Random().nextInt(5));
                mazeGraph.setMazeEndPoint(new Random().nextInt(mazeGraph.getMazeRowNum()),new Random().nextInt(5));
            }
        });

        aiButton=(Button)findViewById(R.id.aIButton);
        aiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                ballViewOn=false;
                ballView.setVisibility(View.INVISIBLE);
                humanButton.clearAnimation();
                Answers.getInstance().logCustom(new CustomEvent("AI Play")
                .putCustomAttribute("Category", "Level 1"));
                // The search runs only while the switch is off, as after a build; it runs in a
                // background task with SLEEP_TIME between steps.
                if(!mySwitch.isChecked()) {new FindPathTask().execute(mazeGraph);}
            }
        });

        humanButton=(Button)findViewById(R.id.humanButton);
        humanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                // The bar shows during the search and, on success, stays until the start hold in
                // onSensorChanged ends.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.invalidate();
                Answers.getInstance().logCustom(new CustomEvent("Human Play")
                        .putCustomAttribute("Category", "Level 1"));
                // Search runs here on the UI thread, so with no pause between steps. An empty
                // result means no route from start to end.
                mazeGraph.setSleepTimeBFS(0);
                if(mazeGraph.breadthFirstSearch().isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.human_no_path, Toast.LENGTH_SHORT).show();
                    // no solution
                    humanButton.setVisibility(View.INVISIBLE);
                    humanButton.clearAnimation();
                    aiButton.setVisibility(View.INVISIBLE);
                    clearWallButton.setVisibility(View.VISIBLE);
                    mySwitch.setChecked(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                else{
                    // with solution
                    humanButton.clearAnimation();
                    humanButton.setVisibility(View.INVISIBLE);
                    ballView.setVisibility(View.VISIBLE);

                    // Set-up order matters: centre first, then size from the start cell, then
                    // radius read back from the view, and only then ballViewOn, so onSensorChanged
                    // never runs with an unset centre or radius.
                    startCenter=mazeGraph.getStartMazeCenter();
                    ballAppearFirstTime=true;  // hold the ball at the start point for a while
                    count=0;
                    xCenter=startCenter[0];
                    yCenter=startCenter[1];
                    ballView.setBallLoc(xCenter,yCenter);

                    // Ball size is a third of the start cell's smaller side: a 90 by 60 cell gives
                    // 20.
                    float maxBallHeight=mazeGraph.getStartMaze().getHeight();
                    float maxBallWidth=mazeGraph.getStartMaze().getWidth();
                    if(maxBallHeight>maxBallWidth){ballView.setBallSize(maxBallWidth/3.0f);}
                    else
                    {ballView.setBallSize(maxBallHeight/3.0f);}

                    radius=ballView.getRadius();

                    ballViewOn=true;
                    if(soundOn){sounds.play(sLaser,0.02f,0.02f,0,0,1.0f);}

                    ballView.setColorPickBall(60);

                    // onSensorChanged measures the ball against this centre to finish the round.
                    endMazeCenter=mazeGraph.getEndMazeCenter();

                    ballView.setEndCircleLoc(endMazeCenter[0],endMazeCenter[1]);
                    Toast.makeText(MainActivity.this, R.string.start_roll, Toast.LENGTH_SHORT).show();
                }
                mazeGraph.setSleepTimeBFS(SLEEP_TIME);  // the AI's search, off the UI thread, keeps its pause
            }
        });

        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                // Opens the loading screen and finishes this one, so back does not return to the
                // finished maze.
                startActivity(new Intent(MainActivity.this,LoadingLevelOneScreenActivity.class));
                finish();
            }
        });

        mySwitch=(Switch)findViewById(R.id.mySwitch);
        // Checked means cells may be edited; it starts checked so the first stage is editing.
        mySwitch.setChecked(true);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {mazeGraph.setMazeCanChangeTrue();}
                else
                {mazeGraph.setMazeCanChangeFalse();}
            }
        });



        loadMazeButton=(Button)findViewById(R.id.loadMaze);
        loadMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                Intent mIntent=new Intent(MainActivity.this,MazesInCloud.class);
                mIntent.putExtra("level",LEVEL.substring(5,6));  // level number for the cloud maze list
                startActivity(mIntent);
                finish();
            }
        });

        saveMazeButton=(Button)findViewById(R.id.saveMaze);
        saveMazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}

                // A new dialog is built on each press; input and makerName are fields so the
                // positive button handler can read them.
                AlertDialog.Builder mDialog=new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater=getLayoutInflater();
                View customSaveMazeDialog=inflater.inflate(R.layout.dialog_save,null);
                input=(EditText)customSaveMazeDialog.findViewById(R.id.mazeName);
                input.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // Maze names are capped at 15 characters and maker names at 25 as they are typed.
                input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                makerName=(EditText)customSaveMazeDialog.findViewById(R.id.makerName);
                makerName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                makerName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                // Once an identity is stored, the maker name field is hidden and filled with the
                // stored username, so the emptiness check below passes.
                if(appSharedPrefs.contains("user_password") && appSharedPrefs.contains("username"))
                {
                    makerName.setVisibility(View.INVISIBLE);
                    makerName.setText(appSharedPrefs.getString("username",""));
                }

                final RatingBar yourRatingBar;
                yourRatingBar=(RatingBar)customSaveMazeDialog.findViewById(R.id.yourRating);
                // Three stars is sent if the player leaves the rating alone.
                yourRatingBar.setRating(3.0f);

                mDialog.setView(customSaveMazeDialog);

                mDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}

                        // An empty maze name or maker name shows a message and nothing is saved;
                        // the save dialog still closes.
                        if(input.getText().toString().equals("") || input.getText().toString()==null || makerName.getText().toString().equals("") ||makerName.getText().toString()==null){
                                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.no_name_enter).setPositiveButton("OK", null).show();
                            }
                        else if(input.getText().toString().indexOf(".")>=0||input.getText().toString().indexOf("#")>=0||input.getText().toString().indexOf("[")>=0||input.getText().toString().indexOf("]")>=0||makerName.getText().toString().indexOf(".")>=0||makerName.getText().toString().indexOf("#")>=0||makerName.getText().toString().indexOf("[")>=0||makerName.getText().toString().indexOf("]")>=0)
                                {
                                // A name containing '.', '#', '[' or ']' is refused the same way;
                                // the maze name becomes part of the key LEVEL plus name passed to
                                // insertMaze.
                                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.name_not_contatin).setPositiveButton("OK", null).show();
                            }
                        else{
                                // The first save on this device stores the typed maker name as
                                // username and builds user_password from that name, the current
                                // time in milliseconds and a random long with its sign bit
                                // cleared; later saves reuse the same pair.
                                if(!appSharedPrefs.contains("user_password"))
                                {
                                    String tempMakerName=makerName.getText().toString();
                                    String tempPassword=tempMakerName+Long.toString(System.currentTimeMillis())+Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
                                    prefsEditor.putString("username",tempMakerName);
                                    prefsEditor.commit();
                                    prefsEditor.putString("user_password", tempPassword);
                                    prefsEditor.commit();
                                }



                                // The maze is read from the graph at save time and sent as JSON,
                                // with the level number parsed from LEVEL:
                                // "level1_".substring(5,6) is "1".
                                savedMaze=mazeGraph.saveMaze();
                                String jsonString=gson.toJson(savedMaze);
                                int levelNumber=Integer.parseInt(LEVEL.substring(5,6));
                                Date date=new Date();
                                // Day/month/year with a 24-hour clock, in the device's default
                                // time zone.
                                SimpleDateFormat dateformat=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                String currentDateTime=dateformat.format(date);

                                // thumbnail of the maze: scale the table snapshot and keep the top square
                                tableLayout.setDrawingCacheEnabled(true);
                                // The drawing cache has to be enabled and built before
                                // getDrawingCache returns a picture of the table.
                                tableLayout.buildDrawingCache();

                                // Scaling to 45 by 69 and then cropping the top 45 by 45 keeps the
                                // upper 45 of 69 scaled rows, about 65% of the table's height, as
                                // a square thumbnail.
                                Bitmap resizeScrinShotMaze=Bitmap.createScaledBitmap(tableLayout.getDrawingCache(), 45, 69, false);

                                Bitmap scrinShotMaze=Bitmap.createBitmap(resizeScrinShotMaze,0,0,45,45);

                                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                                scrinShotMaze.compress(Bitmap.CompressFormat.PNG,100,baos);
                                byte[] imageInBytes=baos.toByteArray();

                                // PNG ignores the quality argument; Base64.DEFAULT inserts line
                                // breaks into the text.
                                String mazeThumbnailString=Base64.encodeToString(imageInBytes,Base64.DEFAULT);
                                FirebaseDatabase1 mFirebaseDatabase1=new FirebaseDatabase1(MainActivity.this);
                                mFirebaseDatabase1.connect();
                                // The username and password sent are the stored ones, which on a
                                // first save are the values just written above.
                                mFirebaseDatabase1.insertMaze(LEVEL+input.getText().toString(),jsonString,levelNumber,appSharedPrefs.getString("username",""),currentDateTime,yourRatingBar.getRating(),appSharedPrefs.getString("user_password", ""),mazeThumbnailString);
                                }


                    }

                });


                mDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
                        dialog.cancel();
                    }
                });



                mDialog.show();

            }
        });

    }

    /**
     * Back always goes to the splash screen and ends this activity, rather than returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed(){
        if(soundOn){sounds.play(sPressButton,1.0f,1.0f,0,0,1.0f);}
        startActivity(new Intent(MainActivity.this,SplashScreen.class));
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        // SENSOR_DELAY_GAME sets how often onSensorChanged runs, and with it the ball's speed on
        // screen, since each reading moves the ball by one fixed mDeltaT step.
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);

    }
    @Override
    public void onPause(){
        // Stopping readings here keeps the ball still while the activity is not in front.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onStop(){
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy(){
        sounds.release();  // the pool and its loaded sounds are made anew in onCreate
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor,int accuracy){

    }


    /**
     * Each reading is one physics step, in this order: acceleration with friction, velocity with a
     * clamp, position, edge bounces, wall and corner bounces, the start hold, drawing, then the
     * goal test.
     */
    @Override
    public void onSensorChanged(SensorEvent event){

        if(ballViewOn) {
            //****************************************************************************************
            // get accelerometer values and obtain value in X and Y directions
            float[] mAccePhone = event.values;
            // The sensor's x reads negative when the device's right edge dips, while screen x
            // grows to the right; hence the minus on the x velocity below.
            mAx = mAccePhone[0];
            mAy = mAccePhone[1];

            // Friction scales each in-plane component by 1 minus |z| times 0.7/9.8: lying flat,
            // with z near 9.8, keeps 30% of it; held upright, with z near 0, keeps all of it.
            float az = mAccePhone[2];

            // damp the in-plane acceleration by the z component (friction)
            mAx = Math.signum(mAx) * Math.abs(mAx) * (1 - Math.abs(az) * FACTOR_FRICTION / GRAVITY);
            mAy = Math.signum(mAy) * Math.abs(mAy) * (1 - Math.abs(az) * FACTOR_FRICTION / GRAVITY);


            // calculate velocity based on V_k=V_k_1+T*A_k
            mVx -= mDeltaT * mAx;
            // Screen y grows downward and the sensor's y reads positive when the bottom edge dips,
            // so y is added while x is subtracted.
            mVy += mDeltaT * mAy;

            //****************************************************************************************
            // restrict velocity (Vx, Vy) magnitude
            float mMaxVelocity = 8.0f;
            // Each component is clamped on its own to the range -8 to 8: 9.5 becomes 8 and -12
            // becomes -8, so a diagonal speed can reach about 11.3.
            if (mVx > mMaxVelocity) {
                mVx = mMaxVelocity;
            }
            if (mVx < -mMaxVelocity) {
                mVx = -mMaxVelocity;
            }
            if (mVy > mMaxVelocity) {
                mVy = mMaxVelocity;
            }
            if (mVy < -mMaxVelocity) {
                mVy = -mMaxVelocity;
            }



            //****************************************************************************************
            // new location, s_k=s_k_1+(v_k+1/2*a_k*t)*t
            xCenter += (float) ((mVx + mAx * mDeltaT / 2.0) * mDeltaT);
            // Same update as x above: with a velocity of 4, an acceleration of -2 and dt 0.5, the
            // move is (4 - 0.5) times 0.5, which is 1.75 px.
            yCenter += (float) ((mVy + mAy * mDeltaT / 2.0) * mDeltaT);

            // Hitting into boundary
            if (xCenter < radius) {
                // A ball past the left edge is set back 0.1 radius clear of it, so the next
                // reading does not count the same hit again, and its x speed flips and drops to
                // 70%.
                xCenter = 1.1f * radius;
                mVx *= -FACTOR_BOUNCEBACK;
                if(soundOn){sounds.play(sHitting, 1.0f, 1.0f, 0, 0, 1.0f);}
            }
            // The top and bottom edges push back to 1.2 radius instead of 1.1.
            if (yCenter < radius) {
                yCenter = 1.2f * radius;
                mVy *= -FACTOR_BOUNCEBACK;
                if(soundOn){sounds.play(sHitting, 1.0f, 1.0f, 0, 0, 1.0f);}
            }
            // The right and bottom limits use the ball view's current size.
            if (xCenter > ballView.getWidth() - radius) {
                xCenter = ballView.getWidth() - 1.1f * radius;
                mVx *= -FACTOR_BOUNCEBACK;
                if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
            }
            if (yCenter > ballView.getHeight() - radius) {
                yCenter = ballView.getHeight() - 1.2f * radius;
                mVy *= -FACTOR_BOUNCEBACK;
                if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
            }


            // Wall and corner collisions against locWallList are checked here, on this thread,
            // before the ball is drawn: run on a thread of their own they would race this method
            // on xCenter, yCenter, mVx and mVy.
            new WallAndCornerBouncingThread().run();



            //****************************************************************************************
            // keep the ball at the start point for the first 100 sensor readings
            if((ballAppearFirstTime)&&(count<100)){
                                   // During the hold the position is reset on each reading, so the
                                   // ball stays put whatever the tilt; the 100th reading ends the
                                   // hold and hides the progress bar shown when human play
                                   // started.
                                   xCenter=startCenter[0];
                                   yCenter=startCenter[1];
                                   count=count+1;
                                   if(count==100)
                                   {
                                       ballAppearFirstTime=false;
                                       progressBar.setVisibility(View.INVISIBLE);
                                       }
                               }

            // Draws the position left after all of this step's corrections.
            ballView.setBallLoc(xCenter,yCenter);
            ballView.invalidate();


            //****************************************************************************************
            // ball reached the end point
            if(Math.sqrt((yCenter-endMazeCenter[1])*(yCenter-endMazeCenter[1])+(xCenter-endMazeCenter[0])*(xCenter-endMazeCenter[0]))<radius){
                                // The round ends when the centre is within one radius of the end
                                // centre: with radius 10 and the ball at (103, 206) against (100,
                                // 200), the distance is about 6.7, inside. From then on readings
                                // no longer move the ball, and the clear and next-level buttons
                                // appear.
                                ballViewOn = false;  // no ball motion anymore
                                if(soundOn){sounds.play(sDrop,1.0f,1.0f,0,0,1.0f);}

                                ballView.setVisibility(View.INVISIBLE);

                                Toast.makeText(MainActivity.this, R.string.brilliant, Toast.LENGTH_SHORT).show();
                                clearWallButton.setVisibility(View.VISIBLE);
                                aiButton.setVisibility(View.INVISIBLE);
                                nextLevelButton.setVisibility(View.VISIBLE);
                                mySwitch.setChecked(false);
                            }

        } // end of if for judging ballViewOn



    }   // end of onSensor event



    /**
     * Builds a MazeGraph from the table in the layout. The grid size is the number of table
     * children by the number of children in the row with id tableRow, so every row is taken to
     * have that many cells. Each cell's row and column come from the end of its resource id name,
     * not from its place in the table, and the table is kept in tableLayout for the save
     * thumbnail.
     */
    public MazeGraph readMazeXML(){
        MazeGraph mMazeGraph=new MazeGraph();

        tableLayout=(TableLayout)findViewById(R.id.tableLayout);
        TableRow tableRow=(TableRow)findViewById(R.id.tableRow);
        int mazeRowNum=tableLayout.getChildCount();
        int mazeColumnNum=tableRow.getChildCount();
        mMazeGraph.setMazeDimension(mazeRowNum,mazeColumnNum);

        // Children that are not TableRow, and row children that are not MazeUnitView, are skipped
        // here but were still counted in the sizes above.
        for(int i=0;i<tableLayout.getChildCount();i++) {
            if (tableLayout.getChildAt(i) instanceof TableRow) {
                TableRow Row=(TableRow)tableLayout.getChildAt(i);
                for(int j=0;j<Row.getChildCount();j++){
                    if(Row.getChildAt(j) instanceof MazeUnitView){
                        MazeUnitView mMazeUnitView=(MazeUnitView)Row.getChildAt(j);
                        unitName=mMazeUnitView.getResources().getResourceName(mMazeUnitView.getId());
                        // The id name must end in two row digits, one separator character and two
                        // column digits: a name ending 03_12 gives row 3, column 12; any other
                        // ending throws NumberFormatException.
                        unitRow=Integer.parseInt(unitName.substring(unitName.length() - 5, unitName.length() - 3));  // First two digits is row
                        unitColumn=Integer.parseInt(unitName.substring(unitName.length() - 2, unitName.length()));  // Last two digits is column
                        mMazeGraph.addMazeUnit(mMazeUnitView,unitRow,unitColumn);
                    }
                }

            }
        }
        return mMazeGraph;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The settings item is consumed and does nothing else.
        if(item.getItemId()==R.id.action_settings){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the graph's search on a background thread, between set-up and finish steps that run on
     * the UI thread and hide or show the controls.
     */
    private class FindPathTask extends AsyncTask<MazeGraph, Void, List<MazeUnitView>>{

        @Override
        protected void onPreExecute(){
            Toast.makeText(MainActivity.this, R.string.ai_working, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            aiButton.setVisibility(View.INVISIBLE);
            humanButton.setVisibility(View.INVISIBLE);
            builtMazeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<MazeUnitView>doInBackground(MazeGraph...params){
            // Searches the graph passed to execute, the activity's mazeGraph, with the SLEEP_TIME
            // pause set in onCreate and restored after human play.
            return params[0].breadthFirstSearch();

            }

        @Override
        protected void onPostExecute(List<MazeUnitView> result){


            // An empty list means no route; otherwise every element except the last gets the path
            // graphic.
            if (result.isEmpty()){
                Toast.makeText(MainActivity.this,R.string.no_path, Toast.LENGTH_SHORT).show();
            }
            else
                for(int i=0;i<result.size()-1;i++)
                {
                    result.get(i).setPathUnitGraphic(LEVEL);
                    result.get(i).invalidate();
                }
            // Both outcomes finish the same way: the bar hides, clear and next level show, and the
            // switch is turned off.
            progressBar.setVisibility(View.INVISIBLE);
            clearWallButton.setVisibility(View.VISIBLE);
            nextLevelButton.setVisibility(View.VISIBLE);
            if(soundOn){sounds.play(sAI,0.3f,0.3f,0,0,1.0f);}
            mySwitch.setChecked(false);
        }
    }

    private class WallAndCornerBouncingTask extends AsyncTask<Void, Void, Float[]>{

        @Override
        protected Float[]doInBackground(Void...params){

            // push the ball back out of the first wall it has entered
            for(float[] micro_wall_loc:locWallList){
                // Bouncing into wall code
                if((xCenter-radius)<micro_wall_loc[1] && (xCenter-radius)>(micro_wall_loc[1]-radius*0.5f) && yCenter>=micro_wall_loc[2] && yCenter<=micro_wall_loc[3]){
                    // ball entering the right side of the wall
                    xCenter=micro_wall_loc[1]+1.1f*radius;
                    mVx*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }
                if((xCenter+radius)>micro_wall_loc[0] && (xCenter+radius)<(micro_wall_loc[0]+radius*0.5f) && yCenter>micro_wall_loc[2] && yCenter<micro_wall_loc[3]){
                    // ball entering the left side of the wall
                    xCenter=micro_wall_loc[0]-1.1f*radius;
                    mVx*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }

                if((yCenter+radius)>micro_wall_loc[2] && (yCenter+radius)<(micro_wall_loc[2]+radius*0.5f) && xCenter>micro_wall_loc[0] && xCenter<micro_wall_loc[1]) {
                    // ball entering the top side of the wall
                    yCenter=micro_wall_loc[2]-1.1f*radius;
                    mVy*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }

                if(((yCenter-radius)<micro_wall_loc[3]) && ((yCenter-radius)>(micro_wall_loc[3]-radius*0.5f)) && xCenter>micro_wall_loc[0] && xCenter<micro_wall_loc[1]) {
                    // ball entering the bottom side of the wall
                    yCenter=micro_wall_loc[3]+1.1f*radius;
                    mVy*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }


                // Bouncing at corner code

                // top-left corner
                if((Math.sqrt((yCenter-(micro_wall_loc[2]+radius*0.1))*(yCenter-(micro_wall_loc[2]+radius*0.1))+(xCenter-(micro_wall_loc[0]+radius*0.1))*(xCenter-(micro_wall_loc[0]+radius*0.1)))<radius)&&xCenter<micro_wall_loc[0]&&yCenter<micro_wall_loc[2])
                {
                    xCenter=micro_wall_loc[0]-(float)(radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[2]-(float)(radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;

                }
                // bottom-left corner
                else if((Math.sqrt((yCenter-(micro_wall_loc[3]-radius*0.1))*(yCenter-(micro_wall_loc[3]-radius*0.1))+(xCenter-(micro_wall_loc[0]+radius*0.1))*(xCenter-(micro_wall_loc[0]+radius*0.1)))<radius)&&xCenter<micro_wall_loc[0]&&yCenter>micro_wall_loc[3])
                {
                    xCenter=micro_wall_loc[0]-(float)(radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[3]+(float)(radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }

                // top-right corner
                else if((Math.sqrt((yCenter-(micro_wall_loc[2]+radius*0.1))*(yCenter-(micro_wall_loc[2]+radius*0.1))+(xCenter-(micro_wall_loc[1]-radius*0.1))*(xCenter-(micro_wall_loc[1]-radius*0.1)))<radius)&&xCenter>micro_wall_loc[1]&&yCenter<micro_wall_loc[2])
                {
                    xCenter=micro_wall_loc[1]+(float)(radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[2]-(float)(radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }
                // bottom-right corner
                else if((Math.sqrt((yCenter-(micro_wall_loc[3]-radius*0.1))*(yCenter-(micro_wall_loc[3]-radius*0.1))+(xCenter-(micro_wall_loc[1]-radius*0.1))*(xCenter-(micro_wall_loc[1]-0.1*radius)))<radius)&&xCenter>micro_wall_loc[1]&&yCenter>micro_wall_loc[3])
                {
                    xCenter=micro_wall_loc[1]+(float)(radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[3]+(float)(radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }




            }
            return new Float[]{xCenter,yCenter};


        }

        @Override
        protected void onPostExecute(Float[] resultLoc){
            ballView.setBallLoc(resultLoc[0], resultLoc[1]);
            ballView.invalidate();
        }
    }

    /**
     * Checks the ball against each wall in locWallList and pushes it back out of the first side or
     * corner it has entered, flipping the matching velocity. It shares xCenter, yCenter, mVx and
     * mVy with onSensorChanged and is run only from there.
     */
    class WallAndCornerBouncingThread implements Runnable {

        @Override
        public void run(){

            // push the ball back out of the first wall it has entered
            for(float[] micro_wall_loc:locWallList){
                // Bouncing into wall code
                if((xCenter-radius)<micro_wall_loc[1] && (xCenter-radius)>(micro_wall_loc[1]-radius*0.5f) && yCenter>=micro_wall_loc[2] && yCenter<=micro_wall_loc[3]){
                    // ball entering the right side of the wall
                    xCenter=micro_wall_loc[1]+1.1f*radius;
                    // The test above counts a hit only while the ball's edge is less than half a
                    // radius inside the wall: with radius 20 and a right side at 100, a centre x
                    // between 110 and 120 is pushed to 122; a ball that went deeper in one step
                    // does not match this test.
                    mVx*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    // Each break means at most one wall or corner is corrected per reading, the
                    // first match in list order.
                    break;
                }
                // Same half-radius window on the wall's left side; here the y bounds are strict,
                // while the right-side test's are inclusive.
                if((xCenter+radius)>micro_wall_loc[0] && (xCenter+radius)<(micro_wall_loc[0]+radius*0.5f) && yCenter>micro_wall_loc[2] && yCenter<micro_wall_loc[3]){
                    // ball entering the left side of the wall
                    xCenter=micro_wall_loc[0]-1.1f*radius;
                    mVx*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }

                // The top and bottom tests need the centre strictly between the wall's left and
                // right x.
                if((yCenter+radius)>micro_wall_loc[2] && (yCenter+radius)<(micro_wall_loc[2]+radius*0.5f) && xCenter>micro_wall_loc[0] && xCenter<micro_wall_loc[1]) {
                    // ball entering the top side of the wall
                    yCenter=micro_wall_loc[2]-1.1f*radius;
                    mVy*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }

                if(((yCenter-radius)<micro_wall_loc[3]) && ((yCenter-radius)>(micro_wall_loc[3]-radius*0.5f)) && xCenter>micro_wall_loc[0] && xCenter<micro_wall_loc[1]) {
                    // ball entering the bottom side of the wall
                    yCenter=micro_wall_loc[3]+1.1f*radius;
                    mVy*=-FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }


                // Bouncing at corner code

                // top-left corner
                if((Math.sqrt((yCenter-(micro_wall_loc[2]+radius*0.2))*(yCenter-(micro_wall_loc[2]+radius*0.2))+(xCenter-(micro_wall_loc[0]+radius*0.2))*(xCenter-(micro_wall_loc[0]+radius*0.2)))<radius)&&xCenter<micro_wall_loc[0]&&yCenter<micro_wall_loc[2])
                {
                    // Corner tests run only when no side of this wall matched, and each needs the
                    // centre outside both sides meeting at that corner. Each tests a circle of one
                    // radius around a point 0.2 radius inside the corner; a hit moves the centre
                    // diagonally off the corner by 1.1 radius over the square root of two on each
                    // axis, about 0.78 radius, and reverses both velocities at 70%.
                    xCenter=micro_wall_loc[0]-(float)(1.1*radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[2]-(float)(1.1*radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;

                }
                // bottom-left corner
                else if((Math.sqrt((yCenter-(micro_wall_loc[3]-radius*0.2))*(yCenter-(micro_wall_loc[3]-radius*0.2))+(xCenter-(micro_wall_loc[0]+radius*0.2))*(xCenter-(micro_wall_loc[0]+radius*0.2)))<radius)&&xCenter<micro_wall_loc[0]&&yCenter>micro_wall_loc[3])
                {
                    xCenter=micro_wall_loc[0]-(float)(1.1*radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[3]+(float)(1.1*radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }

                // top-right corner
                else if((Math.sqrt((yCenter-(micro_wall_loc[2]+radius*0.2))*(yCenter-(micro_wall_loc[2]+radius*0.2))+(xCenter-(micro_wall_loc[1]-radius*0.2))*(xCenter-(micro_wall_loc[1]-radius*0.2)))<radius)&&xCenter>micro_wall_loc[1]&&yCenter<micro_wall_loc[2])
                {
                    xCenter=micro_wall_loc[1]+(float)(1.1*radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[2]-(float)(1.1*radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }
                // bottom-right corner
                else if((Math.sqrt((yCenter-(micro_wall_loc[3]-radius*0.2))*(yCenter-(micro_wall_loc[3]-radius*0.2))+(xCenter-(micro_wall_loc[1]-radius*0.2))*(xCenter-(micro_wall_loc[1]-0.2*radius)))<radius)&&xCenter>micro_wall_loc[1]&&yCenter>micro_wall_loc[3])
                {
                    xCenter=micro_wall_loc[1]+(float)(1.1*radius/(Math.sqrt(2)));
                    yCenter=micro_wall_loc[3]+(float)(1.1*radius/(Math.sqrt(2)));
                    mVx=-mVx*FACTOR_BOUNCEBACK;
                    mVy=-mVy*FACTOR_BOUNCEBACK;
                    if(soundOn){sounds.play(sHitting,1.0f,1.0f,0,0,1.0f);}
                    break;
                }




            }


        }
    }

}
