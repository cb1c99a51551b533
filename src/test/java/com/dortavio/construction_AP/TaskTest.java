/*
 * Covers the main screen's task list for the chosen project: loading and refreshing it, switching
 * project from the navigation drawer, the drawer's profile header, and starting and ending a task
 * from its details screen. The static helpers are also called from the other test classes.
 * taskList finds the list on the shown fragment, openTask taps a row, and openDrawerEntry turns a
 * fixed entry into a drawer row by skipping the header views and one row for each project in
 * DortaVioApplication.GlobalData.
 */
package com.dortavio.construction_AP;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.fragment.HomeFragment;
import com.dortavio.construction_AP.fragment.TaskDetailsFragment;
import com.dortavio.construction_AP.model.AllTasks;
import com.dortavio.construction_AP.utils.Constants;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The task list, switching project, the drawer's profile, starting and ending tasks. */
public class TaskTest extends AppHarness {

    static ListView taskList(MainActivity main) {
        return shown(main).getView().findViewById(R.id.lv_my_product);
    }

    /** Taps the task row as a user does and returns the details screen it opens. */
    static TaskDetailsFragment openTask(MainActivity main, int row) {
        ListView list = taskList(main);
        // The row's view is built from the adapter and clicked directly; the click must open the
        // details screen at once, since the cast below assumes it.
        list.getAdapter().getView(row, null, list).performClick();
        return (TaskDetailsFragment) shown(main);
    }

    static void tapAndWaitForList(MainActivity main, View button) {
        button.performClick();
        // The list asks again when it is shown: wait for that answer too.
        waitFor(() -> shown(main) instanceof HomeFragment && inFlight.get() == 0);
    }

    static void openDrawerAt(MainActivity main, int row) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView drawer = main.findViewById(R.id.drawer_list);
        // No row view is passed; the position and id are both the row number.
        drawer.performItemClick(null, row, row);
    }

    /** Taps one of the drawer's fixed entries, counted from Project images (0). */
    static void openDrawerEntry(MainActivity main, int entry) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // For example, with one header view and two projects, entry 4 is row 1 + 2 + 4 = 7.
        openDrawerAt(main, drawer.getHeaderViewsCount() + DortaVioApplication.GlobalData.size() + entry);
    }

    @Test
    public void taskListShowsTheFirstProjectAndRefreshes() {
        MainActivity main = signInToMain();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Riverside Tower", main.getSupportActionBar().getTitle());
        ListView list = taskList(main);
        // The first project has three tasks, the first being the foundation pour.
        assertEquals(3, list.getCount());
        assertEquals("Foundation pour", ((AllTasks) list.getItemAtPosition(0)).getName());

        // Clearing GlobalData and then seeing it filled again shows that a refresh fetches the
        // project list anew, with the same task count.
        DortaVioApplication.GlobalData.clear();
        ((HomeFragment) shown(main)).onRefresh();
        waitFor(() -> !DortaVioApplication.GlobalData.isEmpty());
        assertEquals(3, list.getCount());

        String url = Constants.PROJECT_LIST;
        // A closed local port makes the refresh fail, and the list screen reports it with the
        // connection error message.
        Constants.PROJECT_LIST = "http://127.0.0.1:1/getworkerproject";
        try {
            ShadowToast.reset();
            ((HomeFragment) shown(main)).onRefresh();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.error_message_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            Constants.PROJECT_LIST = url;
        }
    }

    @Test
    public void taskListAndTaskComeBackAfterRotation() {
        ActivityController<MainActivity> controller = signInToMainController();
        controller.recreate();
        // After recreation the list is requested again, so all requests are awaited before the
        // title is read.
        waitFor(() -> inFlight.get() == 0);
        assertEquals("Riverside Tower", controller.get().getSupportActionBar().getTitle());
        openTask(controller.get(), 0);
        controller.recreate();
        // On the details screen the title is the task name, and it must survive recreation.
        assertEquals("Foundation pour", controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void drawerSwitchesToTheChosenProject() {
        MainActivity main = signInToMain();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The row right after the headers plus one is the second project.
        openDrawerAt(main, drawer.getHeaderViewsCount() + 1);
        waitFor(() -> "Harbor Bridge".equals(main.getSupportActionBar().getTitle()));
        assertEquals(2, taskList(main).getCount());
        assertEquals("Pier inspection", ((AllTasks) taskList(main).getItemAtPosition(0)).getName());
    }

    @Test
    public void drawerShowsTheProfileAndTheEarnedPoints() {
        MainActivity main = signInToMain();
        openTask(main, 1);
        // Ending the started task in row 1 raises the points from 1000pts to 1010pts, shown in the
        // drawer header.
        tapAndWaitForList(main, main.findViewById(R.id.btnEnd));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals("worker", ((TextView) main.findViewById(R.id.nav_username)).getText().toString());
        assertEquals("1010pts", ((TextView) main.findViewById(R.id.nav_points)).getText().toString());
        assertEquals("Acme Partners", ((TextView) main.findViewById(R.id.nav_partner_name)).getText().toString());
        ImageView photo = main.findViewById(R.id.nav_photo);
        ImageView partnerPhoto = main.findViewById(R.id.nav_partner_photo);
        // Both photos load asynchronously, so the test ends once each image view has a drawable.
        waitFor(() -> photo.getDrawable() != null && partnerPhoto.getDrawable() != null);
    }

    @Test
    public void startingAndEndingATaskShowsInTheList() {
        MainActivity main = signInToMain();
        TaskDetailsFragment details = openTask(main, 0);
        assertEquals("Foundation pour", main.getTask_name());
        tapAndWaitForList(main, details.getView().findViewById(R.id.btnStart));
        // Starting a task sets its status to "0"; ending it later sets "1".
        assertEquals("0", ((AllTasks) taskList(main).getItemAtPosition(0)).getStatus());

        details = openTask(main, 0);
        tapAndWaitForList(main, details.getView().findViewById(R.id.btnEnd));
        assertEquals("1", ((AllTasks) taskList(main).getItemAtPosition(0)).getStatus());
        assertEquals("1010pts", DortaVioApplication.POINTS);
    }

    @Test
    public void buttonsFollowTheTaskStatus() {
        MainActivity main = signInToMain();
        // Each pair is start enabled then end enabled: row 0 can only start, row 1 can only end,
        // row 2 can do neither.
        String[] expected = {"10", "01", "00"};
        for (int row = 0; row < 3; row++) {
            View view = openTask(main, row).getView();
            String state = (view.findViewById(R.id.btnStart).isEnabled() ? "1" : "0")
                    + (view.findViewById(R.id.btnEnd).isEnabled() ? "1" : "0");
            assertEquals(expected[row], state);
            main.onBackPressed();
        }
    }

    @Test
    public void refusedStatusChangeKeepsTheScreen() {
        MainActivity main = signInToMain();
        AllTasks started = (AllTasks) taskList(main).getItemAtPosition(1);
        // Row 1 is already started (status "0"); blanking its status in a copy makes the screen
        // offer Start, while the server still refuses.
        String json = new Gson().toJson(started).replace("\"status\":\"0\"", "\"status\":\"\"");
        main.showFragment(TaskDetailsFragment.newInstance("10", new Gson().fromJson(json, AllTasks.class)));
        TaskDetailsFragment details = (TaskDetailsFragment) shown(main);
        details.getView().findViewById(R.id.btnStart).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Task already started", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof TaskDetailsFragment);
        // The refused request must not change the points.
        assertFalse("1010pts".equals(DortaVioApplication.POINTS));
    }
}
