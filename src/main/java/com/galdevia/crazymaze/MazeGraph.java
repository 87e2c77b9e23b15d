/*
 * Holds a grid of MazeUnitView cells and runs the maze logic over them: marking start and end,
 * filling or clearing walls, saving and restoring a layout as row/column pairs, merging wall cells
 * into rectangles, and finding a shortest path. The grid is created by the constructor or
 * setMazeDimension and must then be filled cell by cell through addMazeUnit before the loops over
 * it run. linkMaze turns the open cells into a graph held in each cell's link list, and
 * breadthFirstSearch works only after it; clearAllMazeLink or a new dimension marks the graph as
 * unlinked again.
 */
package com.galdevia.crazymaze;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Set;

public class MazeGraph {
    /**
     * Indexed [row][column]; the loops below call a method on every entry, so each slot must hold
     * a cell before they run.
     */
    public MazeUnitView[][] mazes;
    private MazeUnitView startMazeUnit, endMazeUnit;
    private int mazeColumnNum, mazeRowNum, startMazeRow, endMazeRow;
    /**
     * Set by linkMaze and cleared by clearAllMazeLink or a new dimension; breadthFirstSearch
     * returns an empty path while it is false.
     */
    private boolean isLink;
    /**
     * Milliseconds passed to Thread.sleep before each node is taken off the queue in
     * breadthFirstSearch; it stays 0 until setSleepTimeBFS is called.
     */
    private int sleepTimeBFS;


    /**
     * Leaves mazes null, so setMazeDimension must run before any method that loops over the grid
     * without a null check.
     */
    public MazeGraph(){
    }

    public MazeGraph(int mazeR, int mazeC){
        mazes = new MazeUnitView[mazeR][mazeC];
        mazeRowNum = mazeR;
        mazeColumnNum = mazeC;
        isLink = false;
    }

    public int getMazeRowNum() {
        return mazeRowNum;
    }

    public int getMazeColumnNum() {
        return mazeColumnNum;
    }

    public void setMazeDimension(int mazeR, int mazeC) {
        mazes = new MazeUnitView[mazeR][mazeC];
        mazeRowNum = mazeR;
        mazeColumnNum = mazeC;
        isLink = false;
    }

    public boolean addMazeUnit(MazeUnitView maze, int row, int column) {
        mazes[row][column] = maze;
        return true;
    }

    public void invalidateAllMaze(){
        for (int i = 0; i < mazeRowNum; i++) {
            for (int j = 0; j < mazeColumnNum; j++) {
                mazes[i][j].invalidate();
            }
        }
    }


    /**
     * Each open cell adds every open orthogonal neighbour in the order up, left, down, right, so
     * every adjacent open pair ends up linked from both sides. Links are appended, so calling this
     * twice without clearAllMazeLink lists each neighbour twice.
     */
    public void linkMaze(){
        for (int i = 0; i < mazeRowNum; i++) {
            for (int j = 0; j < mazeColumnNum; j++) {
                if (!mazes[i][j].wall()) {
                    if (i > 0) {
                        if (!mazes[i - 1][j].wall())
                             mazes[i][j].addLink(mazes[i - 1][j]);
                    }
                    if (j > 0) {
                        if (!mazes[i][j - 1].wall())
                            mazes[i][j].addLink(mazes[i][j-1]);
                    }
                    if (i < mazeRowNum - 1) {
                        if (!mazes[i + 1][j].wall())
                            mazes[i][j].addLink(mazes[i+1][j]);
                    }
                    if (j < mazeColumnNum - 1) {
                        if (!mazes[i][j + 1].wall())
                            mazes[i][j].addLink(mazes[i][j+1]);
                    }
                }
            }
        }
        isLink = true;
    }

    public void clearAllMazeLink(){
        for (int i = 0; i < mazeRowNum; i++) {
            for (int j = 0; j < mazeColumnNum; j++) {
                mazes[i][j].emptyLink();
            }
        }
        isLink = false;
    }


    /**
     * Marks the cell as fixed through neverChange, so touches, setWall and clearAllWall leave it
     * alone, and shows the start graphic; does nothing before a grid exists.
     */
    public void setMazeStartPoint(int row, int column){
        if (mazes != null) {
            startMazeUnit = mazes[row][column];
            startMazeUnit.setNeverChangeTrue();
            startMazeUnit.setStartUnitGraphic();
            startMazeUnit.invalidate();
            startMazeRow = row;
        }
    }

