package com.galdevia.crazymaze;

import java.util.ArrayList;
import java.util.Random;

/**
 * Makes a random maze in the format that MazeGraph.loadSavedMaze reads: entry 0 the start {row,
 * column}, entry 1 the end, then the walls. A staircase way from start to end is kept free of
 * walls, so every maze can be solved.
 */
public class RandomMaze {
    private final float WALL_CHANCE = 0.35f;  // share of the other cells that become walls
    private int rows, columns;
    private String level;
    private Random random = new Random();

    public RandomMaze(int _rows, int _columns, String _level) {
        rows = _rows;
        columns = _columns;
        level = _level;
    }

    public ArrayList<Integer[]> create() {
        int startRow, startColumn, endRow, endColumn;
        do {
            // Start and end are placed as the level's screen places its own random ones.
            if (level.equals("level5_") || level.equals("level6_")) {
                startRow = random.nextInt(Math.min(2, rows));
                startColumn = random.nextInt(columns);
                endRow = rows - 1 - random.nextInt(Math.min(3, rows));
                endColumn = random.nextInt(columns);
            } else {
                startRow = random.nextInt(rows);
                startColumn = columns - 1 - random.nextInt(Math.min(5, columns));
                endRow = random.nextInt(rows);
                endColumn = random.nextInt(Math.min(5, columns));
            }
        } while (startRow == endRow && startColumn == endColumn);

        // the way: each step goes one cell nearer the end, down or up and across in random order
        boolean[][] way = new boolean[rows][columns];
        int row = startRow, column = startColumn;
        way[row][column] = true;
        while (row != endRow || column != endColumn) {
            if (column == endColumn || (row != endRow && random.nextBoolean())) {
                row += Integer.signum(endRow - row);
            } else {
                column += Integer.signum(endColumn - column);
            }
            way[row][column] = true;
        }

        ArrayList<Integer[]> maze = new ArrayList<>();
        maze.add(new Integer[]{startRow, startColumn});
        maze.add(new Integer[]{endRow, endColumn});
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (!way[i][j] && random.nextFloat() < WALL_CHANCE) {
                    maze.add(new Integer[]{i, j});
                }
            }
        }
        return maze;
    }
}
