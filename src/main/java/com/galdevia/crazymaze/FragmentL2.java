/*
 * Shows the level-2 mazes stored in a Firebase Realtime Database as a list, and lets the user
 * load, delete or rate one from a three-button dialog. onCreateView subscribes to the database
 * root, whose children are keyed by a creator password and whose grandchildren are mazes keyed by
 * a level-prefixed name; each change rebuilds the list from those grandchildren. Tapping a row
 * reads its name, date and password views, and each dialog button runs a key query on that
 * password node and acts on the child whose key matches the row. Delete and rate first need a
 * designer name and password saved in default shared preferences, which also hold the JSON map of
 * mazes already rated. onDestroyView removes the list listener that onCreateView added.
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

public class FragmentL2 extends Fragment {

    /**
     * Prefix added to a row's name to form its database key. Its sixth character is the level
     * digit, and its seven-character length is what substring(7) strips off to show the bare name
     * again.
     */
    private final String LEVEL  = "level2_";
    private ListView listView;
    private ValueEventListener mazesListener;  // the list's listener, while its view lives
    private FirebaseDatabase firebaseDatabase;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Mazes of this level from the latest snapshot. It is replaced by a new list on each change
     * and handed to the adapter.
     */
    private ArrayList<MazeStored> mazeStoreds;
    private ProgressBar loadMazeProgressBar;
    /**
     * Mazes rated on this device, keyed by creation date text. Only the keys are checked; the
     * values are empty MazeStored objects.
     */
    private Map<String, MazeStored> mazeRateds;
    private Gson gson;
    /**
     * Holds the generic type HashMap<String, MazeStored> so Gson can read the stored JSON back
     * into a typed map.
     */
    private Type type;
    /**
     * Database root. The list, load, delete and rate paths all read or write under it.
     */
    private DatabaseReference ref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.maze_level_view, container, false);
        ref = FirebaseDatabase.getInstance().getReference();
        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        // One editor is kept and reused by every dialog below. Each write path ends with commit().
        prefsEditor = appSharedPrefs.edit();
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic arguments that type erasure would
        // drop from a plain class literal.
        type = new TypeToken<HashMap<String, MazeStored>>(){}.getType();
        mazeRateds = new HashMap<>();
        // Seeds "mazes_rated" once with a one-entry map under key "44". Later Gson reads of this
        // preference then parse a map rather than an absent value, which keeps the rate check from
        // calling containsKey on null.
        if(!appSharedPrefs.contains("mazes_rated")) {
            mazeRateds.put("44",new MazeStored());
            String json = gson.toJson(mazeRateds);
            prefsEditor.putString("mazes_rated",json);
            // commit() writes synchronously, so the preference exists before any dialog reads it.
            prefsEditor.commit();
        }

        listView = v.findViewById(R.id.listView);
        loadMazeProgressBar = v.findViewById(R.id.loadMazeProgressBar);
        // Stays visible until the first snapshot or a read failure arrives. Both callbacks hide
        // it.
        loadMazeProgressBar.setVisibility(View.VISIBLE);

        // Listens at the root, so a change anywhere in the database reruns onDataChange and
        // rebuilds the whole list. The returned listener is kept so onDestroyView can remove it.
        mazesListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on every snapshot means mazes deleted from the database drop out of
                // the view.
                mazeStoreds = new ArrayList<>();
                // The outer loop walks password nodes. The inner loop walks each creator's mazes
                // and maps each one to MazeStored.
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    for(DataSnapshot ds2 : ds.getChildren()) {
                        MazeStored ms = ds2.getValue(MazeStored.class);

                        // LEVEL.substring(5,6) of "level2_" is "2", so only mazes whose level
                        // field is 2 are kept.
                        if(ms.getLevel() == Integer.parseInt(LEVEL.substring(5,6))){
                            mazeStoreds.add(ms);
                        }
                    }
                }
                // The adapter needs the Activity as context. A snapshot arriving after the
                // fragment is detached still updates the list field but sets no adapter.
                if (getActivity() != null) {
                    listView.setAdapter(new MazeBaseAdapter(getActivity(),mazeStoreds));
                }
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
                // Takes the context from the list view rather than from getActivity().
                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // These are the row layout's own views. The clicked row's texts identify which
                // maze the dialog acts on.
                final TextView mNameView = view.findViewById(R.id.mName);
                final TextView mDateView = view.findViewById(R.id.mDate);
                final TextView mPasswordView = view.findViewById(R.id.mPw);
                // Rebuilds the database key. For example, a row showing "maze" gives
                // "level2_maze", the child name under the creator's password node.
                final String mName = LEVEL+mNameView.getText().toString();
                final String mDate = mDateView.getText().toString();
                // The creator password shown in the row is the first-level key that all three
                // actions query.
                final String mPw = mPasswordView.getText().toString();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_delete_load_rate, null);
                TextView choosingView = dialogView.findViewById(R.id.choosingView);
                // substring(7) removes the seven-character LEVEL prefix, so the dialog shows the
                // name as the list does.
                choosingView.setText(getResources().getString(R.string.choosing_view)+mName.substring(7));
                alertDialog.setView(dialogView);

                alertDialog.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // orderByKey().equalTo(mPw) selects only the root child keyed by the row's
                        // password. onChildAdded then receives that node with all of the creator's
                        // mazes.
                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    // The key match picks the maze. The date match confirms it is
                                    // the same entry the row showed before any counter is changed.
                                    if (mName.equals(ds.getKey().toString())) {
                                        MazeStored ms = ds.getValue(MazeStored.class);
                                        if (ms.getDateCreate().equals(mDate) && getActivity() != null) {  // unless the user has left the list
                                            String json = ms.getMazeJson();
                                            Date currentTime = new Date();
                                            // Load timestamp as day/month/year with 24-hour time,
                                            // stored as text on the maze.
                                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            ms.setRateLoadDate(formatter.format(currentTime));
                                            // The load counter goes up by one, and the whole
                                            // object is written back to the same password/name
                                            // path it was read from.
                                            ms.setRateLoadNum(ms.getRateLoadNum() + 1);
                                            // The write is started but not awaited before the next
                                            // activity is launched and this one finishes.
                                            ref.child(mPw).child(mName).setValue(ms);
                                            Intent loadingMazeIntent = new Intent(getActivity().getApplicationContext(), LoadingLevelOneScreenActivity.class);
                                            // The maze is passed only as its JSON text under the
                                            // extra "saved_maze_json_string".
                                            loadingMazeIntent.putExtra("saved_maze_json_string", json);
                                            startActivity(loadingMazeIntent);
                                            // Finishing the host activity means Back from the
                                            // loaded maze does not return to this list.
                                            getActivity().finish();
                                        }
                                    }
                                }
                            }

                            // Only the first delivery of the matching node is acted on, so the
                            // other child callbacks are left empty.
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
                                // A failed or denied query only shows its message; nothing is
                                // loaded.
                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });

                alertDialog.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no saved password there is nothing to compare, so the user is asked
                        // to register a designer name instead. This click deletes nothing, and a
                        // later tap is needed after registering.
                        if(!appSharedPrefs.contains("user_password")) {
                            AlertDialog.Builder alertDialogSaveAs = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View dialogViewSaveAs = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText designerNameView = dialogViewSaveAs.findViewById(R.id.designerName);
                            designerNameView.setInputType(InputType.TYPE_CLASS_TEXT);
                            // The designer name is capped at ten characters.
                            designerNameView.setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(10)
                            });
                            alertDialogSaveAs.setView(dialogViewSaveAs);
                            alertDialogSaveAs.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a non-empty name is saved. An empty field shows a
                                    // notice and stores nothing.
                                    if(!designerNameView.getText().toString().equals("") && designerNameView.getText().toString() != null) {

                                        String designer_name = designerNameView.getText().toString();
                                        // Password is the name, then the current epoch
                                        // milliseconds, then a random number from 0 to 999. For
                                        // example, "ann", 12345 and 42 give "ann1234542".
                                        String user_password = designer_name + Long.toString(System.currentTimeMillis()) + Integer.toString(new SecureRandom().nextInt(1000));
                                        prefsEditor.putString("username", designer_name); // save user name
                                        prefsEditor.putString("user_password", user_password); // save user password
                                        prefsEditor.commit();
                                    } else {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }
                            }).show();
                        }else if(mPw.equals(appSharedPrefs.getString("user_password", ""))){

                            // Queries the user's own password node, which holds only mazes created
                            // with this password.
                            ref.orderByKey().equalTo(appSharedPrefs.getString("user_password", "")).addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                    ref.removeEventListener(this);  // answered once: later changes must not act again
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        if (mName.equals(ds.getKey().toString())) {
                                            // removeValue deletes just this maze's child and
                                            // leaves the creator's other mazes in place.
                                            ref.child(appSharedPrefs.getString("user_password", "")).child(mName).removeValue();
                                            if (getActivity() != null) {  // the user may have left the list meanwhile
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                                // The root listener sees the removal too and
                                                // rebuilds the list without this row.
                                                alertDialog.setTitle("Delete successfully").setPositiveButton("OK", null).show();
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
                        }else{
                            // The row belongs to another creator, so nothing is queried or
                            // removed.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setTitle(R.string.authorized_delete)
                                    .setPositiveButton("OK", null).show();
                        }
                    }
                });

                alertDialog.setNegativeButton(R.string.rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rating needs a saved identity as well, and it uses the same registration
                        // prompt as delete.
                        if(!appSharedPrefs.contains("user_password")) {
                            AlertDialog.Builder alertDialogSaveAs = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View dialogViewSaveAs = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText designerNameView = dialogViewSaveAs.findViewById(R.id.designerName);
                            designerNameView.setInputType(InputType.TYPE_CLASS_TEXT);
                            designerNameView.setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(10)
                            });
                            alertDialogSaveAs.setView(dialogViewSaveAs);
                            alertDialogSaveAs.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!designerNameView.getText().toString().equals("") && designerNameView.getText().toString() != null) {

                                        String designer_name = designerNameView.getText().toString();
                                        String user_password = designer_name + Long.toString(System.currentTimeMillis()) + Integer.toString(new SecureRandom().nextInt(1000));
                                        prefsEditor.putString("username", designer_name); // save user name
                                        prefsEditor.putString("user_password", user_password); // save user password
                                        prefsEditor.commit();
                                    } else {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }
                            }).show();
                        }else {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View dialogViewRate = inflater.inflate(R.layout.dialog_rate, null);
                            TextView ratingTextView = dialogViewRate.findViewById(R.id.ratingTextView);
                            ratingTextView.setText(getResources().getString(R.string.rate_the_maze)+mName.substring(7));
                            final RatingBar ratingView = dialogViewRate.findViewById(R.id.ratingView);
                            // The bar starts at three stars, so submitting without touching it
                            // rates the maze 3.
                            ratingView.setRating(3.0f);

                            alertDialog.setView(dialogViewRate);
                            alertDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A user cannot rate a maze whose password matches their own.
                                    if (mPw.equals(appSharedPrefs.getString("user_password", ""))){
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setTitle(R.string.rate_other_maze).setPositiveButton("OK", null).show();
                                    }else if(((Map<String, MazeStored>) gson.fromJson(appSharedPrefs.getString("mazes_rated", ""), type)).containsKey(mDate)){
                                        Log.d("inside checking ", "rated maze records proccess");
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setTitle("You had rated this maze before").setPositiveButton("OK", null).show();
                                    } else {
                                        // Same one-shot key query as load. The new average is
                                        // computed from the server's current values, not from the
                                        // list's copy.
                                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                                            @Override
                                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                ref.removeEventListener(this);  // answered once: later changes must not act again

                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    if (mName.equals(ds.getKey().toString())) {
                                                        MazeStored ms = ds.getValue(MazeStored.class);
                                                        // The date must match too, so a different maze saved
                                                        // under the same key is not rated.
                                                        if (ms.getDateCreate().equals(mDate)) {
                                                            float rating, ratingNum, userRating;
                                                            rating = ms.getRating();
                                                            ratingNum = ms.getRatingNum();
                                                            userRating = ratingView.getRating();
                                                            // Running mean: for example, a rating of 4.0 over 3
                                                            // votes plus a user's 2 gives (12 + 2) / 4 = 3.5,
                                                            // and the count becomes 4.
                                                            rating = ((rating * ratingNum) + userRating) / (ratingNum + 1);
                                                            ratingNum += 1;
                                                            ms.setRating(rating);
                                                            ms.setRatingNum(ratingNum);
                                                            // The completion listener records the local "rated"
                                                            // mark only after the database confirms the write. A
                                                            // failed write is only logged, so the user may try
                                                            // again.
                                                            ref.child(mPw).child(mName).setValue(ms, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    if (databaseError != null) {
                                                                        Log.d("Rating not done: ", databaseError.getMessage() + "");
                                                                    } else {
                                                                        // Re-reads the preference instead of using the
                                                                        // field, so marks committed elsewhere since
                                                                        // onCreateView are kept.
                                                                        mazeRateds = gson.fromJson(appSharedPrefs.getString("mazes_rated", ""), type);
                                                                        // The value is an empty MazeStored, because only the
                                                                        // date key is used by the check above.
                                                                        mazeRateds.put(mDate, new MazeStored());
                                                                        String json = gson.toJson(mazeRateds);
                                                                        prefsEditor.putString("mazes_rated", json);
                                                                        prefsEditor.commit();

                                                                        // The confirmation needs the Activity. If the user
                                                                        // has left, the rating is still saved and marked,
                                                                        // but nothing is shown.
                                                                        if (getActivity() != null) {
                                                                            AlertDialog.Builder innerAlertDialog = new AlertDialog.Builder(getActivity());
                                                                            innerAlertDialog.setTitle("Thanks for your rating!").setPositiveButton("OK", null).show();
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
                                                // A failed rating query only shows its message, and
                                                // no local mark is written.
                                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }
                                }
                            }).show();
                        }
                    }
                });

                // Each of the three buttons closes this dialog before running its handler.
                alertDialog.show();

            }
        });



        return v;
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
