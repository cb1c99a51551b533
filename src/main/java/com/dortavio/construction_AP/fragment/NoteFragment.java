/*
 * Shows a form for writing a note on a project task and posts it to the server through Volley. The
 * factories put the project id, the task id and, for a reply, the id of the note being answered
 * into the arguments. onCreate reads them back, onActivityCreated sets the title and wires the
 * views, and the submit button checks the fields and sends the request. The server's answer
 * reaches notesProcessListener on success or onErrorResponse on failure, and both paths stop the
 * progress indicator that the click started.
 */
package com.dortavio.construction_AP.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.model.NoteCondition;
import com.dortavio.construction_AP.model.NotesProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.HashMap;
import java.util.Map;

public class NoteFragment extends Fragment implements Response.ErrorListener {

    private MainActivity activity;
    View view;
    NoteFragment fragment;

    String project, note;
    String projectId,projectTaskId;
    String projectNoteId;

    TextView tvNote;

    /**
     * Arguments are kept in a Bundle, so they outlast the system recreating the fragment; the
     * same holds for the other factories in these files.
     */
    public static  NoteFragment newInstance(String projectId,String projectTaskId) {
        NoteFragment fr = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("projectTaskId", projectTaskId);
        fr.setArguments(args);
        return fr;
    }

    /**
     * Reply variant. It also stores the id of the note being answered, which switches the title to
     * reply mode and is sent as project_note_id in place of "0".
     */
    public static  NoteFragment newInstance(String projectId,String projectTaskId, String projectNoteId) {
        NoteFragment fr = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("projectTaskId", projectTaskId);
        args.putString("projectNoteId", projectNoteId);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity. Later calls to setFocus, showProgress,
        // stopProgress and the task name all go through this reference.
        activity = (MainActivity) getActivity();
        fragment = this;
        projectId = getArguments().getString("projectId");
        projectTaskId = getArguments().getString("projectTaskId");
        // The two-argument factory never stores this key, so getString returns null. That null is
        // what marks a new note rather than a reply.
        projectNoteId = getArguments().getString("projectNoteId");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_notes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title depends only on whether a note id was passed in.
        if (projectNoteId != null) {
            activity.setFocus(fragment, "Reply to Task Notes");
        } else {
            activity.setFocus(fragment, "Add Task Notes");
        }
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        initView(getView());
    }

    private void initView(View view) {
        fragment.view = view;
        final TextView tvProjectName = GenericView.findViewById(view, R.id.tvProject);
        TextView tvTask = GenericView.findViewById(view, R.id.tvTask);
        tvNote=GenericView.findViewById(view, R.id.tvNote);

        // The project name comes from a shared Constants field and the task name from the
        // activity, not from this fragment's arguments.
        tvProjectName.setText(Constants.ProjectSelected);
        tvTask.setText(activity.getTask_name());

        final Button btn_go = GenericView.findViewById(view, R.id.btnStart);
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read at click time, so they reflect whatever is on screen when
                // the button is pressed.
                project = tvProjectName.getText().toString();
                note=tvNote.getText().toString();
                // trim makes input that is only whitespace count as empty. For example, "  " trims
                // to length 0, so only the toast is shown and no request is sent.
                if (project.trim().length() == 0 || note.trim().length() == 0) {
                    Toast.makeText(activity, R.string.fields_are_mandatory, Toast.LENGTH_SHORT).show();
                } else {
                    // Progress is shown before the request is queued. It is stopped again by the
                    // success listener or by onErrorResponse.
                    activity.showProgress();
                    makeNotesSubmitHttpRequest();
                }
            }
        });
    }

    /**
     * Builds the form parameters from the ids in the arguments and the note text captured by the
     * click handler.
     */
    private void makeNotesSubmitHttpRequest() {
        Map<String, String> reqPrms = new HashMap<>();
        reqPrms.put("project_id", projectId);
        reqPrms.put("project_task_id",projectTaskId);
        // A new note is sent with project_note_id "0". A reply sends the id it was created with.
        if (projectNoteId != null) {
            reqPrms.put("project_note_id",projectNoteId);
        }else {
            reqPrms.put("project_note_id", "0");
        }
        reqPrms.put("comment", note);
        // The request carries the class to parse the response into, the success listener and this
        // fragment as the error listener. Adding it to the application's shared queue is what
        // sends it.
        DortaVioRequest<NotesProcess> notesRequest = new DortaVioRequest<>(Request.Method.POST, Constants.SUBMIT_NOTES, reqPrms,
                NotesProcess.class, notesProcessListener, this
        );
        DortaVioApplication.getInstance().getRequestQueue().add(notesRequest);

    }

    Response.Listener<NotesProcess> notesProcessListener = new Response.Listener<NotesProcess>() {
        @Override
        public void onResponse(NotesProcess data) {
            parseAddNotesData(data);
            activity.stopProgress();

        }
    };

    private void parseAddNotesData(NotesProcess data) {

        NoteCondition condition = data.getSubmitnotes();

        // "1" means the server accepted the note. The box is cleared, the server's message is
        // shown, and the activity's back handling is invoked to leave the form.
        if (condition.getSuccess_flag().equals("1")) {
            tvNote.setText("");
            Toast.makeText(activity, condition.getMsg(), Toast.LENGTH_SHORT).show();
            activity.stopProgress();
            activity.onBackPressed();

        } else {
            // On any other flag the form stays open with its text, so the user can send again.
            Toast.makeText(activity, condition.getMsg(), Toast.LENGTH_SHORT).show();
            activity.stopProgress();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every network or parsing error ends in the same generic toast and releases the progress
        // indicator.
        Toast.makeText(activity, "Please try again", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }
}
