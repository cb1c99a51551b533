/*
 * Drives the note features reached from a task: adding a note, reading the task's note history,
 * replying to a note, posting a comment on it, and listing all the project's notes, also after the
 * activity is recreated. The static helpers build state in a fixed order: sign in, open the first
 * task, add a note from the task menu, and wait for the details screen to come back. The history
 * and project lists are filled from a server answer, so each test waits for the list's adapter
 * before reading rows.
 */
package com.dortavio.construction_AP;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.fragment.NoteFragment;
import com.dortavio.construction_AP.fragment.NoteHistoryFragment;
import com.dortavio.construction_AP.fragment.ProjectNoteHistoryFragment;
import com.dortavio.construction_AP.fragment.TaskDetailsFragment;
import com.dortavio.construction_AP.fragment.ViewNotesFragment;
import com.dortavio.construction_AP.model.NoteHistoryDetails;
import com.dortavio.construction_AP.model.PreviousComments;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task notes, their history and replies, a note's comments, the project's notes. */
public class NotesTest extends AppHarness {

    /** Writes a note on the form that is shown and taps its button. */
    static void submitNote(MainActivity main, String text) {
        // The form is whatever fragment is on screen, so callers must have opened a note form
        // first; its btnStart serves as the submit button.
        View form = shown(main).getView();
        ((TextView) form.findViewById(R.id.tvNote)).setText(text);
        form.findViewById(R.id.btnStart).performClick();
    }

    /** Signs in, opens the first task and adds a note to it through the task menu. */
    static MainActivity mainWithNote(String text) {
        return controllerWithNote(text).get();
    }

    /**
     * Returns the controller instead of the activity, so a test can recreate the activity after
     * the note exists.
     */
    static ActivityController<MainActivity> controllerWithNote(String text) {
        ActivityController<MainActivity> controller = signInToMainController();
        MainActivity main = controller.get();
        TaskTest.openTask(main, 0);
        // The add-note menu item is used only after the task details are shown, because that is
        // the screen that offers it.
        shadowOf(main).clickMenuItem(R.id.menu_add_note);
        assertTrue(shown(main) instanceof NoteFragment);
        submitNote(main, text);
        // Coming back to the details screen is the sign that the server accepted the note.
        waitFor(() -> shown(main) instanceof TaskDetailsFragment);
        return controller;
    }

    static ListView openHistory(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_notes_history);
        // The list is found at once, but its adapter is set only when the history answer arrives,
        // hence the wait below.
        ListView list = shown(main).getView().findViewById(R.id.lv_note_history);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void addingATaskNoteNeedsTextAndGoesBack() {
        MainActivity main = signInToMain();
        TaskTest.openTask(main, 0);
        shadowOf(main).clickMenuItem(R.id.menu_add_note);
        // Text made only of spaces counts as empty: a toast appears and the form stays open.
        submitNote(main, "   ");
        assertEquals(main.getString(R.string.fields_are_mandatory), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof NoteFragment);

        submitNote(main, "Concrete arrives at 9");
        waitFor(() -> shown(main) instanceof TaskDetailsFragment);
        assertEquals("Note added", ShadowToast.getTextOfLatestToast());
        // The note just added is the only one, so it sits at position 0.
        NoteHistoryDetails note = (NoteHistoryDetails) openHistory(main).getItemAtPosition(0);
        assertEquals("Concrete arrives at 9", note.getComment());
    }

