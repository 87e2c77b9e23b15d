/*
 * Plays each of the six level screens under Robolectric: building, editing and randomising mazes,
 * solving them with the AI button, rolling the ball with fake accelerometer readings, and moving
 * on or back. LEVELS ties each screen to its level prefix and to the loading screen its next-level
 * button opens. Helpers start a screen, optionally with a maze JSON as a loading screen hands one
 * on. They read the screen's private fields through Screens.field and steer the ball from those
 * fields. Background tasks run at the moment they are submitted, so the work a click starts can be
 * checked right after the click.
 */
package com.galdevia.crazymaze;

import static com.galdevia.crazymaze.Screens.click;
import static com.galdevia.crazymaze.Screens.field;
import static com.galdevia.crazymaze.Screens.idle;
import static com.galdevia.crazymaze.Screens.nextScreen;
import static com.galdevia.crazymaze.Screens.start;
import static com.galdevia.crazymaze.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.view.Menu;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {

    /** Each level screen, its LEVEL and the loading screen its next-level button opens. */
    private static final Object[][] LEVELS = {
            {MainActivity.class, "level1_", LoadingLevelOneScreenActivity.class},
            {MainActivityOne.class, "level2_", LoadingLevelTwoScreenActivity.class},
            {MainActivityThree.class, "level3_", LoadingLevelThreeScreenActivity.class},
            {MainActivityFour.class, "level4_", LoadingLevelFourScreenActivity.class},
            {MainActivityFive.class, "level5_", LoadingLevelFiveScreenActivity.class},
            {MainActivitySix.class, "level6_", LoadingLevelZeroScreenActivity.class},
    };

    /**
     * The shadow accelerometer that is the source of every reading built in tilt().
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void runBackgroundTasksAtOnce() {
        // AsyncTask work runs on the calling thread at once instead of being queued.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Activity level(int index) {
        return start((Class<Activity>) LEVELS[index][0]);
    }

    /** A level screen opened with a maze handed in, as a loading screen hands on a cloud maze. */
    @SuppressWarnings("unchecked")
    private static Activity level(int index, String savedMaze) {
        Class<Activity> screen = (Class<Activity>) LEVELS[index][0];
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("saved_maze_json_string", savedMaze));
    }

    private static MazeGraph graph(Activity level) {
        return field(level, "mazeGraph");
    }

    private static MazeUnitView cell(Activity level, int row, int column) {
        return graph(level).mazes[row][column];
    }

    private static boolean visible(Activity level, int id) {
        return level.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A cell counts as painted only when its current graphic is the very object held as its path
     * graphic, by reference.
     */
    private static boolean painted(MazeUnitView cell) {
        Object graphic = field(cell, "unitGraphic");
        return graphic != null && graphic == field(cell, "pathGraph");
    }

    /**
     * The screen is itself the SensorEventListener; each reading has a z of 0.
     */
    private void tilt(Activity level, float x, float y) {
        ((SensorEventListener) level).onSensorChanged(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0}).build());
    }

    /** Tilts the phone as a player would, steering the ball to the end cell's centre. */
    private void rollToTheEnd(Activity level) {
        // The loop stops once the ball is switched off, or after 2000 readings.
        for (int i = 0; i < 2000 && (Boolean) field(level, "ballViewOn"); i++) {
            float[] end = field(level, "endMazeCenter");
            float dx = end[0] - (Float) field(level, "xCenter");
            float dy = end[1] - (Float) field(level, "yCenter");
            // The wanted velocity is 0.3 of the distance to the end's centre, clamped to ±3 on
            // each axis.
            float wantX = Math.max(-3, Math.min(3, dx * 0.3f));
            float wantY = Math.max(-3, Math.min(3, dy * 0.3f));
            // x velocity falls by half the x reading, y velocity grows by half the y reading
            tilt(level, 2 * ((Float) field(level, "mVx") - wantX), 2 * (wantY - (Float) field(level, "mVy")));
            Screens.wait(20);
        }
    }

    @Test
    public void everyLevelPlaysARandomMazeThroughTheAiToItsNextLevel() {
        for (int i = 0; i < LEVELS.length; i++) {
            Activity level = level(i);
            String levelName = (String) LEVELS[i][1];
            TableLayout table = level.findViewById(R.id.tableLayout);
            View ball = level.findViewById(R.id.ballView);
            // The ball view covers the whole table of cells.
            assertEquals(table.getWidth(), ball.getWidth());
            assertEquals(table.getHeight(), ball.getHeight());
            assertEquals(table.getChildCount(), graph(level).getMazeRowNum());
            assertEquals(((TableRow) level.findViewById(R.id.tableRow)).getChildCount(), graph(level).getMazeColumnNum());
            // With 16 columns, RandomMaze puts starts in columns 11 to 15 and ends in columns 0 to
            // 4.
            if (i < 4) {  // wide enough that the start's and the end's bands of columns do not overlap
                assertEquals(16, graph(level).getMazeColumnNum());
            }
            View lowestControl = level.findViewById(R.id.saveMaze);
            int[] at = new int[2];
            lowestControl.getLocationInWindow(at);
            // The lowest control must end within the window's height.
            assertTrue(at[1] + lowestControl.getHeight() <= level.getWindow().getDecorView().getHeight());
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
            // The last "Answers" log line names the level; charAt(5) takes the digit from the
            // prefix, so "level3_" gives "Level 3".
            assertEquals("Maze Level Play {Category=Level " + levelName.charAt(5) + "}", events.get(events.size() - 1).msg);

            touch(level.findViewById(R.id.createRandomMazeButton));
            click(level, R.id.builtButton);
            // After Built the screen is in play mode: the switch is off, the play and save buttons
            // show, and the editing buttons are hidden.
            assertFalse(((Switch) level.findViewById(R.id.mySwitch)).isChecked());
            assertTrue(visible(level, R.id.aIButton) && visible(level, R.id.humanButton) && visible(level, R.id.saveMaze));
            assertFalse(visible(level, R.id.builtButton) || visible(level, R.id.fillWall)
                    || visible(level, R.id.clearButton) || visible(level, R.id.createRandomMazeButton));

            click(level, R.id.aIButton);
            List<MazeUnitView> path = graph(level).breadthFirstSearch();
            assertFalse(path.isEmpty());
            // The last step of the path is left out; every other step must have been painted by
            // the AI run.
            for (MazeUnitView step : path.subList(0, path.size() - 1)) {
                assertTrue(painted(step));
            }
            assertTrue(visible(level, R.id.clearButton) && visible(level, R.id.nextLevelButton));

            click(level, R.id.nextLevelButton);
            // Next level opens the loading screen listed in LEVELS and finishes, and level 6 goes
            // back to level 1's.
            assertEquals(((Class<?>) LEVELS[i][2]).getName(), nextScreen(level));
            assertTrue(level.isFinishing());
        }
    }

    @Test
    public void eachPressOfRandomMazeGivesANewSolvableMaze() {
        Activity level = level(0);
        touch(level.findViewById(R.id.createRandomMazeButton));
        List<Integer[]> first = graph(level).saveMaze();
        touch(level.findViewById(R.id.createRandomMazeButton));
        List<Integer[]> second = graph(level).saveMaze();
        // Two presses must give different saved lists.
        assertNotEquals(Arrays.deepToString(first.toArray()), Arrays.deepToString(second.toArray()));
        click(level, R.id.builtButton);
        click(level, R.id.humanButton);
        // Human must have put the ball in play on the random maze.
        assertTrue((Boolean) field(level, "ballViewOn"));
    }

    @Test
    public void editingTogglesCellsButNeverStartOrEnd() {
        Activity level = level(0);
        MazeGraph graph = graph(level);
        MazeUnitView free = null;
        // Takes the last cell of row 4 that is neither the start nor the end.
        for (MazeUnitView cell : graph.mazes[4]) {
            if (cell != graph.getStartMaze() && cell != graph.getEndMaze()) {
                free = cell;
            }
        }
        touch(free);
        // Touching a free cell toggles it to a wall and back; touching the start or the end leaves
        // them open.
        assertTrue(free.wall());
        touch(free);
        assertFalse(free.wall());
        touch(graph.getStartMaze());
        touch(graph.getEndMaze());
        assertFalse(graph.getStartMaze().wall() || graph.getEndMaze().wall());

        click(level, R.id.fillWall);
        // Fill Wall walls every cell except the start and the end. The saved list adds two entries
        // for those, so it holds rows × columns entries.
        assertEquals(graph.getMazeRowNum() * graph.getMazeColumnNum() - 2 + 2, graph.saveMaze().size());

        click(level, R.id.clearButton);
        // Clear removes all walls and leaves only the start and end entries.
        assertEquals(2, graph.saveMaze().size());
        assertNotNull(graph.getStartMaze());
        assertNotNull(graph.getEndMaze());

        click(level, R.id.builtButton);
        touch(free);
        // After Built, touching a cell no longer toggles it.
        assertFalse(free.wall());
    }

    @Test
    public void aiAndHumanSayWhenThereIsNoWay() {
        // The start is at row 3 column 12 and the end at row 9 column 2; with every other cell
        // walled there is no way through.
        Activity level = level(0, "[[3,12],[9,2]]");
        click(level, R.id.fillWall);
        click(level, R.id.builtButton);
        click(level, R.id.humanButton);
        assertEquals(level.getString(R.string.human_no_path), ShadowToast.getTextOfLatestToast());
        // With no way, Human shows human_no_path and hides both play buttons, leaving Clear.
        assertFalse(visible(level, R.id.humanButton) || visible(level, R.id.aIButton));
        assertTrue(visible(level, R.id.clearButton));

        // The same check on level 3, with start and end two columns apart in row 7: AI reports
        // no_path and still offers Clear and Next level.
        level = level(2, "[[7,8],[7,6]]");
        click(level, R.id.fillWall);
        click(level, R.id.builtButton);
        click(level, R.id.aIButton);
        assertEquals(level.getString(R.string.no_path), ShadowToast.getTextOfLatestToast());
        assertTrue(visible(level, R.id.clearButton) && visible(level, R.id.nextLevelButton));
    }

    @Test
    public void theTiltedBallRollsToTheEndOnEveryLevel() {
        for (int i = 0; i < LEVELS.length; i++) {
            Activity level = level(i);
            click(level, R.id.builtButton);
            click(level, R.id.humanButton);
            assertTrue(visible(level, R.id.ballView));
            float[] startCenter = graph(level).getStartMazeCenter();
            tilt(level, 5, 5);
            // The first reading does not move the ball: its x centre is still the start's.
            assertEquals(startCenter[0], (Float) field(level, "xCenter"), 0.01f);

            rollToTheEnd(level);
            assertEquals(level.getString(R.string.brilliant), ShadowToast.getTextOfLatestToast());
            assertFalse(visible(level, R.id.ballView));
            assertTrue(visible(level, R.id.nextLevelButton));
            ScrollView scrollView = level.findViewById(R.id.scrollView);
            // Only screens whose layout has a scrollView are checked for scrolling, after a
            // one-second wait.
            if (scrollView != null) {
                Screens.wait(1000);
                assertTrue(scrollView.getScrollY() > 0);
            }
        }
    }

    @Test
    public void theBallBouncesOffWallsAndEdges() {
        // Indexes 3 and 5 (MainActivityFour and MainActivitySix) are skipped, since they add only
        // a constructor.
        for (int i : new int[]{0, 1, 2, 4}) {  // the screens with rolling code of their own
            // The start is at row 0 column 7 and the end at row 8 column 0, with one wall at row 0
            // column 6, just left of the start.
            Activity level = level(i, "[[0,7],[8,0],[0,6]]");
            click(level, R.id.builtButton);
            click(level, R.id.humanButton);
            for (int j = 0; j < 250; j++) {
                tilt(level, 0, 0);  // while the ball waits at the start
            }
            // The wall cell's getMazeCoor()[1] is taken as its right edge. The ball's centre must
            // stay right of it and at least one radius below the top.
            float wallRight = graph(level).mazes[0][6].getMazeCoor()[1];
            float radius = field(level, "radius");
            for (int j = 0; j < 60; j++) {
                tilt(level, 3, -3);  // to the wall on the left and the edge above
                // the reading has bounced the ball by the time it is done
                assertTrue(LEVELS[i][0] + " " + j, (Float) field(level, "xCenter") > wallRight);
                assertTrue((Float) field(level, "yCenter") >= radius);
            }
            SoundPool sounds = field(level, "sounds");
            // The wall-hit sound must have played at least twice.
            assertTrue(shadowOf(sounds).getResourcePlaybacks(R.raw.hit_wall).size() >= 2);
        }
    }

    @Test
    public void backReturnsToTheMenuAndTheOptionsMenuInflates() {
        for (int i = 0; i < LEVELS.length; i++) {
            Activity level = level(i);
            Menu menu = new RoboMenu(level);
            // The options menu inflates and its settings item is handled; then Back opens
            // SplashScreen and finishes.
            assertTrue(level.onCreateOptionsMenu(menu));
            assertTrue(level.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
            level.onBackPressed();
            assertEquals(SplashScreen.class.getName(), nextScreen(level));
            assertTrue(level.isFinishing());
        }
    }

    @Test
    public void aCloudMazeHandedInIsTheMazeShown() {
        // The JSON puts the start at row 2 column 7, the end at row 5 column 0, and walls at (0,0)
        // and (3,4); saveMaze gives them back in the same order.
        Activity level = level(2, "[[2,7],[5,0],[0,0],[3,4]]");
        MazeGraph graph = graph(level);
        assertEquals(graph.mazes[2][7], graph.getStartMaze());
        assertEquals(graph.mazes[5][0], graph.getEndMaze());
        assertEquals("[[2, 7], [5, 0], [0, 0], [3, 4]]", Arrays.deepToString(graph.saveMaze().toArray()));
    }
}