    public void deleteStartEndPoint() {
        // Resets only when both points are set; the two cells become editable floor again but are
        // not invalidated here.
        if (startMazeUnit != null & endMazeUnit != null) {
            startMazeUnit.setNeverChangeFalse();
            startMazeUnit.setFloorGraphic();
            startMazeUnit = null;
            endMazeUnit.setNeverChangeFalse();
            endMazeUnit.setFloorGraphic();
            endMazeUnit = null;
        }
    }



    /**
     * Besides the end graphic, labels the cell END in black size-30 text on its public redPaint
     * and fixes it like the start.
     */
    public void setMazeEndPoint(int row, int column){
        if (mazes != null) {
            endMazeUnit = mazes[row][column];
            endMazeUnit.redPaint.setTextSize(30);
            endMazeUnit.redPaint.setColor(Color.BLACK);
            endMazeUnit.setInputText("   END");
            endMazeUnit.setNeverChangeTrue();
            endMazeUnit.setEndUnitGraphic();
            endMazeUnit.invalidate();
            endMazeRow = row;
        }
    }



    /**
     * canChange is the grid-wide edit switch checked in MazeUnitView.onTouchEvent; start and end
     * stay locked through neverChange either way.
     */
    public void setMazeCanChangeTrue(){
        if (mazes != null) {
            for (int row = 0; row < mazes.length; row++) {
                for (int col = 0; col < mazes[row].length; col++) {
                    mazes[row][col].setCanChangeTrue();
                }
            }
        }
    }

    public void setMazeCanChangeFalse() {
        for (int row = 0; row < mazes.length; row++) {
            for (int col = 0; col < mazes[row].length; col++) {
                mazes[row][col].setCanChangeFalse();
            }
        }
    }

    public void setSleepTimeBFS(int sleep){
        sleepTimeBFS = sleep;
    }

    /**
     * Turns every wall back into floor and resets other graphics on non-fixed cells; nothing is
     * invalidated here, so callers redraw afterwards as loadSavedMaze does.
     */
    public void deleteAllWall() {
        for (int row = 0; row < mazes.length; row++) {
            for (int col = 0; col < mazes[row].length; col++) {
                mazes[row][col].clearAllWall();
            }
        }
    }

    /**
     * With no start set, falls back to the cell one in from the last row and last column; in a 10
     * x 10 grid that is mazes[8][8].
     */
    public MazeUnitView getStartMaze(){
        if (startMazeUnit == null & mazes != null)
            return mazes[mazeRowNum -2][mazeColumnNum -2];
        else
            return startMazeUnit;
    }

    /**
     * With no end set, falls back to the first column of the second-to-last row, e.g. mazes[8][0]
     * in a 10 x 10 grid.
     */
    public MazeUnitView getEndMaze(){
        if (endMazeUnit == null & mazes != null)
            return mazes[mazeRowNum -2][0];
        else
            return endMazeUnit;
    }

    /**
     * getMazeCoor returns left, right, top, bottom, so averaging each pair gives the centre: left
     * 100 and right 160 give x 130. A start point must already be set.
     */
    public float[] getStartMazeCenter() {
        float startMazeCenter[] = new float[2];
        float startMazeCoord[] = startMazeUnit.getMazeCoor();
        startMazeCenter[0] = (startMazeCoord[0] + startMazeCoord[1]) / 2;
        startMazeCenter[1] = (startMazeCoord[2] + startMazeCoord[3]) / 2;
        return  startMazeCenter;
    }

    public float[] getEndMazeCenter() {
        float endMazeCenter[] = new float[2];
        float endMazeCoord[] = endMazeUnit.getMazeCoor();
        endMazeCenter[0] = (endMazeCoord[0] + endMazeCoord[1]) / 2;
        endMazeCenter[1] = (endMazeCoord[2] + endMazeCoord[3]) / 2;
        return  endMazeCenter;
    }


    /**
     * Returns the end cell's left, right, top and bottom edges as given by getMazeCoor.
     */
    public float[] getEndMazeCorr() {
        return  endMazeUnit.getMazeCoor();
    }



    /**
     * setWall skips fixed cells, so the start and end cells stay open.
     */
    public void fillAllWall() {
        for (int row = 0; row < mazes.length; row++) {
            for (int col = 0; col < mazes[row].length; col++) {
                mazes[row][col].setWall();
            }
        }
    }

