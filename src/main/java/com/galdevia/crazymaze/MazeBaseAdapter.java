/*
 * Turns a list of MazeStored into rows for the maze browser. Each entry gets one item layout
 * showing name, designer, date, rating, rating count, owner password and a thumbnail. FragmentL6's
 * click handler reads these text views back, so what is written here is what load, delete and rate
 * use.
 */
package com.galdevia.crazymaze;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

//customize base adapter to list view
public class MazeBaseAdapter extends BaseAdapter {
    ArrayList<MazeStored> savedMazeList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public MazeBaseAdapter(Context context, ArrayList savedMazeList) {
        this.savedMazeList = savedMazeList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.savedMazeList.size();
    }

    @Override
    public MazeStored getItem(int position) {
        return this.savedMazeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; FragmentL6 reads the row's views rather than the id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call; the recycled view argument is not reused.
        View mView = inflater.inflate(R.layout.maze_item_firebase, parent, false);

        MazeStored maze = getItem(position);

        TextView mName = (TextView) mView.findViewById(R.id.mName);
        TextView mCreator = (TextView) mView.findViewById(R.id.mCreator);
        TextView mDate = (TextView) mView.findViewById(R.id.mDate);
        RatingBar mRating = (RatingBar) mView.findViewById(R.id.mRating);
        TextView mPw = (TextView) mView.findViewById(R.id.mPw);
        TextView mRatingNum = (TextView) mView.findViewById(R.id.ratingNumber);
        ImageView mImageView = (ImageView) mView.findViewById(R.id.mMazeImage);

        //set view
        mName.setText(maze.getMazeName().substring(7));//remove level by using substring
        mCreator.setText(maze.getDesigner());
        mDate.setText(maze.getDateCreate());
        mRating.setRating(maze.getRating());
        mPw.setText(maze.getPassword());
        // The count is shown as a whole number by truncating the float, e.g. 12.0 displays as 12.
        mRatingNum.setText("" + (int) maze.getRatingNum());

        String image64 = maze.getMazeImage();
        // A non-empty string is decoded as Base64 into a bitmap; an empty one shows the plain
        // floor drawable instead.
        if (!"".equals(image64)) {
            byte[] bytes = Base64.decode(image64, Base64.DEFAULT);
            mImageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            mImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.plainfloor));
        }

        return mView;
    }
}
