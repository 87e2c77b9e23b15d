/*
 * Shows the level-4 mazes stored in the Firebase Realtime Database as a list and lets the user
 * load, delete or rate one from a dialog. A value listener on the database root rebuilds the list
 * on every change, keeping only mazes two levels down whose level is 4; it is added in
 * onCreateView and removed in onDestroyView. Tapping a row reads the password key, name and
 * creation date from the row's text views, and each dialog action runs a one-shot key query on
 * that password node. The local identity (username and user_password) and the set of mazes already
 * rated on this device live in the default SharedPreferences, the rated set as a Gson-encoded map.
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
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Every field is set up in onCreateView, so no member is usable before the view has been created.
 */
public class FragmentL4 extends Fragment {

    /**
     * Root of the database; stored mazes sit under root/<password>/<level4_name>, which is how the
     * reads, writes and removals below address them.
     */
    private DatabaseReference ref;
    /**
     * Rebuilt from scratch on each root change, holding only level-4 mazes in the order the
     * snapshot iterates them.
     */
    private ArrayList<MazeStored> mazeStoreds;
    private SharedPreferences appSharedPrefs;
    /**
     * One editor is shared by all dialogs; each change set is written with commit(), which writes
     * synchronously before returning.
     */
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    /**
     * Gson target type for the mazes_rated map, needed because a generic HashMap type cannot be
     * given to Gson as a plain class.
     */
    private Type type;
    /**
     * Map from a maze's creation-date text to a placeholder MazeStored; only its keys matter,
     * telling whether this device has rated that maze.
     */
    private Map<String,MazeStored> mazeRateds;
    /**
     * Key prefix of this level's mazes; its 7 characters are stripped with substring(7) for
     * display, and its sixth character gives the level number.
     */
    private final String LEVEL = "level4_";
    private ListView listView;
    private ValueEventListener mazesListener;  // the list's listener, while its view lives
    /**
     * Visible while the list is loading; only the root listener's callbacks hide it again.
     */
    private ProgressBar loadMazeProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maze_level_view, container, false);
        ref = FirebaseDatabase.getInstance().getReference();
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefsEditor = appSharedPrefs.edit();

        gson = new Gson();
        type = new TypeToken<HashMap<String,MazeStored>>() {}.getType();
        mazeRateds = new HashMap<>();
        // Seeds mazes_rated once with a placeholder entry so the rating checks always parse a JSON
        // object; Gson returns null for the empty default string those reads would otherwise get.
        if (!appSharedPrefs.contains("mazes_rated")){
            mazeRateds.put("44", new MazeStored());
            String mazeRatedJson = gson.toJson(mazeRateds);
            prefsEditor.putString("mazes_rated", mazeRatedJson);
            prefsEditor.commit();
        }

        listView = (ListView) rootView.findViewById(R.id.listView);
        loadMazeProgressBar = (ProgressBar) rootView.findViewById(R.id.loadMazeProgressBar);
        // Made visible before the listener is attached, so the spinner shows until the first data
        // or error callback.
        loadMazeProgressBar.setVisibility(View.VISIBLE);

        // The returned listener is kept so onDestroyView can detach it; the callback runs once
        // with the current data and again after any change anywhere under the root.
        mazesListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on each call, so mazes deleted from the database drop out instead
                // of piling up.
                mazeStoreds = new ArrayList<>();
                // Two levels: the outer loop walks the password nodes, the inner one the mazes
                // stored under each of them.
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                    for (DataSnapshot childPostSnapshot: postSnapshot.getChildren()){
                        MazeStored mazeStored = childPostSnapshot.getValue(MazeStored.class);
                        // level number is the digit inside the "levelN_" prefix
                        int mazeLevel = Integer.parseInt(LEVEL.substring(5,6));
                        // With "level4_" the parsed number is 4, so a maze with level 4 is kept
                        // and one with level 3 is skipped.
                        if (mazeStored.getLevel()==mazeLevel){
                            mazeStoreds.add(mazeStored);
                        }
                    }
                }
                // Setting a new adapter replaces the whole list; it is skipped when the fragment
                // has no activity, since the adapter takes the activity as its context.
                if (getActivity()!=null) {
                    listView.setAdapter(new MazeBaseAdapter(getActivity(), mazeStoreds));
                }
                // Hidden on every data callback, whether or not the adapter was set.
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
            }

            // A failed read still hides the spinner and shows the error text, using the list
            // view's own context for the toast.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row identity comes from the row's text views, not from the mazeStoreds list, so
                // it matches exactly what the tapped row shows.
                TextView nameText = (TextView) view.findViewById(R.id.mName);
                TextView dateText = (TextView) view.findViewById(R.id.mDate);
                TextView pwText = (TextView) view.findViewById(R.id.mPw);
                // Rebuilds the database key: a row showing "maze1" maps to key "level4_maze1", and
                // mName.substring(7) gives back "maze1" for dialog titles.
                final String mName = LEVEL+nameText.getText().toString();
                final String mDate = dateText.getText().toString();
                // The password shown in the row is the key of the node the maze is stored under.
                final String mPw = pwText.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_delete_load_rate, null);
                TextView nameTextView = (TextView) dialogView.findViewById(R.id.choosingView);
                nameTextView.setText(getResources().getString(R.string.choosing_view)+mName.substring(7));
                builder.setView(dialogView);
                // Load: finds the maze under its password node, bumps its load counter and opens
                // the game screen with the stored maze JSON.
                builder.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ordering the root's children by key and filtering on mPw yields at most
                        // the single password node, which arrives through onChildAdded.
                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                for (DataSnapshot childPostSnapshot: dataSnapshot.getChildren()){
                                    // Inside the password node each maze is matched by its
                                    // prefixed name key.
                                    if (mName.equals(childPostSnapshot.getKey().toString())){
                                        MazeStored mazeStored = childPostSnapshot.getValue(MazeStored.class);
                                        if (mazeStored.getDateCreate().equals(mDate) && getActivity() != null) {  // unless the user has left the list
                                            // Read before the update below, though the update
                                            // leaves the maze JSON unchanged.
                                            String saved_maze_json_string = mazeStored.getMazeJson();
                                            Date currentDate = new Date();
                                            // Load time is stored as text in day/month/year
                                            // 24-hour form, using the device's default time zone.
                                            Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            mazeStored.setRateLoadDate(formatter.format(currentDate));
                                            // For example, a maze loaded 5 times is written back
                                            // with 6.
                                            mazeStored.setRateLoadNum(mazeStored.getRateLoadNum()+1);

                                            // The write is issued without waiting for its
                                            // completion before the screen switches.
                                            ref.child(mPw).child(mName).setValue(mazeStored);
                                            Intent i = new Intent(getActivity().getApplicationContext(), LoadingLevelThreeScreenActivity.class);
                                            i.putExtra("saved_maze_json_string", saved_maze_json_string);
                                            startActivity(i);
                                            // Finishing the host activity removes it from the back
                                            // stack, so back from the game does not return to this
                                            // list.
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
                                // A failed query only shows the error text; no dialog follows.
                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
                // Delete: needs a local identity, and only mazes whose password key equals this
                // device's user_password can be removed.
                builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a stored password the user is asked for a designer name first;
                        // saving it only creates the identity, so delete must be tapped again.
                        if (!appSharedPrefs.contains("user_password")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) dialogView.findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Entered names are cut to at most 10 characters.
                            designerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            builder.setView(dialogView);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty name only shows a notice, and nothing is stored.
                                    if (designerName.getText().toString().equals("")
                                            || designerName.getText().toString() == null){
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else{
                                        String saved_designer_name = designerName.getText().toString();
                                        // The password is the name followed by the current time in
                                        // milliseconds and a random number from 0 to 999, e.g.
                                        // "ann" with time 12345 and draw 7 gives "ann123457".
                                        String saved_maze_password = saved_designer_name +
                                                Long.toString(System.currentTimeMillis()) +
                                                Integer.toString((new Random()).nextInt(1000));
                                        prefsEditor.putString("username",saved_designer_name);
                                        prefsEditor.putString("user_password",saved_maze_password);
                                        // Both values are written together, so username and
                                        // user_password appear in the preferences at the same
                                        // time.
                                        prefsEditor.commit();
                                    }
                                }
                            }).show();
                        }else{
                            // Rows stored under any other password get the not-authorized notice
                            // instead.
                            if (mPw.equals(appSharedPrefs.getString("user_password",""))){
                                ref.orderByKey().equalTo(appSharedPrefs.getString("user_password","")).addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                        ref.removeEventListener(this);  // answered once: later changes must not act again
                                        for (DataSnapshot childPostSnapshot : dataSnapshot.getChildren()) {
                                            if (mName.equals(childPostSnapshot.getKey().toString())){
                                                // Removal matches by key alone, without the date
                                                // check used by load and rate; the root listener
                                                // then sees the change and rebuilds the list without
                                                // this maze.
                                                ref.child(appSharedPrefs.getString("user_password","")).child(mName).removeValue();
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
                            }else{
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.authorized_delete)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                        }
                    }
                });
                // Rate: the same identity step as delete when none exists; otherwise a rating
                // dialog whose bar starts at 3 stars.
                builder.setNegativeButton(R.string.rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!appSharedPrefs.contains("user_password")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText designerName = (EditText) dialogView.findViewById(R.id.designerName);
                            designerName.setInputType(InputType.TYPE_CLASS_TEXT);
                            designerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            builder.setView(dialogView);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (designerName.getText().toString().equals("")
                                            || designerName.getText().toString() == null){
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else{
                                        String saved_designer_name = designerName.getText().toString();
                                        String saved_maze_password = saved_designer_name +
                                                Long.toString(System.currentTimeMillis()) +
                                                Integer.toString((new Random()).nextInt(1000));
                                        prefsEditor.putString("username",saved_designer_name);
                                        prefsEditor.putString("user_password",saved_maze_password);
                                        prefsEditor.commit();
                                    }
                                }
                            }).show();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.dialog_rate, null);
                            TextView ratingTextView = (TextView) dialogView.findViewById(R.id.ratingTextView);
                            // The title shows the maze name without its 7-character level prefix.
                            ratingTextView.setText(getResources().getString(R.string.rate_the_maze)+mName.substring(7));
                            final RatingBar ratingView = (RatingBar) dialogView.findViewById(R.id.ratingView);
                            ratingView.setRating(3.0f);
                            builder.setView(dialogView);
                            builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Mazes stored under this device's own password cannot be
                                    // rated.
                                    if (mPw.equals(appSharedPrefs.getString("user_password",""))){
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.rate_other_maze)
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }else{
                                        // The rated set is keyed by creation-date text only, so a
                                        // maze counts as rated here whenever its date string is
                                        // already a key.
                                        if (((HashMap<String, Object>) gson.fromJson(appSharedPrefs.getString("mazes_rated",""), type)).containsKey(mDate)){
                                            Log.d("inside checking ","rated maze records proccess");
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("You had rated this maze before")
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }else{
                                            // The same one-shot key query as load, narrowed again
                                            // by name key and creation date before the rating
                                            // changes.
                                            ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                                                @Override
                                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                    ref.removeEventListener(this);  // answered once: later changes must not act again
                                                    for (DataSnapshot childPostSnapshot : dataSnapshot.getChildren()){
                                                        if (mName.equals(childPostSnapshot.getKey().toString())){
                                                            MazeStored singleMazeStored = childPostSnapshot.getValue(MazeStored.class);
                                                            if (singleMazeStored.getDateCreate().equals(mDate)){
                                                                // New mean from old mean and count: rating 4.0 from
                                                                // 2 votes plus a new 5 gives sum 4*2+5 = 13, count
                                                                // 3, stored rating 13/3, about 4.33.
                                                                float curRate = singleMazeStored.getRating();
                                                                float curRateNum = singleMazeStored.getRatingNum();
                                                                float sumRate = curRate*curRateNum+ratingView.getRating();
                                                                curRateNum++;
                                                                singleMazeStored.setRating(sumRate/curRateNum);
                                                                singleMazeStored.setRatingNum(curRateNum);
                                                                // The rating is recorded locally only from the
                                                                // completion callback, so a write the server rejects
                                                                // leaves the maze unrated on this device.
                                                                ref.child(mPw).child(mName).setValue(singleMazeStored, new DatabaseReference.CompletionListener() {
                                                                    @Override
                                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                        if (databaseError != null) {
                                                                            // A rejected write is only logged; the user sees no
                                                                            // dialog in that case.
                                                                            Log.d("Rating not done: ", "" + databaseError.getMessage());
                                                                        } else {
                                                                            // Re-read from preferences rather than reusing the
                                                                            // field, so entries written since onCreateView are
                                                                            // kept when the map is saved back.
                                                                            mazeRateds = gson.fromJson(appSharedPrefs.getString("mazes_rated",""), type);
                                                                            // The value is a placeholder; only the date key is
                                                                            // checked later.
                                                                            mazeRateds.put(mDate, new MazeStored());
                                                                            String mazeRatedJson = gson.toJson(mazeRateds);
                                                                            prefsEditor.putString("mazes_rated", mazeRatedJson);
                                                                            prefsEditor.commit();
                                                                            // The thank-you dialog needs the activity, so it is
                                                                            // skipped if the user has left the list meanwhile.
                                                                            if (getActivity()!=null) {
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
                                                    // A failed query only shows the error text, and
                                                    // nothing is recorded locally.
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
                // The dialog appears only after all three buttons are attached; each action then
                // runs from its own button's callback.
                builder.show();
            }
        });
        return rootView;
    }

    /**
     * Adds nothing beyond the framework call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pairs with the listener added in onCreateView, so later root changes no longer touch the
     * destroyed list view and progress bar.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ref.removeEventListener(mazesListener);  // onCreateView adds one anew with the new view
    }
}
