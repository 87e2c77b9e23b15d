/*
 * Lists level-one mazes read live from the realtime database and lets the user load, delete or
 * rate a tapped one. The tree holds one node per designer password, and each node holds mazes
 * keyed by level prefix plus name. On every change onCreateView rescans the whole tree and lists
 * the mazes whose level field is 1. The buttons of a row's dialog each run a one-shot query on
 * that row's password node. Deleting and rating need an identity kept in shared preferences, which
 * holds the dates of mazes already rated. onDestroyView removes the list listener.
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

public class FragmentL1 extends Fragment {
    /**
     * Root of the database; every query and write in this class starts here, since mazes sit two
     * levels below it.
     */
    private DatabaseReference ref;
    private ArrayList<MazeStored> mazeStoreds;
    private ListView listView;
    private ValueEventListener mazesListener;  // the list's listener, while its view lives
    /**
     * Key prefix of this level's mazes; its sixth character also supplies the level number matched
     * against each maze's level field.
     */
    private final String LEVEL = "level1_";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Gson and the map type let the rated-mazes record round-trip between a HashMap and the JSON
     * string kept in preferences.
     */
    private Gson gson;
    private Type type;
    /**
     * Rated-mazes record keyed by maze creation date; only its keys are checked, and the values
     * are empty placeholders.
     */
    private Map<String, MazeStored> mazeRateds;
    private ProgressBar loadMazeProgressBar;
    private FirebaseDatabase1 firebaseDatabase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maze_level_view, container, false);
        //firebase retriving mazeJson
        ref = FirebaseDatabase.getInstance().getReference();
        //connect to preference
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());
        // One editor serves the whole fragment, and every change through it is saved with commit,
        // which writes synchronously before returning.
        prefsEditor = appSharedPrefs.edit();
        //checking rating records proccess
        // create Gson object for convert HashMap to JSON and vice versa
        gson = new Gson();
        //define type of HashMap<String, MazeStored>
        type = new TypeToken<HashMap<String, MazeStored>>(){}.getType();
        // a map holding the creation dates of mazes that have been rated
        mazeRateds = new HashMap<String, MazeStored>();
        // On first run the record is seeded with a placeholder entry, so the stored string exists
        // and later reads parse it into a map.
        if(!appSharedPrefs.contains("mazes_rated")){
            mazeRateds.put("Test 44",new MazeStored());
            String mazeRatedString = gson.toJson(mazeRateds);
            prefsEditor.putString("mazes_rated", mazeRatedString);
            prefsEditor.commit();
        }
        listView = (ListView)rootView.findViewById(R.id.listView);
        // load maze view progress bar, set visible before loading,and invisible after loaded
        loadMazeProgressBar = (ProgressBar)rootView.findViewById(R.id.loadMazeProgressBar);
        // Stays visible until the first snapshot or a read failure arrives.
        loadMazeProgressBar.setVisibility(View.VISIBLE);
        // The listener runs once with the current data and again after every change anywhere under
        // the root, so the list stays live; the returned handle is kept so onDestroyView can
        // detach it.
        mazesListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list for each snapshot, so mazes removed or changed since an earlier
                // pass never linger.
                mazeStoreds = new ArrayList<MazeStored>();
                // Outer children are designer password nodes and inner children are the mazes
                // stored under them by name, the same password/name path that
                // FirebaseDatabase1.insertMaze writes.
                for (DataSnapshot parentGrandSnapshot : dataSnapshot.getChildren()) {
                    for (DataSnapshot grandSnapshot : parentGrandSnapshot.getChildren()){
                        // LEVEL.substring(5, 6) of "level1_" is "1", so only mazes whose level
                        // field is 1 are kept, and the other levels' mazes in the same tree are
                        // skipped.
                        MazeStored mazeStored = grandSnapshot.getValue(MazeStored.class);
                        // integrate the current level obtained from LEVEL to fit database's type (int in database)
                        if(mazeStored.getLevel() ==Integer.parseInt(LEVEL.substring(6-1,6)))
                        {
                            mazeStoreds.add(mazeStored);
                        }
                    }
                }

                // A snapshot can arrive after the fragment has detached, when getActivity()
                // returns null; no adapter is built then, but the progress bar is still hidden.
                if(getActivity()!=null) {
                    MazeBaseAdapter mazeBaseAdapter = new MazeBaseAdapter(getActivity(), mazeStoreds);
                    listView.setAdapter(mazeBaseAdapter);
                }
                // Hidden after every snapshot, including one with no maze of this level, which
                // leaves the list empty.
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or refused read the spinner is hidden and the error text shown, and
                // the list keeps whatever adapter it already had.
                System.out.println("The read failed: " + databaseError.getMessage());
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //set on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                //retriving maze name from textview mName
                TextView mName = (TextView)view.findViewById(R.id.mName);
                // The row's visible name, creation date and owner password are the only link back
                // to the database record, so every action below depends on these three fields.
                TextView mDate = (TextView)view.findViewById(R.id.mDate);
                TextView mPw = (TextView)view.findViewById(R.id.mPw);
                // Database keys carry the level prefix, so it is put back here; substring(7) later
                // strips the seven-character prefix for display, e.g. "level1_Spiral" shows as
                // "Spiral".
                final String mName1 = LEVEL + mName.getText().toString();
                final String mDate1 = mDate.getText().toString();
                final String mPw1 = mPw.getText().toString();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                View dialogView = getActivity().getLayoutInflater().
                        inflate(R.layout.dialog_delete_load_rate, null);

                // Tells the user which maze the dialog acts on, showing the name without its level
                // prefix.
                TextView choosingView = (TextView)dialogView.findViewById(R.id.choosingView);
                choosingView.setText(getResources().getString(R.string.choosing_view)
                        + mName1.substring(7));


                alertDialog.setView(dialogView);
                alertDialog.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // find the selected maze, update its load statistics and open it
                        ref.orderByKey().equalTo(mPw1).addChildEventListener(new ChildEventListener() {
                            // Ordering by key and matching the owner's password selects at most
                            // one top-level node, which arrives here with all of that designer's
                            // mazes as children.
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                for (DataSnapshot grandSnapshot : dataSnapshot.getChildren()) {
                                    if (mName1.equals(grandSnapshot.getKey().toString())) {
                                        // The creation date is compared as well, so a maze
                                        // replaced under the same name since the list was drawn is
                                        // not loaded.
                                        MazeStored mazeStored = grandSnapshot.getValue(MazeStored.class);
                                        if (mazeStored.getDateCreate().equals(mDate1) && getActivity() != null) {  // unless the user has left the list
                                            String mazeJson = mazeStored.getMazeJson();
                                            //current time
                                            Date currentTime = new Date();
                                            // Formats the current moment as day/month/year with a
                                            // 24-hour time; this text replaces the record's
                                            // last-load date.
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            String stringCurrentTime = sdf.format(currentTime);

                                            mazeStored.setRateLoadDate(stringCurrentTime);
                                            // Bumps the load counter on the copy just read and
                                            // writes the whole record back to the same
                                            // password/name path.
                                            mazeStored.setRateLoadNum(mazeStored.getRateLoadNum() + 1);
                                            ref.child(mPw1).child(mName1).setValue(mazeStored);
                                            // The maze goes to the next screen as its raw JSON
                                            // string under the extra key saved_maze_json_string.
                                            Intent intent = new Intent(getActivity().getApplicationContext(), LoadingLevelZeroScreenActivity.class);
                                            intent.putExtra("saved_maze_json_string", mazeJson);
                                            startActivity(intent);
                                            // Finishing the host activity takes the list off the
                                            // back stack, so leaving the maze does not return
                                            // here.
                                            getActivity().finish();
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
                                // A refused query only reports its message, and nothing is loaded.
                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });


                    } });
                alertDialog.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // checking condition for the first time users
                        if (!appSharedPrefs.contains("user_password")) {
                            // Without a stored identity no deletion happens; the user is asked for
                            // a name instead and has to tap delete again after saving it.
                            AlertDialog.Builder alertDialogDesignerName = new AlertDialog.Builder(getActivity());
                            View dialogView = getActivity().getLayoutInflater().
                                    inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) dialogView.findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Names are capped at ten characters.
                            designerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            alertDialogDesignerName.setView(dialogView);
                            alertDialogDesignerName.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty name stores nothing and shows a dialog, so the user
                                    // still has no identity.
                                    if (!designerName.getText().toString().equals("") && designerName.getText().toString() != null) {
                                        String username = designerName.getText().toString();
                                        // The identity is the name followed by the current epoch
                                        // milliseconds and a random number from 0 to 999, all as
                                        // decimal text; name ann, 12345 ms and 42 would give
                                        // ann1234542. It is compared with a maze's parent key to
                                        // decide ownership.
                                        String userPassword = username + Long.toString(System.currentTimeMillis()) + Integer.toString((new SecureRandom()).nextInt(1000));
                                        prefsEditor.putString("username", username);
                                        prefsEditor.putString("user_password", userPassword);
                                        prefsEditor.commit();
                                    } else {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }
                            }).show();
                        } else {
                            // Deleting is allowed only when the tapped maze sits under this
                            // device's own password, so a user can remove only the mazes stored
                            // under their identity.
                            if (mPw1.equals(appSharedPrefs.getString("user_password", ""))) {
                                //delete_maze
                                ref.orderByKey().equalTo(appSharedPrefs.getString("user_password", ""))
                                        .addChildEventListener(new ChildEventListener() {
                                            @Override
                                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                                for (DataSnapshot grandSnapshot : dataSnapshot.getChildren()) {
                                                    // The maze is removed by key alone; unlike loading,
                                                    // no creation-date check is made before removeValue.
                                                    if (mName1.equals(grandSnapshot.getKey().toString())) {
                                                        ref.child(appSharedPrefs.getString("user_password", ""))
                                                                .child(mName1).removeValue();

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
                                                // A refused query only reports its message, and
                                                // nothing is deleted.
                                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });
                            } else {
                                // The maze belongs to someone else, so only an explanation is
                                // shown.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.authorized_delete)
                                        .setPositiveButton("OK",null)
                                        .show();
                            }
                        }
                    } });

                alertDialog.setNegativeButton(R.string.rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same first-use path as delete: the user is asked for a name, and no
                        // rating happens until they tap again.
                        if(!appSharedPrefs.contains("user_password")){
                            AlertDialog.Builder alertDialogDesignerName = new AlertDialog.Builder(getActivity());
                            View dialogView = getActivity().getLayoutInflater().
                                    inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText)dialogView.findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            designerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            alertDialogDesignerName.setView(dialogView);
                            alertDialogDesignerName.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!designerName.getText().toString().equals("") && designerName.getText().toString() != null){
                                        String username = designerName.getText().toString();
                                        String userPassword = username + Long.toString(System.currentTimeMillis()) + Integer.toString((new SecureRandom()).nextInt(1000));
                                        prefsEditor.putString("username",username);
                                        prefsEditor.putString("user_password",userPassword);
                                        prefsEditor.commit();
                                    }else{
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK",null)
                                                .show();
                                    }
                                } }).show();
                        } else{
                            AlertDialog.Builder alertDialogRate = new AlertDialog.Builder(getActivity());
                            View dialogView1 = getActivity().getLayoutInflater().
                                    inflate(R.layout.dialog_rate, null);

                            TextView ratingTextView = (TextView)dialogView1.findViewById(R.id.ratingTextView);
                            // Names the maze being rated, without its level prefix.
                            ratingTextView.setText(getResources()
                                    .getString(R.string.rate_the_maze)+ mName1.substring(7));
                            final RatingBar ratingView = (RatingBar)dialogView1.findViewById(R.id.ratingView);
                            // Preset to three stars, which is the vote cast if the user submits
                            // without touching the bar.
                            ratingView.setRating(3);
                            alertDialogRate.setView(dialogView1);
                            alertDialogRate.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // first, checking if it is his own maze--->cannot rate his maze
                                    if (mPw1.equals(appSharedPrefs.getString("user_password", ""))) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.rate_other_maze)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else {
                                        Log.d("check inside1st m_r be4", appSharedPrefs.getString("mazes_rated", ""));
                                        // Parses the rated-mazes record; the placeholder seeded in
                                        // onCreateView means the string is present.
                                        HashMap<String, MazeStored> mazeRatedsCheck = gson.fromJson(appSharedPrefs
                                                .getString("mazes_rated", ""), type);
                                        // A maze already rated from this device, recognised by its
                                        // creation date, is refused with a dialog; any other maze
                                        // is looked up and voted on.
                                        if (!mazeRatedsCheck.containsKey(mDate1)) {
                                            ref.orderByKey().equalTo(mPw1).addChildEventListener(new ChildEventListener() {
                                                @Override
                                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                    ref.removeEventListener(this);  // answered once: later changes must not act again
                                                    for (DataSnapshot grandSnapshot : dataSnapshot.getChildren()) {
                                                        if (mName1.equals(grandSnapshot.getKey().toString())) {
                                                            MazeStored mazeStored = grandSnapshot.getValue(MazeStored.class);
                                                            // The vote goes only to the record that still
                                                            // matches the tapped row's creation date.
                                                            if (mazeStored.getDateCreate().equals(mDate1)) {
                                                                // new average rating including this vote
                                                                float mRated = mazeStored.getRating();
                                                                float mRatingNum = mazeStored.getRatingNum();
                                                                // Example: an average of 4.0 over 1 vote plus a
                                                                // 2-star vote gives (4 × 1 + 2) / 2 = 3.0, and the
                                                                // count becomes 2. The count starts at 1 when a maze
                                                                // is saved, so the designer's rating weighs as one
                                                                // vote.
                                                                float mRated2 = mRated * mRatingNum + ratingView.getRating();
                                                                mRatingNum += 1;
                                                                mazeStored.setRating(mRated2 / mRatingNum);
                                                                mazeStored.setRatingNum(mRatingNum);
                                                                // The vote is recorded locally only after the server
                                                                // confirms the write, so a failed write leaves the
                                                                // maze open to rating again.
                                                                ref.child(mPw1).child(mName1).setValue(mazeStored, new DatabaseReference.CompletionListener() {
                                                                    @Override
                                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                        if (databaseError != null) {
                                                                            Log.d("Rating not done: ", "" + databaseError.getMessage());
                                                                        } else {
                                                                            // save in mazeRateds in preferences
                                                                            mazeRateds = gson.fromJson(appSharedPrefs
                                                                                    .getString("mazes_rated", ""), type);
                                                                            mazeRateds.put(mDate1, new MazeStored());
                                                                            String mazeRatedString = gson.toJson(mazeRateds);
                                                                            prefsEditor.putString("mazes_rated", mazeRatedString);
                                                                            prefsEditor.commit();
                                                                            Log.d("check m_r after rate", appSharedPrefs.getString("mazes_rated", ""));
                                                                            // The write can complete after the user has left the
                                                                            // list; the thanks dialog is then skipped, but the
                                                                            // record is already saved.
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
                                                    // A refused query only reports its message, and no
                                                    // vote is counted.
                                                    Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                                }
                                            });

                                        } else {
                                            Log.d("inside checking ", "rated maze records proccess");
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.repeat_rate)
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    }
                                } }).show();
                        }

                    } });


                // The dialog appears only at this call; each of the three buttons set up above
                // acts only when pressed.
                alertDialog.show();

            }
            });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ref.removeEventListener(mazesListener);  // onCreateView adds one anew with the new view
    }
}
