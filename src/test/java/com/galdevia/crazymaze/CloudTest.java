/*
 * Runs the cloud features end to end under Robolectric against the Firebase Realtime Database:
 * each level screen's Save, the MazesInCloud tabs, and the Load, Delete and Rate choices on a
 * listed maze. Helpers seed mazes the way a level screen does, through FirebaseDatabase1 (store).
 * They read mazes back straight from the database (read) and click list rows through the adapter
 * (choose). The tests call idle() before asserting on anything that arrives through a listener. A
 * @Before step wipes the database root. Other players' mazes go under a key that is new for each
 * test instance, so tests do not share data.
 */
package com.galdevia.crazymaze;

import static com.galdevia.crazymaze.Screens.click;
import static com.galdevia.crazymaze.Screens.dialog;
import static com.galdevia.crazymaze.Screens.dialogTitle;
import static com.galdevia.crazymaze.Screens.field;
import static com.galdevia.crazymaze.Screens.idle;
import static com.galdevia.crazymaze.Screens.nextScreen;
import static com.galdevia.crazymaze.Screens.LOADING_SCREENS;
import static com.galdevia.crazymaze.Screens.preferences;
import static com.galdevia.crazymaze.Screens.press;
import static com.galdevia.crazymaze.Screens.start;
import static com.galdevia.crazymaze.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {


    /** Keys of other players, new in each test, since the database lives as long as the process. */
    private final String other = "other" + System.nanoTime();

    /**
     * Clears the whole root before every test, so lists start empty and counts such as the two
     * mazes of level 2 below are exact.
     */
    @Before
    public void emptyTheDatabase() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    /**
     * Reads one maze by its two keys, the owner's password and "level<n>_<name>". The value is put
     * into a one-element array because an anonymous class can only capture effectively final
     * locals. found[0] stays null if onDataChange never ran or if nothing is stored there, and the
     * delete test relies on that null to check a removal.
     */
    private static MazeStored read(String password, String name) {
        final MazeStored[] found = new MazeStored[1];
        FirebaseDatabase.getInstance().getReference().child(password).child(name)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        found[0] = dataSnapshot.getValue(MazeStored.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return found[0];
    }

    /**
     * The level travels as a string extra because MazesInCloud reads it with getStringExtra and
     * parseInt, so "4" selects page index 3.
     */
    private static Intent toTheCloud(int level) {
        return new Intent(RuntimeEnvironment.getApplication(), MazesInCloud.class)
                .putExtra("level", Integer.toString(level));
    }

    private static MazesInCloud cloud(int level) {
        return start(MazesInCloud.class, toTheCloud(level));
    }

    /** Saves a maze as a level screen does, the cloud list open. */
    private static void store(Activity screen, String password, int level, String name, String date) {
        // The helper is built on the given screen and connected before the insert.
        FirebaseDatabase1 database = new FirebaseDatabase1(screen);
        database.connect();
        // The key is "level<n>_<name>", the same form read() is given. The JSON puts the start at
        // row 0 column 7, the end at row 8 column 0 and one wall at row 4 column 4. The list tests
        // later read the rating of 3 back as three stars.
        database.insertMaze("level" + level + "_" + name, "[[0,7],[8,0],[4,4]]", level, "Cy", date, 3,
                password, "");
        idle();
    }

    /** The cloud list of the level, opened by a player with no account, with one maze of another's. */
    private MazesInCloud newPlayerSeesAMazeOfAnother(int level) {
        // Clearing the preferences drops any username and password, so the player has no account,
        // and Delete or Rate first asks for a name.
        preferences().edit().clear().commit();
        MazesInCloud cloud = cloud(level);
        // The maze goes under `other`, never under the player's key, so it counts as someone
        // else's.
        store(cloud, other, level, "Theirs", "01/02/2026 10:00:00");
        return cloud;
    }

    /**
     * Finds a tab's list by its fragment's class name, FragmentL1 to FragmentL6.
     */
    private static ListView list(MazesInCloud cloud, int level) {
        for (Fragment fragment : cloud.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals("FragmentL" + level)) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        // A missing fragment fails the test with the level named, rather than with a null view.
        throw new AssertionError("no tab for level " + level);
    }

    private static void choose(ListView list, int position) {
        // The row view is made from the adapter rather than taken from the list, so the click does
        // not depend on what the list has laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /**
     * Opens a level screen's save dialog, fills in the maze name and the maker name, and confirms.
     * Callers then read the title of the dialog that follows to see whether the save went through
     * or was refused.
     */
    private static void save(Activity level, String mazeName, String makerName) {
        click(level, R.id.saveMaze);
        ((EditText) dialog().findViewById(R.id.mazeName)).setText(mazeName);
        ((EditText) dialog().findViewById(R.id.makerName)).setText(makerName);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void saveStoresTheBuiltMazeWithItsThumbnailUnderTheUsersKeyOnEveryLevel() {
        // Index i is level i+1, so the key checked is "level<i+1>_Spiral" and the stored level
        // number is i+1.
        Class<?>[] screens = {MainActivity.class, MainActivityOne.class, MainActivityThree.class,
                MainActivityFour.class, MainActivityFive.class, MainActivitySix.class};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity level = start((Class<Activity>) screens[i]);
            // A random maze is made first so that the saved JSON holds walls; Built then ends
            // editing before Save.
            touch(level.findViewById(R.id.createRandomMazeButton));
            click(level, R.id.builtButton);
            save(level, "Spiral", "Ann");
            assertEquals(level.getString(R.string.sending_now), dialogTitle());
            assertEquals("Ann", preferences().getString("username", ""));
            String password = preferences().getString("user_password", "");
            // The password is the maker name plus more characters, so it starts with the name and
            // is longer than it.
            assertTrue(password.startsWith("Ann") && password.length() > 3);

            MazeStored maze = read(password, "level" + (i + 1) + "_Spiral");
            MazeGraph graph = field(level, "mazeGraph");
            // The stored JSON must equal Gson's serialisation of the graph's own saveMaze list, so
            // the stored maze is the one on screen.
            assertEquals(new Gson().toJson(graph.saveMaze()), maze.getMazeJson());
            assertEquals(i + 1, maze.getLevel());
            assertEquals("Ann", maze.getDesigner());
            // A new maze carries the maker's rating of 3 as its single vote, and its rate-or-load
            // date starts equal to its creation date.
            assertEquals(3, maze.getRating(), 0);
            assertEquals(1, maze.getRatingNum(), 0);
            assertEquals(maze.getDateCreate(), maze.getRateLoadDate());
            // The thumbnail is stored as Base64 PNG; decoding it and comparing width with height
            // checks that a square image was saved.
            byte[] png = Base64.decode(maze.getMazeImage(), Base64.DEFAULT);
            Bitmap thumbnail = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());

            // the account made by the first save is kept
            click(level, R.id.saveMaze);
            // A second save reuses the account: the maker field is hidden but still holds the
            // first name.
            EditText maker = dialog().findViewById(R.id.makerName);
            assertEquals(View.INVISIBLE, maker.getVisibility());
            assertEquals("Ann", maker.getText().toString());
        }
    }

    @Test
    public void saveRefusesEmptyNamesAndTheCharactersOfAPathOnEveryScreen() {
        // Four screens are enough, because MainActivityFour and MainActivitySix add only a
        // constructor to MainActivityThree and MainActivityFive.
        Class<?>[] screens = {MainActivity.class, MainActivityOne.class, MainActivityThree.class, MainActivityFive.class};
        // Each pair is {maze name, maker name}. An empty field is refused as empty, and a '.',
        // '#', '[' or ']' in either field gets the other refusal.
        String[][] refused = {{"", "Ann"}, {"Spiral", ""}, {"a.b", "Ann"}, {"a#b", "Ann"}, {"a[b", "Ann"},
                {"a]b", "Ann"}, {"Spiral", "A.n"}, {"Spiral", "A#n"}, {"Spiral", "A[n"}, {"Spiral", "A]n"}};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity level = start((Class<Activity>) screen);
            click(level, R.id.builtButton);
            for (String[] names : refused) {
                save(level, names[0], names[1]);
                // For example, {"a.b", …} has no empty field, so the expected title is
                // name_not_contatin.
                int why = names[0].isEmpty() || names[1].isEmpty() ? R.string.no_name_enter : R.string.name_not_contatin;
                assertEquals(screen + " " + names[0] + " " + names[1], level.getString(why), dialogTitle());
            }
            // No refused save created an account, so no password was ever stored.
            assertTrue(!preferences().contains("user_password"));
        }
    }

    @Test
    public void theCloudOpensAtTheTabOfTheLevelThatAsksAndBackGoesToTheMenu() {
        // Level 4's Load must open the cloud with "4", which puts both the page and the tab at
        // index 3.
        Activity level = start(MainActivityFour.class);
        click(level, R.id.loadMaze);
        Intent intent = shadowOf(level).getNextStartedActivity();
        assertEquals(MazesInCloud.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("level"));

        MazesInCloud cloud = start(MazesInCloud.class, intent);
        TabLayout tabs = cloud.findViewById(R.id.tabLayout);
        // There are six tabs, titled "Level 1" to "Level 6" from the tab_one to tab_six strings.
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("Level " + (i + 1), tabs.getTabAt(i).getText().toString());
        }
        assertEquals(3, ((ViewPager) cloud.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());
        cloud.onBackPressed();
        assertEquals(SplashScreen.class.getName(), nextScreen(cloud));
        assertTrue(cloud.isFinishing());

        // Opened without the "level" extra, the pager stays on its first page.
        cloud = start(MazesInCloud.class);
        assertEquals(0, ((ViewPager) cloud.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void eachTabListsItsOwnLevelsMazes() {
        MazesInCloud cloud = cloud(1);
        for (int level = 1; level <= 6; level++) {
            // One maze goes to each level under the same key. Each date ends in its level's digit,
            // so the row shown can be matched to its level.
            store(cloud, other, level, "Maze" + level, "01/02/2026 10:00:0" + level);
        }
        // A second player's maze is added on level 2 only, so that tab must list two mazes and
        // every other tab one.
        store(cloud, other + "b", 2, "Second", "01/02/2026 11:00:00");
        for (int level = 1; level <= 6; level++) {
            cloud = cloud(level);
            ListView list = list(cloud, level);
            assertEquals(level == 2 ? 2 : 1, list.getAdapter().getCount());
            View item = list.getAdapter().getView(0, null, list);
            assertEquals("Maze" + level, ((TextView) item.findViewById(R.id.mName)).getText().toString());
            assertEquals("Cy", ((TextView) item.findViewById(R.id.mCreator)).getText().toString());
            assertEquals("01/02/2026 10:00:0" + level, ((TextView) item.findViewById(R.id.mDate)).getText().toString());
            // The row must show what store() wrote: one vote as "1", a rating of 3 as three stars,
            // and a set thumbnail.
            assertEquals("1", ((TextView) item.findViewById(R.id.ratingNumber)).getText().toString());
            assertEquals(3, ((RatingBar) item.findViewById(R.id.mRating)).getRating(), 0);
            assertNotNull(((android.widget.ImageView) item.findViewById(R.id.mMazeImage)).getDrawable());
            // The progress spinner sits beside the list in the same parent and must be hidden by
            // the time the rows are shown.
            View spinner = ((View) list.getParent()).findViewById(R.id.loadMazeProgressBar);
            assertEquals(View.INVISIBLE, spinner.getVisibility());
        }
    }

    @Test
    public void loadCountsTheLoadAndOpensTheLevelsLoadingScreenWithTheMaze() {
        for (int level = 1; level <= 6; level++) {
            MazesInCloud cloud = cloud(level);
            store(cloud, other, level, "Maze", "01/02/2026 10:00:00");
            choose(list(cloud, level), 0);
            // Positive on the chosen maze's dialog is Load.
            press(AlertDialog.BUTTON_POSITIVE);

            MazeStored maze = read(other, "level" + level + "_Maze");
            // Loading is counted: the load count becomes 1 and the rate-or-load date moves off the
            // stored date.
            assertEquals(1, maze.getRateLoadNum(), 0);
            assertTrue(!"01/02/2026 10:00:00".equals(maze.getRateLoadDate()));
            Intent loading = shadowOf(cloud).getNextStartedActivity();
            // LOADING_SCREENS is indexed from 0, so level n expects entry n-1. The maze JSON goes
            // along as "saved_maze_json_string", the extra the loading screens hand on to the
            // level.
            assertEquals(LOADING_SCREENS[level - 1].getName(), loading.getComponent().getClassName());
            assertEquals("[[0,7],[8,0],[4,4]]", loading.getStringExtra("saved_maze_json_string"));
            assertTrue(cloud.isFinishing());
        }
    }

    @Test
    public void deleteAsksForANameFirstAndRemovesOnlyTheUsersOwnMaze() {
        for (int level = 1; level <= 6; level++) {
            MazesInCloud cloud = newPlayerSeesAMazeOfAnother(level);
            ListView list = list(cloud, level);
            choose(list, 0);
            // Neutral is Delete. With no account it asks for a name first, and confirming an empty
            // name is refused without making an account.
            press(AlertDialog.BUTTON_NEUTRAL);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(cloud.getString(R.string.no_name_enter), dialogTitle());
            assertTrue(!preferences().contains("user_password"));
            choose(list, 0);
            press(AlertDialog.BUTTON_NEUTRAL);
            ((EditText) dialog().findViewById(R.id.designerName)).setText("Bob");
            // A name creates the account: the username is saved, and the password starts with it.
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Bob", preferences().getString("username", ""));
            String password = preferences().getString("user_password", "");
            assertTrue(password.startsWith("Bob"));

            choose(list, 0);
            press(AlertDialog.BUTTON_NEUTRAL);
            // Even with an account, deleting another player's maze is refused with
            // authorized_delete.
            assertEquals(cloud.getString(R.string.authorized_delete), dialogTitle());

            store(cloud, password, level, "Mine", "01/02/2026 10:00:01");
            // The user's own maze, stored under their password key, brings the list to two rows.
            assertEquals(2, list.getAdapter().getCount());
            choose(list, 0);  // Mine: the user's key comes first
            press(AlertDialog.BUTTON_NEUTRAL);
            // The delete removes only the user's maze; the other player's maze stays, and the list
            // drops back to one row.
            assertNull(read(password, "level" + level + "_Mine"));
            assertNotNull(read(other, "level" + level + "_Theirs"));
            assertEquals(1, list.getAdapter().getCount());
            // a maze saved again under the name is a new one, and the delete is done with
            store(cloud, password, level, "Mine", "01/02/2026 10:00:02");
            // Storing the same name again stays stored, so the earlier delete does not go on
            // removing it.
            assertNotNull(read(password, "level" + level + "_Mine"));
        }
    }

    @Test
    public void aLoadOrDeleteAnsweredAfterTheListIsLeftShowsNothing() {
        // The stored password is `other`, so mazes stored under `other` count as the user's own,
        // and a delete goes ahead without asking for a name.
        preferences().edit().putString("username", "Bob").putString("user_password", other).commit();
        for (int level = 1; level <= 6; level++) {
            // Positive loads and neutral deletes. Each button is clicked, and the screen is
            // destroyed before idle() lets the database answer.
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                ActivityController<MazesInCloud> controller = Robolectric.buildActivity(MazesInCloud.class, toTheCloud(level)).setup();
                idle();
                store(controller.get(), other, level, "Mine", "01/02/2026 10:00:00");
                choose(list(controller.get(), level), 0);
                dialog().getButton(button).performClick();  // the database answers after the user leaves
                controller.pause().stop().destroy();
                idle();
                // An answer that arrives after the list is destroyed must not start any screen.
                assertNull(nextScreen(controller.get()));
            }
            // After the neutral pass the maze is gone, so leaving the list stops only what would
            // be shown.
            assertNull(read(other, "level" + level + "_Mine"));  // the delete asked for is still done
        }
    }

    @Test
    public void rateAveragesOneVoteAMazeAndNeverTheUsersOwn() {
        for (int level = 1; level <= 6; level++) {
            MazesInCloud cloud = newPlayerSeesAMazeOfAnother(level);
            ListView list = list(cloud, level);
            choose(list, 0);
            // Negative is Rate; with no account it first asks for a name and creates the account,
            // as Delete does.
            press(AlertDialog.BUTTON_NEGATIVE);
            ((EditText) dialog().findViewById(R.id.designerName)).setText("Bob");
            press(AlertDialog.BUTTON_POSITIVE);
            String password = preferences().getString("user_password", "");
            store(cloud, password, level, "Mine", "01/02/2026 10:00:01");

            choose(list, 0);  // Mine
            press(AlertDialog.BUTTON_NEGATIVE);
            press(AlertDialog.BUTTON_POSITIVE);
            // Rating one's own maze is refused with rate_other_maze.
            assertEquals(cloud.getString(R.string.rate_other_maze), dialogTitle());

            choose(list, 1);  // Theirs
            press(AlertDialog.BUTTON_NEGATIVE);
            ((RatingBar) dialog().findViewById(R.id.ratingView)).setRating(5);
            // Worked example: a stored rating of 3 from one vote, plus a vote of 5, gives (3 × 1 +
            // 5) / 2 = 4 from two votes.
            press(AlertDialog.BUTTON_POSITIVE);
            MazeStored maze = read(other, "level" + level + "_Theirs");
            assertEquals(4, maze.getRating(), 0.001);
            assertEquals(2, maze.getRatingNum(), 0);
            // The rated maze's creation date is recorded in "mazes_rated".
            assertTrue(preferences().getString("mazes_rated", "").contains("01/02/2026 10:00:00"));

            choose(list, 1);
            press(AlertDialog.BUTTON_NEGATIVE);
            press(AlertDialog.BUTTON_POSITIVE);
            // Rating the same maze again is refused with repeat_rate, and the vote count stays at
            // 2.
            assertEquals(cloud.getString(R.string.repeat_rate), dialogTitle());
            assertEquals(2, read(other, "level" + level + "_Theirs").getRatingNum(), 0);
        }
    }

    @Test
    public void theDatabaseTellsItsListenersOfChangesOnTheMainThread() {
        final StringBuilder heard = new StringBuilder();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        MazeStored maze = new MazeStored();  // of no level, so that no open list shows it
        root.child(other).child("a").setValue(maze);
        // The query matches only the root child whose key equals `other`, so writes under other +
        // "b" raise no event.
        root.orderByKey().equalTo(other).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                heard.append(" added ").append(dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                // The changed snapshot is the `other` child; its first child is "a", which is read
                // as a MazeStored for its rating.
                heard.append(" changed ").append(dataSnapshot.getChildren().iterator().next()
                        .getValue(MazeStored.class).getRating());
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                heard.append(" removed");
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Nothing is heard until idle(), so no listener method runs inside addChildEventListener
        // or the earlier setValue.
        assertEquals("", heard.toString());
        idle();
        root.child(other + "b").child("a").setValue(maze);
        maze.setRating(2);
        root.child(other).child("a").setValue(maze, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                heard.append(" done ").append(databaseError);
            }
        });
        root.child(other).child("a").removeValue();
        idle();
        // Worked example: the first write is heard as " added <other>". The other + "b" write is
        // filtered out. Setting rating 2 gives " changed 2.0" and then the completion " done
        // null". Removing the only child gives " removed".
        assertEquals(" added " + other + " changed 2.0 done null removed", heard.toString());
    }
}
