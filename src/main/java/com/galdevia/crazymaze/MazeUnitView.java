/*
 * Draws a single maze cell as an Android view and stores whether it is a wall, which drawable is
 * its background, and the neighbouring cells that MazeGraph links for path finding. Touches toggle
 * between wall and floor only when the cell is editable through canChange and not fixed through
 * neverChange, which marks start and end. The graphic setters just swap unitGraphic and onDraw
 * applies it as the background, so a change appears once the view is invalidated. The wall
 * drawable depends on the level string given to setRockBrick.
 */
package com.galdevia.crazymaze;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;

import java.util.LinkedList;
import java.util.List;

public class MazeUnitView extends View {
    /**
     * canChange is the grid-wide edit switch; neverChange locks start and end cells against
     * touches, setWall and clearAllWall.
     */
    private boolean isWall, canChange, neverChange;
    /**
     * Neighbours appended by MazeGraph.linkMaze; a neighbour appears twice if it is added twice.
     */
    private List<MazeUnitView> links;
    private Drawable unitGraphic;
    private Drawable stoneFloor, rockBrick, startPoint, endPoint, pathGraph;
    private Context context;
    /**
     * Public so MazeGraph can restyle it when labelling the end cell.
     */
    public Paint redPaint;
    private String inputText;
    private int screenW, screenH;

    public MazeUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        isWall = false;
        canChange = true;
        neverChange = false;

        // unitGraphic is still null at this point; onDraw applies the floor drawable set just
        // below.
        setBackground(unitGraphic);
        stoneFloor = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.transfloor));
        unitGraphic = stoneFloor;
        isWall = false;
        inputText = "Floor";
        redPaint = new Paint();
        redPaint.setColor(Color.argb(100, 255, 100, 100));
        redPaint.setAntiAlias(true);
        redPaint.setTextSize(30);
        links = new LinkedList<>();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Reapplies the current graphic as background on every draw, which is how the setters'
        // changes reach the screen after invalidate.
        setBackground(unitGraphic);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w,h,oldw,oldh);
        screenW = w;
        screenH = h;
    }

    public void setCanChangeTrue(){
        canChange = true;
    }

    public void setCanChangeFalse(){
        canChange = false;
    }

    public void setNeverChangeTrue(){
        neverChange = true;
    }

    public void setNeverChangeFalse(){
        neverChange = false;
    }

    public boolean wall(){return isWall;}

    public void addLink(MazeUnitView neightbour){
        links.add(neightbour);
    }

    /**
     * Returns a copy, so iterating it in breadthFirstSearch does not touch the cell's own list.
     */
    public LinkedList<MazeUnitView> getLink(){
        return new LinkedList<MazeUnitView>(links);
    }

    public void emptyLink(){
        while(!links.isEmpty())
            links.remove(0);
    }

    public void setStartUnitGraphic(){
        startPoint =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.startfloor));
        unitGraphic = startPoint;
        invalidate();
    }

    public void setPathUnitGraphic(){
        pathGraph =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiballnoshadow));
        unitGraphic = pathGraph;
    }

    /**
     * Levels 1 to 5 all load the same ball drawable and level 6 the one without shadow; any other
     * string leaves the graphic unchanged.
     */
    public void setPathUnitGraphic(String levelText){
        if (levelText.equals("level1_")){
            pathGraph = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiball));
            unitGraphic = pathGraph;
        }
        if (levelText.equals("level2_")){
            pathGraph = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiball));
            unitGraphic = pathGraph;
        }
        if (levelText.equals("level3_")){
            pathGraph = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiball));
            unitGraphic = pathGraph;
        }
        if (levelText.equals("level4_")){
            pathGraph = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiball));
            unitGraphic = pathGraph;
        }
        if (levelText.equals("level5_")){
            pathGraph = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiball));
            unitGraphic = pathGraph;
        }
        if (levelText.equals("level6_")){
            pathGraph = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.aiballnoshadow));
            unitGraphic = pathGraph;
        }
    }

    public void setEndUnitGraphic(){
        endPoint =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.targetfloor));
        unitGraphic = endPoint;
        invalidate();
    }

    public void setFloorGraphic(){
        unitGraphic = stoneFloor;
    }

    public void setInputText(String text){
        inputText = text;
    }

    public String getText(){
        return inputText;
    }

    /**
     * Nothing is invalidated here; MazeGraph callers redraw afterwards.
     */
    public void clearAllWall(){
        if (isWall){
            unitGraphic = stoneFloor;
            setInputText("Floor");
            isWall = false;
        }
        // resets any other non-floor graphic unless the unit is fixed
        if (unitGraphic != stoneFloor && !neverChange){
            unitGraphic = stoneFloor;
        }
    }

    /**
     * Fixed cells and existing walls are left alone; rockBrick is loaded only by setRockBrick,
     * which must run first for the wall to show a brick.
     */
    public void setWall(){
        if (!isWall && !neverChange){
            unitGraphic = rockBrick;
            setInputText("Wall");
            isWall = true;
            invalidate();
        }
    }

    /**
     * Unlike setWall, ignores neverChange and the current state; onTouchEvent checks editability
     * before calling it.
     */
    public void setOneWall(){

            unitGraphic = rockBrick;
            setInputText("Wall");
            isWall = true;
            invalidate();

    }

    public float[] getMazeCoor(){
        // A cell's y is relative to its TableRow, so the row's own y is added: a row at y 200 with
        // the cell at y 0 and height 50 gives top 200 and bottom 250. The parent must be a
        // TableRow or the cast throws.
        float mazeCoord[] = {getX(), getX() + getWidth(), getY() + ((TableRow)getParent()).getY(), getY()+((TableRow)getParent()).getY() + getHeight()};
        return mazeCoord;
    }

    /**
     * Only the six level strings load a drawable; any other string keeps the previous one.
     */
    public void setRockBrick(String levelText){
        if (levelText.equals("level1_"))
            rockBrick =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.newrockbrick));
        if (levelText.equals("level2_"))
            rockBrick =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.sandrock));
        if (levelText.equals("level3_"))
            rockBrick =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icleblockonbrick));
        if (levelText.equals("level4_"))
            rockBrick =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.floatingobject));
        if (levelText.equals("level5_"))
            rockBrick =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.mudongrass));
        if (levelText.equals("level6_"))
            rockBrick =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.asteriod));
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN toggles, so one press flips the cell once however far the finger moves;
        // the later actions of the gesture are still consumed while the cell is editable.
        if (canChange && !neverChange) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (!isWall) {
                    setOneWall();
                } else {
                    unitGraphic = stoneFloor;
                    setInputText("Floor");
                    isWall = false;
                }
            }
            invalidate();
            return true;
        }
        else{
            // Returning false lets touches on fixed or locked cells go to other views.
            return false;
        }


    }

}