    /**
     * Only loads the wall drawable for each cell; a cell that is already a wall keeps its old
     * graphic until setWall runs again.
     */
    public void setAllRockBrickSimple(String levelText) {
        for (int row = 0; row < mazes.length; row++) {
            for (int col = 0; col < mazes[row].length; col++) {
                mazes[row][col].setRockBrick(levelText);
            }
        }
    }

    /**
     * Collapses wall cells into fewer rectangles, each a left, right, top, bottom array, scanning
     * row by row from left to right. A wall whose left neighbour is a wall widens the most recent
     * rectangle, which is always the left neighbour's, and marks both cells visited. A wall in a
     * one-cell-wide vertical stack (unvisited wall above, open on the right, not in the last
     * column) lowers the bottom of the rectangle above it. Any other wall starts a new rectangle,
     * so walls at (0,3) and (1,3) with open cells beside them give one rectangle spanning both
     * rows.
     */
    public List<float[]> getWallLoc(){
        // coordMap maps a cell that started a rectangle to its list index; visitedCoord maps the
        // index back to that cell, which lets a horizontal merge mark the owner of the last
        // rectangle.
        HashMap<MazeUnitView, Integer> coordMap = new HashMap<>();
        HashMap<Integer, MazeUnitView> visitedCoord = new HashMap<>();
        // Cells that belong to a horizontal run; a cell below one of them never merges upward and
        // starts its own rectangle.
        HashSet<MazeUnitView> setVisitedCoord = new HashSet<>();

        HashMap<MazeUnitView, MazeUnitView> rectangleOwner = new HashMap<>();


        List<float[]> wallCoList = new ArrayList<>();
        for (int row = 0; row < mazes.length; row++) {
            for (int col = 0; col < mazes[row].length; col++) {
                if (mazes[row][col].wall()) {
                    if (col > 0 && mazes[row][col-1].wall() && !wallCoList.isEmpty()){
                        float[] mazeCoord = mazes[row][col].getMazeCoor();
                        // Index 1 is the right edge; getMazeCoor returns a new array each time, so
                        // widening it changes no view.
                        wallCoList.get(wallCoList.size() -1)[1] = mazeCoord[1];
                        setVisitedCoord.add(visitedCoord.get(wallCoList.size() -1));
                        setVisitedCoord.add(mazes[row][col]);
                    }
                    else if (row > 0 && (col < mazes[row].length-1) && mazes[row-1][col].wall() &&  !mazes[row][col+1].wall()
                            && !setVisitedCoord.contains(mazes[row-1][col])){
                        if (!setVisitedCoord.contains(mazes[row-1][col])) {
                            float[] mazeCoord = mazes[row][col].getMazeCoor();
                            if (coordMap.containsKey(mazes[row-1][col])){
                                // Index 3 is the bottom edge, so the rectangle now reaches down to
                                // include this cell.
                                wallCoList.get(coordMap.get(mazes[row-1][col]))[3] = mazeCoord[3];
                                // rectangleOwner maps each cell merged downward to the cell that owns
                                // its rectangle, so the next row down can still find the list
                                // index.
                                rectangleOwner.put(mazes[row][col], mazes[row-1][col]);
                            }
                            else if (rectangleOwner.containsKey(mazes[row-1][col])){
                                // The cell above was itself merged downward, so the index of the
                                // cell that owns its rectangle is used instead.
                                wallCoList.get(coordMap.get(rectangleOwner.get(mazes[row-1][col])))[3] = mazeCoord[3];
                                rectangleOwner.put(mazes[row][col], rectangleOwner.get(mazes[row-1][col]));
                            }

                        }

                    }
                    else{
                        // Starts a one-cell rectangle and records it in both index maps so later
                        // cells can extend it.
                        wallCoList.add(mazes[row][col].getMazeCoor());
                        coordMap.put(mazes[row][col], wallCoList.size()-1);
                        visitedCoord.put(wallCoList.size()-1, mazes[row][col]);
                    }

                }
            }
        }
        if (wallCoList.isEmpty())
            return new ArrayList<>();
        else
            return wallCoList;

    }