    @Test
    public void replyFromTheHistoryGoesToThatNote() {
        MainActivity main = mainWithNote("Concrete arrives at 9");
        ListView list = openHistory(main);
        assertEquals(1, list.getCount());
        // Builds row 0's view straight from the adapter and taps its reply control, which opens
        // the note form titled for a reply.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_note_reply).performClick();
        assertTrue(shown(main) instanceof NoteFragment);
        assertEquals("Reply to Task Notes", main.getSupportActionBar().getTitle());
        submitNote(main, "Pump truck booked");
        // A reply returns to the history instead of the task details, and the history reloads.
        waitFor(() -> shown(main) instanceof NoteHistoryFragment);
        ListView again = shown(main).getView().findViewById(R.id.lv_note_history);
        waitFor(() -> again.getAdapter() != null);
        // The reply is nested under the note it answers, so the list still has one row and the
        // reply is the note's first previous comment.
        assertEquals(1, again.getCount());
        PreviousComments reply = ((NoteHistoryDetails) again.getItemAtPosition(0)).getPrevious_comments().get(0);
        assertEquals("Pump truck booked", reply.getComment());
    }

    @Test
    public void postedCommentIsAppendedFromTheServersEcho() {
        MainActivity main = mainWithNote("Scaffold check");
        ListView list = openHistory(main);
        // The comments control opens the note's comment screen, which starts with no comments.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_note_comments).performClick();
        assertTrue(shown(main) instanceof ViewNotesFragment);
        View screen = shown(main).getView();
        ListView comments = screen.findViewById(R.id.lv_view_notes);
        assertEquals(0, comments.getCount());
        ((TextView) screen.findViewById(R.id.edtComment)).setText("Bring harnesses");
        screen.findViewById(R.id.txtCmntPost).performClick();
        // The list grows only when the server echoes the comment back; the user name comes from
        // that echo and is never typed on the screen.
        waitFor(() -> comments.getCount() == 1);
        PreviousComments echo = (PreviousComments) comments.getItemAtPosition(0);
        assertEquals("Bring harnesses", echo.getComment());
        assertEquals("worker", echo.getUser_name());
    }

    @Test
    public void projectNotesListTheNotesUnderTheProjectName() {
        MainActivity main = mainWithNote("Crane inspection due");
        // Drawer entry 1 is the project notes screen.
        TaskTest.openDrawerEntry(main, 1);
        assertTrue(shown(main) instanceof ProjectNoteHistoryFragment);
        ListView list = shown(main).getView().findViewById(R.id.lv_note_history);
        waitFor(() -> list.getAdapter() != null);
        // The project name sits in a header row, so the first note is at position 1, not 0.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Riverside Tower", ((TextView) list.findViewById(R.id.tvsProjectName)).getText().toString());
        NoteHistoryDetails note = (NoteHistoryDetails) list.getItemAtPosition(1);
        assertEquals("Crane inspection due", note.getComment());
        assertEquals("Foundation pour", note.getTask_name());
    }

    @Test
    public void notesScreensComeBackAfterRotation() {
        ActivityController<MainActivity> controller = controllerWithNote("Rebar delivered");
        TaskTest.openDrawerEntry(controller.get(), 1);
        // Recreating while the project notes are shown must reload them, so the adapter is awaited
        // again.
        controller.recreate();
        ListView projectNotes = shown(controller.get()).getView().findViewById(R.id.lv_note_history);
        waitFor(() -> projectNotes.getAdapter() != null);
        assertEquals("Rebar delivered", ((NoteHistoryDetails) projectNotes.getItemAtPosition(1)).getComment());

        // Back leaves the project notes for the task screen beneath, where the history menu item
        // is used.
        controller.get().onBackPressed();
        ListView history = openHistory(controller.get());
        history.getAdapter().getView(0, null, history).findViewById(R.id.row_note_comments).performClick();
        // Recreating on the comment screen must keep the note it belongs to, whose text is the
        // title.
        controller.recreate();
        TextView title = shown(controller.get()).getView().findViewById(R.id.txtTitleNotes);
        assertEquals("Rebar delivered", title.getText().toString());
        // Back from the comment screen returns to a history that reloads with the one note.
        controller.get().onBackPressed();
        ListView again = shown(controller.get()).getView().findViewById(R.id.lv_note_history);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(1, again.getCount());
    }
}
