/*
 * Shows the level-6 mazes stored in the Firebase Realtime Database as a list and lets the user
 * load, delete or rate one through a dialog. onCreateView attaches a value listener on the
 * database root. The listener flattens every password-keyed node's children, keeps those whose
 * level is 6 and hands them to MazeBaseAdapter; onDestroyView detaches it. A row click reads the
 * name, date and password back from the row's text views and builds a dialog whose buttons each
 * run a one-shot child query on that password key and act on the child named by the level-prefixed
 * name. A local identity (username and generated password) and a map of rated mazes live in
 * default SharedPreferences, and both delete and rate need that identity before they do anything.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FragmentL6 extends Fragment {

    /**
     * Prefix of every level-6 maze key in the database. It is seven characters long, which is why
     * names are cut with substring(7) for display, and its sixth character supplies the numeric
     * level the list filters on.
     */
    private final String LEVEL = "level6_";

    private ListView listView;
    private ValueEventListener mazesListener;  // the list's listener, while its view lives
    /**
     * Root of the database. Top-level children are keyed by a user password and each holds mazes
     * keyed by their prefixed name, as the child(mPw).child(mName) writes below show.
     */
    private DatabaseReference ref;
    private ProgressBar loadMazeProgressBar;

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    /**
     * Gson type for the stored HashMap<String, MazeStored>; a generic map type cannot be passed to
     * fromJson as a plain class.
     */
    private Type type;
    /**
     * Working copy of the rated-mazes map; it is reloaded from preferences right before it is
     * changed, so the saved JSON stays the source of truth.
     */
    private Map<String, MazeStored> mazeRateds;
    /**
     * Level-6 mazes from the latest database snapshot, replaced by a fresh list on every change.
     */
    private ArrayList<MazeStored> mazeStoreds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.maze_level_view, container, false);

        ref = FirebaseDatabase.getInstance().getReference();//get an instance of firebase database

        //share preference stuff
        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        gson = new Gson();
        type = new TypeToken<HashMap<String, MazeStored>>() {
        }.getType();
        mazeRateds = new HashMap<>();

        // Seeds the rated-mazes preference with a one-entry map the first time, so the reads in
        // the rating step always find stored JSON to parse into a map.
        if (!appSharedPrefs.contains("mazes_rated")) {
            mazeRateds.put("44", new MazeStored());
            String json = gson.toJson(mazeRateds);
            prefsEditor.putString("mazes_rated", json);
            // commit writes synchronously, so the seeded value is stored before any dialog can
            // read it.
            prefsEditor.commit();
        }

        //view in each fragment
        listView = (ListView) myView.findViewById(R.id.listView);
        loadMazeProgressBar = (ProgressBar) myView.findViewById(R.id.loadMazeProgressBar);
        // The spinner stays up until the first snapshot or an error arrives; both callbacks hide
        // it.
        loadMazeProgressBar.setVisibility(View.VISIBLE);

        // addValueEventListener fires once with the current data and again on every later change
        // anywhere under the root, so the list refreshes live. The returned listener is kept so
        // onDestroyView can remove it.
        mazesListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mazeStoreds = new ArrayList<>();

                // The outer loop walks the password nodes and the inner loop each maze saved under
                // one password, so mazes of all users end up in one list.
                for (DataSnapshot s : dataSnapshot.getChildren()) {

                    for (DataSnapshot ds : s.getChildren()) {

                        MazeStored mazeStored = ds.getValue(MazeStored.class);
                        int mazelevel = mazeStored.getLevel();
                        // Derives the level from the prefix: "level6_".substring(5, 6) is "6",
                        // parsed to 6, so only mazes whose stored level is 6 are kept.
                        int intLevel = Integer.parseInt(LEVEL.substring(5, 6));

                        if (mazelevel == intLevel) {
                            mazeStoreds.add(mazeStored);
                        }
                    }
                }

                // the data may arrive after the fragment was detached from its activity
                if (getActivity() != null) {
                    // A new adapter is set on each change rather than updating the old one, so the
                    // visible rows always match the latest snapshot.
                    listView.setAdapter(new MazeBaseAdapter(getActivity(), mazeStoreds));
                }
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //customize popup menu
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                // Reads the row's data back from the text views MazeBaseAdapter filled: name
                // without prefix, creation date and owner password.
                TextView mNameView = (TextView) view.findViewById(R.id.mName);
                TextView mDateView = (TextView) view.findViewById(R.id.mDate);
                TextView mPwView = (TextView) view.findViewById(R.id.mPw);

                // Restores the level prefix the adapter cut off so mName matches the database key,
                // e.g. "Spiral" becomes "level6_Spiral".
                final String mName = LEVEL + mNameView.getText().toString();
                final String mDate = mDateView.getText().toString();
                final String mPw = mPwView.getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_delete_load_rate, null);

                TextView choosingView = (TextView) dialogView.findViewById(R.id.choosingView);
                // substring(7) drops the seven-character prefix again for the dialog title.
                choosingView.setText(getResources().getString(R.string.choosing_view) + mName.substring(7));

                builder.setView(dialogView);
                builder.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        //child event listener to load value
                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                ref.removeEventListener(this);  // answered once: later changes must not act again

                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    if (mName.equals(ds.getKey().toString())) {

                                        MazeStored checkMazeStored = ds.getValue(MazeStored.class);

                                        // The date check makes sure the entry under this name is
                                        // the maze the row showed; an entry under the same name
                                        // with another creation date is not loaded.
                                        if (checkMazeStored.getDateCreate().equals(mDate) && getActivity() != null) {  // unless the user has left the list

                                            String maze_set_load = checkMazeStored.getMazeJson();

                                            //update rate_load_date and rate_load_num
                                            Date date = new Date();
                                            // Records when the maze was last loaded, as
                                            // day/month/year with a 24-hour time.
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            checkMazeStored.setRateLoadDate(sdf.format(date));

                                            // The load counter rises by one per load, e.g. 4 to 5.
                                            // The write below replaces the whole maze node with
                                            // this object.
                                            checkMazeStored.setRateLoadNum(checkMazeStored.getRateLoadNum() + 1);

                                            //update
                                            ref.child(mPw).child(mName).setValue(checkMazeStored);

                                            // The stored maze JSON travels as an extra to the
                                            // loading screen, and finishing the host activity
                                            // means back navigation does not return to this list.
                                            Intent intent = new Intent(getActivity()
                                                    .getApplicationContext(), LoadingLevelFiveScreenActivity.class);
                                            intent.putExtra("saved_maze_json_string", maze_set_load);
                                            startActivity(intent);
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
                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });

                builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //if not yet create user, remind create before delete
                        if (!appSharedPrefs.contains("user_password")) {

                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View designerView = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) designerView
                                    .findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Designer names are capped at ten characters.
                            designerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            alertDialog.setView(designerView);
                            alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogSave, int which) {
                                    // An empty name is refused with a notice, and no identity is
                                    // saved.
                                    if ((designerName.getText().toString().equals("") ||
                                            (designerName.getText().toString() == null))) {

                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null).show();

                                    } else {
                                        String username = designerName.getText().toString();
                                        // The password is the name, then the current time in
                                        // milliseconds, then a random number from 0 to 999. For
                                        // the name "ann" and a random 42, that is "ann" followed
                                        // by the milliseconds and then "42". It is the key the
                                        // delete below looks up.
                                        String password = username
                                                + Long.toString(System.currentTimeMillis())
                                                + Integer.toString(new Random().nextInt(1000));

                                        //save to preferences
                                        prefsEditor.putString("username", username);
                                        prefsEditor.putString("user_password", password);
                                        prefsEditor.commit();
                                    }
                                }
                            }).show();

                        } else {
                            //check if match current user passwords (authorized delete)
                            if (mPw.equals(appSharedPrefs.getString("user_password", ""))) {

                                //get firebase reference
                                ref.orderByKey()
                                        .equalTo(appSharedPrefs.getString("user_password", ""))//use equalTo to narrow the query
                                        .addChildEventListener(new ChildEventListener() {
                                            @Override
                                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                ref.removeEventListener(this);  // answered once: later changes must not act again

                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    if (mName.equals(ds.getKey().toString())) {

                                                        //delete it right here
                                                        ref.child(appSharedPrefs
                                                                .getString("user_password", ""))
                                                                .child(mName).removeValue();
                                                        if (getActivity() != null) {  // the user may have left the list meanwhile
                                                            new AlertDialog.Builder(getActivity())
                                                                    .setTitle("Delete successfully")
                                                                    .setPositiveButton("OK", null).show();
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

                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.authorized_delete)
                                        .setPositiveButton("OK", null).show();
                            }
                        }
                    }
                });

                // Like delete, rating first needs a local identity. It then refuses the user's own
                // maze and any maze already recorded as rated on this device.
                builder.setNegativeButton(R.string.rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //check if not yet create user
                        if (!appSharedPrefs.contains("user_password")) {

                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View designerView = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) designerView
                                    .findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            designerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            alertDialog.setView(designerView);
                            alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogSave, int which) {
                                    if ((designerName.getText().toString().equals("") ||
                                            (designerName.getText().toString() == null))) {

                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null).show();

                                    } else {
                                        String username = designerName.getText().toString();
                                        String password = username
                                                + Long.toString(System.currentTimeMillis())
                                                + Integer.toString(new Random().nextInt(1000));

                                        //save into preferences
                                        prefsEditor.putString("username", username);
                                        prefsEditor.putString("user_password", password);
                                        prefsEditor.commit();
                                    }

                                }
                            }).show();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View ratingView = inflater.inflate(R.layout.dialog_rate, null);

                            TextView ratingTextView = (TextView) ratingView
                                    .findViewById(R.id.ratingTextView);
                            ratingTextView.setText(getResources().getString(R.string.rate_the_maze)
                                    + mName.substring(7));

                            final RatingBar ratingBar = (RatingBar) ratingView.findViewById(R.id.ratingView);
                            // The bar starts at three, so submitting without touching it counts as
                            // a rating of 3.
                            ratingBar.setRating(3.0f);

                            alertDialog.setView(ratingView);
                            alertDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //check if not rate other's maze
                                    if (mPw.equals(appSharedPrefs.getString("user_password", ""))) {
                                        new AlertDialog.Builder(getActivity()).setTitle(R.string.rate_other_maze)
                                                .setPositiveButton("OK", null).show();

                                    } else {
                                        // Parses the rated-mazes map, whose keys are creation
                                        // dates of mazes already rated here, so a date match
                                        // blocks a second rating.
                                        Map<String, MazeStored> ratedMazes = gson.fromJson(
                                                appSharedPrefs.getString("mazes_rated", ""), type);

                                        if (ratedMazes.containsKey(mDate)) {
                                            Log.d("inside checking ", "rated maze records proccess");
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("You had rated this maze before")
                                                    .setPositiveButton("OK", null).show();

                                        } else {
                                            //rating
                                            ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                                                @Override
                                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                    ref.removeEventListener(this);  // answered once: later changes must not act again

                                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                        if (mName.equals(ds.getKey().toString())) {

                                                            MazeStored mazeCheck = ds.getValue(MazeStored.class);

                                                            // Same creation-date check as in loading, so only
                                                            // the maze the row showed gets the rating.
                                                            if (mazeCheck.getDateCreate().equals(mDate)) {
                                                                float rating = mazeCheck.getRating();
                                                                float ratingNum = mazeCheck.getRatingNum();

                                                                //update rating and rating_num
                                                                rating = (rating * ratingNum + ratingBar.getRating()) / (ratingNum + 1);
                                                                mazeCheck.setRating(rating);
                                                                mazeCheck.setRatingNum(ratingNum + 1);

                                                                //checking for completing transaction
                                                                ref.child(mPw).child(mName).setValue(mazeCheck,
                                                                        new DatabaseReference.CompletionListener() {
                                                                            @Override
                                                                            public void onComplete(DatabaseError databaseError,
                                                                                                   DatabaseReference databaseReference) {
                                                                                if (databaseError != null) {
                                                                                    Log.d("Rating not done: ", "" + databaseError.getMessage());
                                                                                } else {
                                                                                    // Re-reads the preference rather than reusing the
                                                                                    // map parsed at click time, then adds the creation
                                                                                    // date with an empty MazeStored as its value; later
                                                                                    // checks only look at the key.
                                                                                    mazeRateds = gson.fromJson(
                                                                                            appSharedPrefs.getString("mazes_rated", ""), type);
                                                                                    mazeRateds.put(mDate, new MazeStored());

                                                                                    String json = gson.toJson(mazeRateds);
                                                                                    prefsEditor.putString("mazes_rated", json);
                                                                                    prefsEditor.commit();

                                                                                    //dialog alert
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
                                }
                            }).show();
                        }
                    }
                });

                // Shows the load, delete and rate dialog; each button starts its own query only
                // when pressed.
                builder.show();
            }
        });
        return myView;
    }

    /**
     * Only passes through to the superclass; all setup lives in onCreateView.
     */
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
