/*
 * Lists the level-5 mazes kept in a Firebase Realtime Database and, for a tapped row, offers to
 * load, delete or rate that maze. onCreateView registers a value listener on the database root
 * that rebuilds the list on each change, and onDestroyView removes it, so each view life holds one
 * such listener. Each dialog action runs a one-shot child query keyed by the row's password text,
 * walks that node's children for the entry named LEVEL plus the row name, and acts on it. Default
 * shared preferences hold the local user's name and password and a Gson-encoded map of maze
 * creation dates already rated from this device.
 */
package com.galdevia.crazymaze;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

/**
 * Data is laid out as root, then a node per password, then a node per LEVEL-prefixed maze name
 * holding a MazeStored; every read and write below follows that path.
 */
public class FragmentL5 extends Fragment {

    /**
     * Seven characters long; the level digit sits at index 5 and row names carry this prefix in
     * the database.
     */
    private final String LEVEL ="level5_";
    private ListView listView;
    private ValueEventListener mazesListener;  // the list's listener, while its view lives
    /**
     * Replaced by a fresh list on every data change, so rows never accumulate across updates.
     */
    private ArrayList<MazeStored> mazeStoreds;
    private DatabaseReference ref;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    /**
     * Map of maze creation date to a placeholder MazeStored; only the keys are consulted, to block
     * repeat ratings.
     */
    private Map<String, MazeStored> mazeRateds;
    /**
     * Needed because Gson cannot recover the generic key and value types of a HashMap from a plain
     * class literal.
     */
    private Type type ;
    private ProgressBar loadMazeProgressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maze_level_view, container, false);
        ref = FirebaseDatabase.getInstance().getReference();
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        gson = new Gson();
        type= new TypeToken<HashMap<String, MazeStored>>() {}.getType();
        mazeRateds = new HashMap<>();
        // Seeds the key once with a one-entry map, so the rating path finds stored JSON to parse
        // rather than the empty default string.
        if (!appSharedPrefs.contains("mazes_rated"))
        {
            mazeRateds.put("44", new MazeStored());
            String json = gson.toJson(mazeRateds);
            prefsEditor.putString("mazes_rated",json);
            prefsEditor.commit();
        }
        listView = view.findViewById(R.id.listView);
        loadMazeProgressBar=view.findViewById(R.id.loadMazeProgressBar);
        loadMazeProgressBar.setVisibility(View.VISIBLE);
        // Listens on the whole root, so any change anywhere in the database re-reads every maze of
        // every password node.
        mazesListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mazeStoreds = new ArrayList<>();
                // Outer loop walks password nodes, inner loop walks the maze entries under each.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                    for (DataSnapshot tmp:snapshot.getChildren()){
                        MazeStored mazeStored = tmp.getValue(MazeStored.class);
                        // LEVEL.substring(5,6) of "level5_" is "5", parsed to 5, so only entries
                        // whose level is 5 are kept.
                        if (mazeStored.getLevel()==Integer.parseInt(LEVEL.substring(5,6))) {
                            mazeStoreds.add(mazeStored);
                        }
                    }
                }
                // The callback can arrive after the fragment is detached; without an activity
                // there is no context for the adapter.
                if (getActivity()!=null) {
                    listView.setAdapter(new MazeBaseAdapter(getActivity(), mazeStoreds));
                }
                // Hidden whether or not the adapter was set, so the spinner does not stay up after
                // detaching.
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the list keeps whatever adapter it had; the toast uses the
                // list's own context since no activity is needed.
                System.out.println("The read failed: " + databaseError.getMessage());
                loadMazeProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Row text views supply the key parts: name, creation date and the owner password, which
        // together locate one database entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                final TextView mNameTextView = view.findViewById(R.id.mName);
                final TextView mDateTextView =  view.findViewById(R.id.mDate);
                final TextView mPwTextView = view.findViewById(R.id.mPw);
                // Rebuilds the database key, e.g. a row named "Spiral" gives "level5_Spiral".
                final String mName = LEVEL+mNameTextView.getText().toString();
                final String mDate = mDateTextView.getText().toString();
                final String mPw = mPwTextView.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflaterChoosingDialog = getActivity().getLayoutInflater();
                final View mViewChoosingDialog = inflaterChoosingDialog.inflate(R.layout.dialog_delete_load_rate, null);
                TextView mChoosingTextView = mViewChoosingDialog.findViewById(R.id.choosingView);
                // substring(7) drops the seven-character "level5_" prefix, so the dialog shows
                // "Spiral" again.
                mChoosingTextView.setText(getResources().getString(R.string.choosing_view)+mName.substring(7));
                builder.setView(mViewChoosingDialog);
                // The three buttons map to load (positive), delete (neutral) and rate (negative);
                // each works independently on the same captured row values.
                builder.setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // orderByKey().equalTo(mPw) matches at most the one password node with
                        // that exact key; onChildAdded then receives that node whole.
                        ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                                ref.removeEventListener(this);  // answered once: later changes must not act again
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                                    // Name match alone is not enough here; the creation date check
                                    // below must also pass before the maze is loaded.
                                    if (mName.equals(snapshot.getKey().toString())){
                                        final MazeStored mazeStored = snapshot.getValue(MazeStored.class);
                                        if (mazeStored.getDateCreate().equals(mDate) && getActivity() != null) {  // unless the user has left the list
                                            String loadedMaze = mazeStored.getMazeJson();
                                            Date currentTime = new Date();
                                            SimpleDateFormat simpleTimeFormat =
                                                    new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            String formattedCurrentTime = simpleTimeFormat.format(currentTime);
                                            // Records load time and bumps the load counter, e.g. 4
                                            // becomes 5, before the write below.
                                            mazeStored.setRateLoadDate(formattedCurrentTime);
                                            float RateNum = mazeStored.getRateLoadNum();
                                            mazeStored.setRateLoadNum(RateNum+1);
                                            // Written back without waiting for completion; the
                                            // screen switch below proceeds regardless of the
                                            // write's outcome.
                                            ref.child(mPw).child(mName).setValue(mazeStored);
                                            // The maze travels to the next activity as its stored
                                            // JSON string under the "saved_maze_json_string"
                                            // extra.
                                            Intent intent = new Intent(getActivity().getApplicationContext(),LoadingLevelFourScreenActivity.class);
                                            intent.putExtra("saved_maze_json_string",loadedMaze);
                                            startActivity(intent);
                                            // Ends the hosting activity so back navigation does
                                            // not return to this list.
                                            getActivity().finish();
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                            }
                            @Override
                            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                            }
                            @Override
                            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
                // Deleting needs a local identity; without one the user is first asked for a name,
                // and the delete itself is not performed on that tap.
                builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A missing password means this device never created an identity, so it
                        // cannot own any maze.
                        if (!appSharedPrefs.contains("user_password"))
                        {
                            AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View mView = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText mDesigner = mView.findViewById(R.id.designerName);
                            mDesigner.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Names are capped at ten characters, which bounds the prefix of the
                            // generated password.
                            mDesigner.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            builder.setView(mView);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // An empty name shows the no-name prompt and stores nothing,
                                    // so the next tap asks again.
                                    if (!mDesigner.getText().toString().equals("") && mDesigner.getText().toString()!= null){
                                        String designerName = mDesigner.getText().toString();
                                        // Password is name, current milliseconds and a random
                                        // number from 0 to 999 concatenated, e.g. "Ann" with
                                        // 123456 and 42 gives "Ann12345642".
                                        String userPassword = designerName+Long.toString(System.currentTimeMillis())+Integer.toString(new SecureRandom().nextInt(1000));
                                        prefsEditor.putString("username",designerName);
                                        prefsEditor.putString("user_password",userPassword);
                                        prefsEditor.commit();
                                    }
                                    else {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null).show();
                                    }
                                }
                            }).show();
                        }
                        else {
                            // Only the device whose stored password equals the row's owner
                            // password may delete; others get the not-authorized dialog.
                            if (mPw.equals(appSharedPrefs.getString("user_password", "")))
                            {
                                // Queries with the stored password, which equals mPw at this
                                // point, so the same owner node is found.
                                ref.orderByKey().equalTo(appSharedPrefs.getString("user_password", "")).addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                                        ref.removeEventListener(this);  // answered once: later changes must not act again
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                                            if (mName.equals(snapshot.getKey().toString())){
                                                // Matches by name alone, without the creation-date
                                                // check that load and rate apply, and removes that
                                                // name's entry under the owner node.
                                                ref.child(appSharedPrefs.getString("user_password", "")).child(mName).removeValue();
                                                if (getActivity() != null) {  // the user may have left the list meanwhile
                                                    new AlertDialog.Builder(getActivity())
                                                            .setTitle("Delete successfully")
                                                            .setPositiveButton("OK",null).show();
                                                }
                                            }
                                        }
                                    }
                                    @Override
                                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                                    }
                                    @Override
                                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                    }
                                    @Override
                                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else
                            {
                                // Shown when the row belongs to another password, so nothing is
                                // queried or removed.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.authorized_delete)
                                        .setPositiveButton("OK",null).show();
                            }
                        }
                    }
                });
                // Rating shares the identity setup of delete; with no stored password, the user is
                // asked for a name and no rating dialog opens.
                builder.setNegativeButton(R.string.rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int num) {

                        // Same identity creation as the delete path; after saving, the user must
                        // tap rate again.
                        if (!appSharedPrefs.contains("user_password"))
                        {
                            AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View mView = inflater.inflate(R.layout.dialog_designer, null);
                            final EditText mDesigner = mView.findViewById(R.id.designerName);
                            mDesigner.setInputType(InputType.TYPE_CLASS_TEXT);
                            mDesigner.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            builder.setView(mView);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (!mDesigner.getText().toString().equals("") && mDesigner.getText().toString()!= null){
                                        String designerName = mDesigner.getText().toString();
                                        String userPassword = designerName+Long.toString(System.currentTimeMillis())+Integer.toString(new SecureRandom().nextInt(1000));
                                        prefsEditor.putString("username",designerName);
                                        prefsEditor.putString("user_password",userPassword);
                                        prefsEditor.commit();
                                    }
                                    else {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.no_name_enter)
                                                .setPositiveButton("OK", null).show();
                                    }
                                }
                            }).show();
                        }
                        else {
                            // The rating dialog is built only once an identity exists, so the
                            // own-maze check below can compare passwords.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            final View mRateView = inflater.inflate(R.layout.dialog_rate, null);
                            TextView mRatingTextView = mRateView.findViewById(R.id.ratingTextView);
                            mRatingTextView.setText(getResources().getString(R.string.rate_the_maze)+mName.substring(7));
                            final RatingBar mRatingView = mRateView.findViewById(R.id.ratingView);
                            // Starts at three stars so a plain submit still sends a value.
                            mRatingView.setRating(3);
                            builder.setView(mRateView);
                            builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int num) {
                                    // Blocks rating one's own maze by comparing the row's owner
                                    // password with the local one.
                                    if (mPw.equals(appSharedPrefs.getString("user_password",""))){
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.rate_other_maze)
                                                .setPositiveButton("OK", null).show();
                                        return;
                                    }
                                    // The seeded or previously saved JSON is parsed back into a
                                    // date-keyed map.
                                    String mazesRatedJson = appSharedPrefs.getString("mazes_rated","");
                                    Map<String, MazeStored> ratedMazes = gson.fromJson(mazesRatedJson, type);
                                    // Keyed by creation date rather than name, so one rating per
                                    // creation date is allowed from this device.
                                    if (ratedMazes.containsKey(mDate)){
                                        Log.d("inside checking ","rated "+ "maze records proccess");
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("You had rated this maze before")
                                                .setPositiveButton("OK", null).show();
                                        return;
                                    }
                                    // Same one-shot lookup as loading: fetch the owner node, then
                                    // find the entry by name and date.
                                    ref.orderByKey().equalTo(mPw).addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                                            ref.removeEventListener(this);  // answered once: later changes must not act again
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                                                if (mName.equals(snapshot.getKey().toString())){
                                                    MazeStored mazeStored = snapshot.getValue(MazeStored.class);
                                                    if (mazeStored.getDateCreate().equals(mDate)){
                                                        // Rebuilds the running total from the stored
                                                        // average, adds the new stars and divides by the new
                                                        // count: average 4.0 over 3 ratings gives a sum of
                                                        // 12, plus 5 makes 17, over 4 is 4.25.
                                                        float currentRate = mazeStored.getRating();
                                                        float rateCount = mazeStored.getRatingNum();
                                                        float sumRate = currentRate*rateCount;
                                                        float rateView =  mRatingView.getRating();
                                                        sumRate = sumRate+rateView;
                                                        rateCount=rateCount+1;
                                                        // With no prior ratings the sum is 0 times 0 plus
                                                        // the stars, over 1, so the first rating becomes the
                                                        // average directly.
                                                        currentRate=sumRate/rateCount;
                                                        mazeStored.setRating(currentRate);
                                                        mazeStored.setRatingNum(rateCount);
                                                        // The local rated record is written only after the
                                                        // server confirms, so a failed write leaves the maze
                                                        // rateable again.
                                                        ref.child(mPw).child(mName).setValue(mazeStored, new DatabaseReference.CompletionListener() {
                                                            @Override
                                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                                if (databaseError!=null){
                                                                    // A failed write is only logged; the user sees no
                                                                    // dialog in this case.
                                                                    Log.d("Rating not done: ", databaseError.getMessage()+"");
                                                                }
                                                                else {
                                                                    // Re-reads preferences at completion time instead of
                                                                    // reusing the map parsed before the query, so it
                                                                    // works from the latest stored state.
                                                                    mazeRateds = gson.fromJson(appSharedPrefs.getString("mazes_rated",""), type);
                                                                    // The value is a blank placeholder; the check above
                                                                    // looks only at keys.
                                                                    mazeRateds.put(mDate,new MazeStored());
                                                                    String json = gson.toJson(mazeRateds);
                                                                    prefsEditor.putString("mazes_rated",json);
                                                                    prefsEditor.commit();
                                                                    if(getActivity()!=null)
                                                                    {
                                                                        new AlertDialog.Builder(getActivity())
                                                                                .setTitle("Thanks for your rating!")
                                                                                .setPositiveButton("OK", null).show();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                        @Override
                                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                                        }
                                        @Override
                                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                        }
                                        @Override
                                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            Toast.makeText(listView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }).show();

                        }
                    }
                });
                // Nothing happens until the user picks one of the three buttons; dismissing the
                // dialog leaves the database untouched.
                builder.show();
            }
        });
        return view;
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
