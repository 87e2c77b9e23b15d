/*
 * Lists every stored maze of level 3 from a Firebase Realtime Database tree and lets the user
 * load, delete or rate one. onCreateView attaches a value listener to the database root. It walks
 * each designer node and its maze children, keeps the mazes whose level is 3 and hands them to a
 * MazeBaseAdapter; onDestroyView detaches that listener. Tapping a row reads the maze name,
 * creation date and designer password back from the row's text views and opens a dialog. Its load
 * button, and its delete and rate buttons when the user is allowed, each start a one-time child
 * query on the designer's key. Shared preferences hold the device's designer name and password and
 * a Gson-serialized map of the creation dates the user has already rated; delete and rate both
 * need that password and first ask for a name when it is missing.
 */
package com.galdevia.crazymaze;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FragmentL3 extends Fragment {
    /**
     * Prefix that turns a displayed maze name into its database key. The character at index 5 is
     * the level digit parsed in onDataChange, and its length of 7 is what substring(7) strips off
     * again for display.
     */
    private final String LEVEL = "level3_";
    /**
     * Rebuilt from scratch on every data change and filled only with mazes whose level matches
     * this list, in the order the snapshot iterates them.
     */
    private ArrayList<MazeStored> mazeStoreds;
    /**
     * In-memory copy of the rated-maze map. The lasting copy is the "mazes_rated" JSON in shared
     * preferences, which is read again before each change so no saved entry is lost.
     */
    private Map<String, MazeStored> mazeRateds;

    /**
     * Each row carries name, date and designer password text views, which the click handler reads
     * back to identify the tapped maze.
     */
    private ListView listView;
    private ValueEventListener mazesListener;  // the list's listener, while its view lives

    /**
     * Root of the database. Its top-level children are keyed by designer password and hold mazes
     * keyed by LEVEL plus the maze name.
     */
    private DatabaseReference ref ;
    /**
     * A single editor shared by every write path. Each path ends with commit, so a value is stored
     * synchronously before the next read through appSharedPrefs.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read afresh on every click, so the designer password and the rated map are checked against
     * their current stored values.
     */
    private SharedPreferences appSharedPrefs;
    private Gson gson;
    /**
     * Full generic type HashMap<String, MazeStored>, which gson.fromJson needs because a plain
     * class literal loses the map's type parameters.
     */
    private Type type;

    /**
     * Made visible when the view is created and hidden again once the first data callback or error
     * callback arrives.
     */
    private ProgressBar loadMazeProgressBar;

    /**
     * Empty public constructor that the framework calls when it re-creates the fragment.
     */
    public FragmentL3() {
    }

    /**
     * Inflates the list layout, loads the preference state, starts listening for level 3 mazes and
     * wires the row click dialog. The database listener added here stays registered until
     * onDestroyView removes it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.maze_level_view, container, false);
        // Root reference; every query and write below is relative to it.
        ref = FirebaseDatabase.getInstance().getReference();
        // Default shared preferences persist across launches, so the designer identity and the
        // rated map survive restarts.
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefsEditor = appSharedPrefs.edit();

        /**
         * gson: use for converting map to string to save to shared preferences
         * the map holds the mazes the user has rated, keyed by their creation date
         */
        gson = new Gson();
        // The anonymous TypeToken subclass captures the parameterized map type at runtime, so Gson
        // rebuilds a HashMap of MazeStored values instead of generic objects.
        type = new TypeToken<HashMap<String, MazeStored>>() {}.getType();
        mazeRateds = new HashMap<String, MazeStored>();
        //on first run, store the rated map with a placeholder entry "44" so it can always be read back
        if (!appSharedPrefs.contains("mazes_rated")) {
            mazeRateds.put("44", new MazeStored());
            String json = gson.toJson(mazeRateds);
            prefsEditor.putString("mazes_rated", json);
            // commit writes synchronously, so "mazes_rated" exists before any rate click tries to
            // parse it.
            prefsEditor.commit();
        }
        /**
         * initialize and reference the list view to show content
         */
        listView = (ListView) rootView.findViewById(R.id.listView);

        /**
         * loading bar while loading mazes from the server
         */
        loadMazeProgressBar = (ProgressBar) rootView.findViewById(R.id.loadMazeProgressBar);
        //make progress bar visible
        loadMazeProgressBar.setVisibility(View.VISIBLE);

        /**
         * ask for data from the server
         */
        mazesListener = ref.addValueEventListener(new ValueEventListener() {
            // Called once with the whole tree when attached, then again after every change
            // anywhere under the root, so additions, loads, ratings and deletions by anyone
            // refresh the list.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on every call, so removed mazes disappear and no maze is added
                // twice.
                mazeStoreds = new ArrayList<>();
                //get all the children nodes of the root mazes
                //children of mazes node
                for (DataSnapshot userSnapshot: dataSnapshot.getChildren()) {
                    // The inner loop visits each of one designer's mazes, whatever their level;
                    // the level filter below selects the ones to show.
                    for (DataSnapshot mazeSnapshot: userSnapshot.getChildren()) {
                        MazeStored maze = mazeSnapshot.getValue(MazeStored.class);
                        // LEVEL.substring(5,6) of "level3_" is "3", which parses to 3, so only
                        // mazes whose stored level equals 3 are kept.
                        if (maze.getLevel() == Integer.parseInt(LEVEL.substring(5,6))) {
                            mazeStoreds.add(maze);
                        }
                    }
                }
                /**
                 * set mazeStoreds array to BaseAdapter for content rendering
                 */
                if (getActivity() != null) {
                    // getActivity is null once the fragment is detached. The adapter is then
                    // skipped, but the progress bar is still hidden below.
                    listView.setAdapter(new MazeBaseAdapter(getActivity(), mazeStoreds));
                }
                /**
                 * after rendering finish, hide the progress bar
                 */
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
            }

            // Fires when the root read is refused or fails; the list keeps whatever it last
            // showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        /**
         * list view click listener, load, delete or rating the maze
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each click builds a new dialog from the tapped row. The final strings captured here
            // are what all three button handlers act on, even after the list refreshes.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                /**
                 * each time click will get maze info from clicking view
                 */
                TextView loadMazeName_Text = (TextView) view.findViewById(R.id.mName);
                TextView getReadyDate_Text = (TextView) view.findViewById(R.id.mDate);
                TextView designerPassword_Text = (TextView) view.findViewById(R.id.mPw);
                // Rebuilds the maze's database key from the displayed name, e.g. a row named
                // "Spiral" gives "level3_Spiral".
                final String mName = LEVEL + loadMazeName_Text.getText().toString();
                // Creation date text. It tells apart mazes with the same key and serves as the key
                // of the rated-maze map.
                final String mDate = getReadyDate_Text.getText().toString();
                // Designer password text, which is the top-level key of the node that owns this
                // maze.
                final String mPw = designerPassword_Text.getText().toString();

                /**
                 * create alert dialog of delete, load and rating options
                 */
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_load_rate, null);
                TextView choosingView = (TextView) dialogView.findViewById(R.id.choosingView);
                // substring(7) drops the seven-character "level3_" prefix, so "level3_Spiral" is
                // shown as "Spiral".
                choosingView.setText(getResources().getString(R.string.choosing_view)
                                        + mName.substring(7)
                                    );
                builder.setView(dialogView);
                /**
                 * positive button action is to load the maze right there
                 */
                builder.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // equalTo on the ordered keys matches only the top-level node whose key is
                        // mPw, so onChildAdded receives that one designer node with all its mazes.
                        // If no node matches, nothing happens.
                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                for (DataSnapshot mazeSnapshot: dataSnapshot.getChildren()) {
                                    // Matched first by key, then by creation date below, so only
                                    // the exact maze shown on the row is loaded.
                                    if (mName.equals(mazeSnapshot.getKey().toString())) {
                                        MazeStored maze = mazeSnapshot.getValue(MazeStored.class);
                                        if (maze.getDateCreate().equals(mDate) && getActivity() != null) {  // unless the user has left the list
                                            String mazeJsonFromServer = maze.getMazeJson();
                                            /**
                                             * for each click will increase the load value and
                                             * metadata of the click time
                                             * push the number of load up to the server firebase
                                             */
                                            Date now = new Date();
                                            // Load time is formatted as day/month/year with a
                                            // 24-hour clock and stored on the maze as text.
                                            SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
                                            maze.setRateLoadDate(sdf.format(now));
                                            // The load count is kept as a float and goes up by
                                            // one, e.g. 4.0 becomes 5.0. The next line writes it
                                            // back with the load time, replacing the whole maze
                                            // node.
                                            maze.setRateLoadNum(maze.getRateLoadNum()+1.0f);
                                            ref.child(mPw).child(mName).setValue(maze);
                                            // The JSON captured before the counters changed is
                                            // passed on, and the loading activity rebuilds the
                                            // maze from it.
                                            Intent loadMaze = new Intent(getActivity().getApplicationContext(), LoadingLevelTwoScreenActivity.class);
                                            /**
                                             * attach the json string of the maze to another activity
                                             * so that it will regenerate the maze form the string
                                             */
                                            loadMaze.putExtra("saved_maze_json_string", mazeJsonFromServer);
                                            startActivity(loadMaze);
                                            // Closes the host activity right after the maze
                                            // activity is started.
                                            getActivity().finish();
                                        }
                                    }
                                }
                            }

                            // Only the first child event is used; the remaining callbacks are left
                            // empty on purpose.
                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed or refused query is shown as a toast, and no maze is
                                // loaded.
                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
                /**
                 * delete button removes the maze directly, without a confirmation dialog,
                 * and only when the maze belongs to the current designer
                 */
                builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    // Three cases: no designer identity on this device yet, a maze owned by this
                    // device's designer, or a maze owned by someone else.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // no designer registered on this device yet: ask for a name first
                        if (!appSharedPrefs.contains("user_password")){
                            // Name prompt. Saving it creates the identity but does not delete the
                            // maze on this click, so the user has to press delete again.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View designerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) designerView.findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            int maxLength = 10;
                            // LengthFilter stops input at 10 characters as the user types.
                            designerName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
                            builder.setView(designerView);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    /**
                                     * checking null and empty
                                     */
                                    if(designerName.getText().toString().equals("")
                                            || designerName.getText().toString() == null){
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else {
                                        // The generated password is the name, then the current
                                        // time in milliseconds, then a random number from 0 to 999
                                        // with no padding. For example "ann" at 1234567890123 with
                                        // 42 gives "ann123456789012342".
                                        String anonymousDesignerName = designerName.getText().toString();
                                        String timeStamp = Long.toString(System.currentTimeMillis());
                                        Random random = new SecureRandom();
                                        String randomInt = Integer.toString(random.nextInt(1000));
                                        String anonymousDesignerPw = anonymousDesignerName + timeStamp + randomInt;
                                        prefsEditor.putString("username", anonymousDesignerName);
                                        prefsEditor.putString("user_password", anonymousDesignerPw);
                                        // Committed synchronously, so the next delete or rate
                                        // click finds the new identity.
                                        prefsEditor.commit();
                                    }
                                }
                            }).show();
                        }
                        else if (mPw.equals(appSharedPrefs.getString("user_password", ""))) {
                            // Queries the designer's own node by the stored password; it is the
                            // same value as mPw here, since the check above passed.
                            ref.orderByKey().equalTo(appSharedPrefs.getString("user_password", "")).addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                    ref.removeEventListener(this);  // answered once: later changes must not act again
                                    for (DataSnapshot mazeSnapshot : dataSnapshot.getChildren()) {
                                        if (mName.equals(mazeSnapshot.getKey().toString())) {
                                            // Removing the node also fires the root value
                                            // listener, which rebuilds the list without this maze.
                                            ref.child(appSharedPrefs.getString("user_password", "")).child(mName).removeValue();
                                            if (getActivity() != null) {  // the user may have left the list meanwhile
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle("Delete successfully")
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                                }

                                @Override
                                public void onChildRemoved(DataSnapshot dataSnapshot) {

                                }

                                @Override
                                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                        else{
                            // Someone else's maze: only a message is shown and nothing is removed.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.authorized_delete)
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    }
                });
                // Rating also needs a designer identity, which is how the user's own mazes are
                // refused. Without one, it takes the same naming path as delete, and the rating
                // dialog only appears on a later click.
                builder.setNegativeButton(R.string.rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!appSharedPrefs.contains("user_password")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View designerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) designerView.findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            int maxLength = 10;
                            // The same 10-character cap as the name prompt under delete.
                            designerName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                            builder.setView(designerView);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    /**
                                     * checking null and empty
                                     */
                                    if(designerName.getText().toString().equals("")
                                            || designerName.getText().toString() == null){
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else {
                                        String anonymousDesignerName = designerName.getText().toString();
                                        String timeStamp = Long.toString(System.currentTimeMillis());
                                        Random random = new SecureRandom();
                                        String randomInt = Integer.toString(random.nextInt(1000));
                                        // Same scheme as under delete: name, milliseconds since
                                        // the epoch, then a random number below 1000.
                                        String anonymousDesignerPw = anonymousDesignerName + timeStamp + randomInt;
                                        prefsEditor.putString("username", anonymousDesignerName);
                                        prefsEditor.putString("user_password", anonymousDesignerPw);
                                        prefsEditor.commit();
                                    }
                                }
                            }).show();
                        } else {
                            // The rating dialog shows the bare maze name and a star bar; all the
                            // checks run when submit is pressed.
                            AlertDialog.Builder ratingDialog = new AlertDialog.Builder(getActivity());
                            View ratingView  = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
                            TextView ratingTextView = (TextView) ratingView.findViewById(R.id.ratingTextView);
                            ratingTextView.setText(getResources().getString(R.string.rate_the_maze)
                                    + mName.substring(7));
                            final RatingBar ratingViewStar = (RatingBar)  ratingView.findViewById(R.id.ratingView);
                            // Stars start at 3.0, so submitting without touching them gives a
                            // rating of 3.
                            ratingViewStar.setRating(3.0f);
                            ratingDialog.setView(ratingView);
                            ratingDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    /**
                                     * no rating for user own maze
                                     */
                                    if (mPw.equals(appSharedPrefs.getString("user_password", ""))) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.rate_other_maze)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                    /**
                                     * check each maze if user already rate it base on the day it was created
                                     */
                                    else if (((HashMap<String, MazeStored>) gson.fromJson(appSharedPrefs.getString("mazes_rated", ""), type))
                                            .containsKey(mDate)) {
                                        Log.d("inside checking ", "rated maze records proccess");
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("You had rated this maze before")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                    else {
                                        // The same one-time query on the owner's node that load
                                        // uses.
                                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                                            @Override
                                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                                for (DataSnapshot mazeSnapshot : dataSnapshot.getChildren()) {
                                                    if (mName.equals(mazeSnapshot.getKey().toString())) {
                                                        MazeStored maze = mazeSnapshot.getValue(MazeStored.class);
                                                        // The creation date must still match, so the maze
                                                        // the user rated is the one that gets updated.
                                                        if (maze.getDateCreate().equals(mDate)) {
                                                            /**
                                                             * when user rate a maze, the rating number will increase by one
                                                             * new average = (user rating + average rating * rating number) / (rating number + 1)
                                                             * maze.setRating(avgScore)
                                                             * maze.setRatingNum(+1)
                                                             */
                                                            float currentTotalRating = maze.getRating();
                                                            float currentRatingNum = maze.getRatingNum();
                                                            float avgScore = (ratingViewStar.getRating() + (currentTotalRating * currentRatingNum))
                                                                    / (currentRatingNum + 1.0f);
                                                            float plusOneRatingNum = currentRatingNum + 1.0f;
                                                            maze.setRating(avgScore);
                                                            maze.setRatingNum(plusOneRatingNum);
                                                            // The whole maze node is rewritten. The completion
                                                            // listener records the rating on the device only
                                                            // after the server accepts the write, so a failed
                                                            // write leaves the maze open to rating again.
                                                            ref.child(mPw).child(mName).setValue(maze, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    if (databaseError != null) {
                                                                        Log.d("Rating not done: ", "" + databaseError.getMessage());
                                                                    } else {
                                                                        /**
                                                                         * after the rating is saved, record this maze in the shared preferences
                                                                         * so the user cannot rate it again
                                                                         */
                                                                        mazeRateds = gson.fromJson(appSharedPrefs.getString("mazes_rated", ""), type);
                                                                        mazeRateds.put(mDate, new MazeStored());
                                                                        String json = gson.toJson(mazeRateds);
                                                                        prefsEditor.putString("mazes_rated", json);
                                                                        prefsEditor.commit();

                                                                        // The write can complete after the user has left the
                                                                        // list, so the thanks dialog is shown only while an
                                                                        // activity is attached.
                                                                        if (getActivity() != null) {
                                                                            new AlertDialog.Builder(getActivity())
                                                                                    .setTitle("Thanks for your rating!")
                                                                                    .setPositiveButton("OK", null)
                                                                                    .show();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                            }

                                            @Override
                                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                                            }

                                            @Override
                                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).show();
                        }
                    }
                });
                // Shows the load, delete and rate dialog; every action happens in the button
                // handlers above.
                builder.show();
            }
        });

        /**
         * finally return rootView for rendering
         */
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Only calls through to the superclass.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The list listener writes to this view's list and progress bar. Removing it stops updates
        // to a discarded layout and keeps listeners from piling up each time the view is
        // re-created.
        super.onDestroyView();
        ref.removeEventListener(mazesListener);  // onCreateView adds one anew with the new view
    }
}
