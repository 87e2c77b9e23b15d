/*
 * Writes user-designed mazes into the realtime database, under a node keyed by the designer's
 * password with one child per maze name. connect must run before insertMaze, because insertMaze
 * writes through the reference that connect stores. After each write a confirmation dialog appears
 * in the given context.
 */
package com.galdevia.crazymaze;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDatabase1 {
    private DatabaseReference mDatabase;
    Context context;
    public FirebaseDatabase1(Context _context){
        context = _context;
    }
    // call this method to make a connection with database
    public void connect(){
        // get the reference to the database
        mDatabase = FirebaseDatabase.getInstance().getReference();
        Log.d("connection established","");
    }

    //call this method to insert data to firebase database
    public void insertMaze(String mazeName, String mazeJson, int level, String designer,
                           String dateCreate, float rating, String password, String mazeImage){
        // A new maze starts with one vote equal to the designer's rating and zero loads, and its
        // last-load date is set to its creation date; the rating screen averages later votes
        // against this count.
        MazeStored maze = new MazeStored();
        maze.setMazeName(mazeName);
        maze.setDesigner(designer);
        maze.setLevel(level);
        maze.setRating(rating);
        maze.setMazeJson(mazeJson);
        maze.setDateCreate(dateCreate);
        maze.setPassword(password);
        maze.setRatingNum(1);
        maze.setRateLoadNum(0);
        maze.setRateLoadDate(dateCreate);
        maze.setMazeImage(mazeImage);
        // The path is password/mazeName, so a second save under the same name and password
        // replaces the first. The dialog opens as soon as the write is issued; it does not wait
        // for the server to confirm it.
        mDatabase.child(password).child(mazeName).setValue(maze);
        new AlertDialog.Builder(context)
                .setTitle(R.string.sending_now)
                .setPositiveButton("OK",null)
                .show();
    }

}
