/*
 * Checks the maze model on the grid a real level screen builds. Each test starts a level under
 * Robolectric and takes its MazeGraph out with Screens.field. It then loads a maze given as [row,
 * column] pairs and links, searches, saves or measures it. The first pair is the start, the second
 * the end and the rest are walls. Search only works on linked cells, so solve clears and relinks
 * before each search.
 */
package com.galdevia.crazymaze;

import static com.galdevia.crazymaze.Screens.field;
import static com.galdevia.crazymaze.Screens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that level play rests on, on the grid of a real level screen. */
@RunWith(RobolectricTestRunner.class)
public class MazeRulesTest {

    /**
     * Each call starts a new screen, so no maze or link carries over from another test. The BFS
     * sleep time is set to zero before any search runs.
     */
    private static MazeGraph graph(Class<? extends android.app.Activity> screen) {
        MazeGraph graph = field(start(screen), "mazeGraph");
        graph.setSleepTimeBFS(0);
        return graph;
    }

    /**
     * Reads the arguments two at a time: maze(0, 7, 8, 0) gives [[0, 7], [8, 0]]. An odd count
     * throws ArrayIndexOutOfBoundsException on the last pair.
     */
    private static ArrayList<Integer[]> maze(int... rowsAndColumns) {
        ArrayList<Integer[]> maze = new ArrayList<>();
        for (int i = 0; i < rowsAndColumns.length; i += 2) {
            maze.add(new Integer[]{rowsAndColumns[i], rowsAndColumns[i + 1]});
        }
        return maze;
    }

    /**
     * Clearing first leaves no link from a maze loaded earlier. The search result is empty when
     * the end can't be reached.
     */
    private static List<MazeUnitView> solve(MazeGraph graph) {
        graph.clearAllMazeLink();
        graph.linkMaze();
        return graph.breadthFirstSearch();
    }

    @Test
    public void linksJoinOpenNeighboursUpLeftDownRight() {
        MazeGraph graph = graph(MainActivity.class);
        // Start (0,7), end (8,0), walls (3,4) and (4,5), read as mazes[row][column]. Cell (4,4)
        // loses its upper and right neighbours to those walls. Cell (4,3) keeps all four, which
        // shows the order up, left, down, right. A wall cell gets no links.
        graph.loadSavedMaze(maze(0, 7, 8, 0, 3, 4, 4, 5));
        graph.linkMaze();
        MazeUnitView[][] m = graph.mazes;
        assertEquals(Arrays.asList(m[4][3], m[5][4]), m[4][4].getLink());
        assertEquals(Arrays.asList(m[2][5], m[3][6]), m[3][5].getLink());
        assertEquals(Arrays.asList(m[3][3], m[4][2], m[5][3], m[4][4]), m[4][3].getLink());
        assertTrue(m[4][5].getLink().isEmpty());
        assertTrue(m[4][3].getLink().contains(m[4][4]));
        graph.clearAllMazeLink();
        assertTrue(m[4][4].getLink().isEmpty());
    }

    @Test
    public void searchGivesAShortestPathWithoutTheStartOrNoneAtAll() {
        MazeGraph graph = graph(MainActivity.class);
        // Start (0,7) and end (0,0) on an open grid give seven steps along row 0. The path ends
        // with the end cell and leaves out the start.
        graph.loadSavedMaze(maze(0, 7, 0, 0));
        assertTrue(graph.breadthFirstSearch().isEmpty());  // not linked yet
        List<MazeUnitView> path = solve(graph);
        assertEquals(7, path.size());
        assertEquals(graph.mazes[0][0], path.get(6));
        assertFalse(path.contains(graph.mazes[0][7]));

        // A wall on every row of column 3 cuts the start's side off from the end's.
        ArrayList<Integer[]> walledOff = maze(0, 7, 0, 0);
        for (int row = 0; row < graph.getMazeRowNum(); row++) {
            walledOff.add(new Integer[]{row, 3});
        }
        graph.loadSavedMaze(walledOff);
        assertTrue(solve(graph).isEmpty());
    }

