/*
 * Draws the player's ball and the maze's goal ring on a transparent view, using positions, radius
 * and level that callers pass in through the setters. None of the setters invalidates the view, so
 * a caller must trigger a redraw itself. Each onDraw strokes the ring first and then fills the
 * ball with a white-to-color radial gradient. After setColorPickBall(n), the next n draws use a
 * random red, green or blue instead of the level color, so the ball flickers.
 */
package com.galdevia.crazymaze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class BallView extends View {

    private float mVx;
    private float mVy;
    /**
     * Paint for the ball
     */
    private Paint mPaint;
    /**
     * Red 5-pixel outline for the goal ring; STROKE leaves the ring's inside transparent.
     */
    private Paint endCirclePaint;
    private RectF mBallBox;
    private float xCenter;
    private float yCenter;
    private float radius;
    private float endMazeCenterX;
    private float endMazeCenterY;
    private float mazeUnitWidth;
    private float mazeUnitHeight;
    private int ballColor;
    private Paint paint;
    private String level;

    /**
     * Draws done so far in the current flicker run, counted against colorPickBallCount.
     */
    private int colorPickBall = 0;

    private int colorPickBallCount = 0;

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // paint for the maze end circle
        endCirclePaint = new Paint();
        endCirclePaint.setColor(Color.RED);
        endCirclePaint.setStyle(Paint.Style.STROKE);
        endCirclePaint.setStrokeWidth(5);
        // Placeholder geometry until the setters run: ball and goal both at (200, 200), radius 50.
        xCenter = 200;
        yCenter = 200;
        radius = 50;
        endMazeCenterX = 200;
        endMazeCenterY = 200;
        mazeUnitWidth = 200;
        mazeUnitHeight = 200;
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ballColor = Color.BLACK;
        // The level is preset, but ballColor stays black until setLevel runs setBallColor.
        level = "level2_";

    }

    public void setLevel(String _level){
        level = _level;
        setBallColor();
    }

    public void setBallColor(){
        // Each known level string maps to one color; a string that matches none leaves the
        // previous color unchanged.
        if(level.equals("level1_")) {
            ballColor = Color.BLACK;
        }
        if(level.equals("level2_")) {
            ballColor = Color.DKGRAY;
        }
        if(level.equals("level3_")) {
            ballColor = Color.RED;
        }
        if(level.equals("level4_")) {
            ballColor = Color.BLUE;
        }
        if(level.equals("level5_")) {
            ballColor = Color.WHITE;
        }

        if(level.equals("level6_")) {
            ballColor = Color.GREEN;
        }

    }

    public void setBallLoc(float _x, float _y) {
        xCenter = _x;
        yCenter = _y;
    }

    public void setBallSize(float _radius) {
        radius = _radius;
    }
    public void setMazeSize(float _mazeUnitWidth, float _mazeUnitHeight) {
        mazeUnitWidth = _mazeUnitWidth;
        mazeUnitHeight = _mazeUnitHeight;
    }
    public void setEndCircleLoc(float _endMazeCenterX, float _endMazeCenterY) {
        endMazeCenterX = _endMazeCenterX;
        endMazeCenterY = _endMazeCenterY;
    }

    public float getRadius(){
        return radius;
    }

    /**
     * Restarts the flicker, so the next col_pick draws use random colors; zero or a negative count
     * gives no flicker.
     */
    public void setColorPickBall(int col_pick){
        colorPickBall=0;
        colorPickBallCount = col_pick;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring uses the ball's radius, and it is drawn before the ball so the ball covers it
        // where they overlap.
        canvas.drawCircle(endMazeCenterX, endMazeCenterY, radius, endCirclePaint);
        // The gradient centre is shifted up-left by a third of the radius, e.g. a ball at (90, 90)
        // with radius 30 gives (80, 80); white there fades to ballColor 30 pixels out, and MIRROR
        // reflects the gradient beyond that, giving a lit look.
        mPaint.setShader(new RadialGradient(xCenter - radius/3, yCenter - radius/3, 1 * radius, Color.WHITE,ballColor, Shader.TileMode.MIRROR));
        if(colorPickBall< colorPickBallCount) {
            // nextInt(3) yields 0, 1 or 2, and each value has its own branch, so the level
            // gradient is always replaced while flickering.
            int switchPain = new Random().nextInt(3);
            if(switchPain==0) {
                mPaint.setShader(new RadialGradient(xCenter - radius / 3, yCenter - radius / 3, 1 * radius, Color.WHITE, Color.RED, Shader.TileMode.MIRROR));
            }
            if(switchPain==1) {
                mPaint.setShader(new RadialGradient(xCenter - radius / 3, yCenter - radius / 3, 1 * radius, Color.WHITE, Color.GREEN, Shader.TileMode.MIRROR));
            }
            if(switchPain==2) {
                mPaint.setShader(new RadialGradient(xCenter - radius / 3, yCenter - radius / 3, 1 * radius, Color.WHITE, Color.BLUE, Shader.TileMode.MIRROR));
            }
            // The counter only grows here, so the level color returns on the first draw after the
            // limit is reached.
            colorPickBall++;
        }
        canvas.drawCircle(xCenter, yCenter, radius, mPaint);
    }
}