    /**
     * Searches the link graph breadth-first from start to end and returns the cells from the first
     * step after start through end. It returns an empty list when start, end or the grid is
     * missing, linkMaze has not run, or end cannot be reached. Each cell is marked when first
     * queued and the queue is first-in-first-out, so when end comes off the queue its parent chain
     * is a path with the fewest steps.
     */
    public List<MazeUnitView> breadthFirstSearch() {
        if (startMazeUnit != null & endMazeUnit != null & mazes != null & isLink) {
            Queue<MazeUnitView> Q = new LinkedList<>();
            Set<MazeUnitView> markedMaze = new HashSet<>();
            HashMap<MazeUnitView, MazeUnitView> parentMap = new HashMap<>();
            boolean possibleMazePathFound = false;

            Q.add(startMazeUnit);

            while (!Q.isEmpty()) {
                try {
                    Thread.sleep(sleepTimeBFS);
                } catch (InterruptedException e) {
                }

                MazeUnitView OCurrentMaze =  Q.remove();
                if (OCurrentMaze == endMazeUnit) {
                    possibleMazePathFound = true;
                    Log.d("Possible path found","");
                    break;
                }
                List<MazeUnitView> LCurrentMazeNextLink = OCurrentMaze.getLink();
                // Neighbours are taken in reverse link order, i.e. right, down, left, up as
                // linkMaze adds them; this only decides which of several equally short paths is
                // found.
                ListIterator<MazeUnitView> LCurrentMazeNextLinkReverseIterator = LCurrentMazeNextLink.listIterator(LCurrentMazeNextLink.size());

                while (LCurrentMazeNextLinkReverseIterator.hasPrevious()) {
                    MazeUnitView next = LCurrentMazeNextLinkReverseIterator.previous();

                    // Marking at enqueue time keeps a cell from entering the queue twice and keeps
                    // the first parent recorded for it.
                    if (!markedMaze.contains(next)) {
                        Q.add(next);
                        markedMaze.add(next);
                        parentMap.put(next, OCurrentMaze);
                    }
                }
            }



            if (!possibleMazePathFound)
                return new LinkedList<>();

            LinkedList<MazeUnitView> possibleMazePath = new LinkedList<>();
            MazeUnitView tempMazeUnit = endMazeUnit;
            // Walks parent links back from end and prepends each cell, so start itself is left
            // out; when start and end are the same cell the result is empty.
            while (tempMazeUnit != startMazeUnit) {
                possibleMazePath.addFirst(tempMazeUnit);
                tempMazeUnit = parentMap.get(tempMazeUnit);
            }
            
            return possibleMazePath;
        }
        else
            return new LinkedList<>();
    }

    /**
     * Expects the layout saveMaze writes: index 0 the start, index 1 the end, the rest wall cells,
     * each as {row, column}. Old points and walls are cleared first, and a wall entry on the start
     * or end cell is skipped because setWall ignores fixed cells.
     */
    public void loadSavedMaze(ArrayList<Integer[]> arrayList){
        if (mazes != null && arrayList != null) {
            deleteStartEndPoint();
            deleteAllWall();
            setMazeStartPoint(arrayList.get(0)[0], arrayList.get(0)[1]);
            setMazeEndPoint(arrayList.get(1)[0], arrayList.get(1)[1]);
            for (int k = 2; k < arrayList.size(); k++) {
                mazes[arrayList.get(k)[0]][arrayList.get(k)[1]].setWall();
            }
            invalidateAllMaze();
        }
    }

    /**
     * Inserting at index 0 and then 1 puts start first and end second, and the wall cells follow
     * in row-major order. The list is empty if the grid or either point is missing.
     */
    public ArrayList<Integer[]> saveMaze(){
        ArrayList<Integer[]> arrayList = new ArrayList<>();
        if (mazes != null && startMazeUnit != null && endMazeUnit != null) {
            for (int row = 0; row < mazes.length; row++) {
                for (int col = 0; col < mazes[row].length; col++) {
                    if (mazes[row][col] == getStartMaze()) {
                        arrayList.add(0, new Integer[]{row, col});
                    }
                }
            }
            for (int row = 0; row < mazes.length; row++) {
                for (int col = 0; col < mazes[row].length; col++) {
                    if (mazes[row][col] == getEndMaze()) {
                        arrayList.add(1, new Integer[]{row, col});
                    }
                }
            }
            for (int row = 0; row < mazes.length; row++) {
                for (int col = 0; col < mazes[row].length; col++) {
                    if (mazes[row][col].wall()) {
                        arrayList.add(new Integer[]{row, col});
                    }
                }
            }
        }
        return arrayList;

    }


}