    @Test
    public void savedMazesLoadBackAndReplaceTheMazeBefore() {
        MazeGraph graph = graph(MainActivity.class);
        graph.loadSavedMaze(maze(2, 7, 5, 0, 0, 0, 3, 4));
        // The second load wipes the first: (3,4), a wall before, is open again, and saveMaze
        // returns the new pairs in load order.
        graph.loadSavedMaze(maze(1, 6, 8, 1, 2, 7, 6, 3));
        assertEquals("[[1, 6], [8, 1], [2, 7], [6, 3]]", Arrays.deepToString(graph.saveMaze().toArray()));
        assertFalse(graph.mazes[3][4].wall());
        assertEquals("   END", graph.getEndMaze().getText());
    }

    @Test
    public void wallRectanglesMergeRowRunsAndColumns() {
        MazeGraph graph = graph(MainActivity.class);
        // Walls (1,2) to (1,4) form a row run, (3,6) to (5,6) a column run, and (7,1) stands
        // alone, giving three rectangles in that order. The row run takes entry 1 from its last
        // cell and the column run takes entry 3. So those entries are the far edges, and the other
        // entries come from the first cell.
        graph.loadSavedMaze(maze(0, 7, 8, 0, 1, 2, 1, 3, 1, 4, 3, 6, 4, 6, 5, 6, 7, 1));
        MazeUnitView[][] m = graph.mazes;
        List<float[]> walls = graph.getWallLoc();
        assertEquals(3, walls.size());
        assertArrayEquals(new float[]{m[1][2].getMazeCoor()[0], m[1][4].getMazeCoor()[1],
                m[1][2].getMazeCoor()[2], m[1][2].getMazeCoor()[3]}, walls.get(0), 0.01f);
        assertArrayEquals(new float[]{m[3][6].getMazeCoor()[0], m[3][6].getMazeCoor()[1],
                m[3][6].getMazeCoor()[2], m[5][6].getMazeCoor()[3]}, walls.get(1), 0.01f);
        assertArrayEquals(m[7][1].getMazeCoor(), walls.get(2), 0.01f);
    }

    @Test
    public void randomMazesStayInsideTheGridKeepTheirPlacesAndCanBeSolved() {
        MazeGraph graph = graph(MainActivity.class);
        int rows = graph.getMazeRowNum(), columns = graph.getMazeColumnNum();
        // Level 1 starts lie in the last five columns and ends in the first five. Levels 5 and 6
        // below run top to bottom instead: start in the first two rows, end in the last three.
        for (int i = 0; i < 100; i++) {
            ArrayList<Integer[]> maze = new RandomMaze(rows, columns, "level1_").create();
            assertTrue(maze.get(0)[1] >= columns - 5);
            assertTrue(maze.get(1)[1] < 5);
            checkRandomMaze(graph, maze);
        }

        graph = graph(MainActivityFive.class);
        rows = graph.getMazeRowNum();
        for (String level : new String[]{"level5_", "level6_"}) {
            for (int i = 0; i < 50; i++) {
                ArrayList<Integer[]> maze = new RandomMaze(rows, graph.getMazeColumnNum(), level).create();
                assertTrue(maze.get(0)[0] < 2);
                assertTrue(maze.get(1)[0] >= rows - 3);
                checkRandomMaze(graph, maze);
            }
        }
    }

    /**
     * Start and end differ, every cell is on the grid, no wall covers the start or end, and the
     * loaded maze has a path.
     */
    private static void checkRandomMaze(MazeGraph graph, ArrayList<Integer[]> maze) {
        assertFalse(Arrays.equals(maze.get(0), maze.get(1)));
        for (int k = 0; k < maze.size(); k++) {
            Integer[] cell = maze.get(k);
            assertTrue(cell[0] >= 0 && cell[0] < graph.getMazeRowNum());
            assertTrue(cell[1] >= 0 && cell[1] < graph.getMazeColumnNum());
            if (k >= 2) {
                assertFalse(Arrays.equals(cell, maze.get(0)) || Arrays.equals(cell, maze.get(1)));
            }
        }
        graph.loadSavedMaze(maze);
        assertFalse(solve(graph).isEmpty());
    }
}
