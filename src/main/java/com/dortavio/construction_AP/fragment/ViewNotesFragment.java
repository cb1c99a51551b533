/*
 * Shows the comments on one project task and lets the user post a new one. newInstance packs the
 * ids, a title and the existing comment list into the arguments, onCreate unpacks them, and
 * initView binds the title and the list. Tapping Post sends the typed text to SUBMIT_NOTES through
 * the application's Volley queue. notesProcessListener passes the reply to parseAddNotesData,
 * which appends the server's copy of the new comment to commentsList and redraws the list. The
 * fields note, commentsList, adapter and the views carry state from the click to the request and
 * on to the reply.
 */
package com.dortavio.construction_AP.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.adapter.ViewNotesAdapter;
import com.dortavio.construction_AP.model.NoteCondition;
import com.dortavio.construction_AP.model.NotesProcess;
import com.dortavio.construction_AP.model.PreviousComments;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewNotesFragment extends Fragment implements Response.ErrorListener {
    private ViewNotesAdapter adapter;
    ViewNotesFragment fragment;
    private MainActivity activity;
    private EditText edtComment;
    private ListView lv_view_notes;
    private String projectId;
    /**
     * Text captured at the moment of the tap; makeNotesSubmitHttpRequest reads it from this field,
     * not from the EditText.
     */
    String note;
    String comments;
    /**
     * The list passed to newInstance, shown by the adapter and appended to after each successful
     * post.
     */
    List<PreviousComments> commentsList;
    private String projectTaskId;
    private String project_note_id;

    /**
     * Runs after parseAddNotesData on every reply, so progress stops whether the post succeeded or
     * not.
     */
    Response.Listener<NotesProcess> notesProcessListener = new Response.Listener<NotesProcess>() {
        @Override
        public void onResponse(NotesProcess obj) {
            parseAddNotesData(obj);
            activity.stopProgress();
        }
    };


    public static ViewNotesFragment newInstance(String projectId, String projectTaskId,
                                                String project_note_id, String comments, List<PreviousComments> comment) {
        ViewNotesFragment fragment = new ViewNotesFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("projectTaskId", projectTaskId);
        args.putString("project_note_id", project_note_id);
        args.putString("comments", comments);
        // The cast throws ClassCastException if the caller passes a List implementation that is
        // not Serializable.
        args.putSerializable("commentsList", (Serializable) comment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        fragment = this;
        projectId = getArguments().getString("projectId");
        projectTaskId = getArguments().getString("projectTaskId");
        project_note_id = getArguments().getString("project_note_id");
        comments = getArguments().getString("comments");
        // Unchecked cast: the element type is not verified, so a list of the wrong type fails only
        // when one of its elements is read.
        commentsList = (List<PreviousComments>) getArguments().getSerializable("commentsList");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_view_notes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity gets the fixed title "Comments"; the note's own title goes into txtTitle.
        activity.setFocus(fragment, "Comments");
        initView(getView());
    }

    private void initView(View v) {
        TextView txtTitle = GenericView.findViewById(v, R.id.txtTitleNotes);
        lv_view_notes = GenericView.findViewById(v, R.id.lv_view_notes);
        TextView lv_empty = GenericView.findViewById(v, R.id.lv_empty);
        edtComment = GenericView.findViewById(v, R.id.edtComment);

        TextView txtCmntPost = GenericView.findViewById(v, R.id.txtCmntPost);
        txtCmntPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                note = edtComment.getText().toString();
                // Empty or whitespace-only text is ignored, with no progress shown and no request
                // sent. The untrimmed text is what gets sent.
                if(note.trim().length() != 0) {
                    activity.showProgress();
                    hideSoftKeyboard(activity);
                    makeNotesSubmitHttpRequest();
                }
            }
        });

        // Fails with a null comments title.
        txtTitle.setText(comments.trim());
        // The adapter holds commentsList itself, so after the list changes the adapter has to be
        // rebuilt or notified, as parseAddNotesData does.
        adapter = new ViewNotesAdapter(activity, commentsList);
        lv_view_notes.setAdapter(adapter);
    }

    private void makeNotesSubmitHttpRequest() {

        Map<String, String> params = new HashMap<>();
        params.put("project_id", projectId);
        params.put("project_task_id", projectTaskId);
        // A null project_note_id is sent as "0"; any non-null value is sent unchanged.
        if(project_note_id!=null) {
            params.put("project_note_id", project_note_id);
        }else{
            params.put("project_note_id", "0");
        }
        params.put("comment", note);

        // POST request with the listener above for replies and this fragment as the error
        // listener.
        DortaVioRequest<NotesProcess> request = new DortaVioRequest<NotesProcess>(Request.Method.POST, Constants.SUBMIT_NOTES, params, NotesProcess.class, notesProcessListener, this);

        // Add a request to RequestQueue.
        DortaVioApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * On a success_flag of "1", builds a PreviousComments from the returned pcomments, appends it,
     * sets a fresh adapter, clears the input and scrolls to the new last row. For example, with
     * three comments before the post, getCount() becomes 4 and setSelection(3) shows the new
     * comment. Otherwise the server's msg is shown and the typed text stays in the box.
     */
    private void parseAddNotesData(NotesProcess process) {
        NoteCondition condition = process.getSubmitnotes();
        if (condition.getSuccess_flag().equals("1")) {
            PreviousComments comment = new PreviousComments();
            comment.setComment(condition.getPcomments().getComment());
            comment.setUser_name(condition.getPcomments().getUserName());
            comment.setAdd_datetime(condition.getPcomments().getAddDatetime());
            comment.setProject_note_id(condition.getPcomments().getProjectNoteId());
            commentsList.add(comment);
            adapter = new ViewNotesAdapter(activity, commentsList);
            lv_view_notes.setAdapter(adapter);
            edtComment.setText("");
            lv_view_notes.setSelection(adapter.getCount()-1);
        } else {
            Toast.makeText(activity, condition.getMsg(), Toast.LENGTH_SHORT).show();
            activity.stopProgress();
        }
    }




    @Override
    public void onErrorResponse(VolleyError error) {
        // The message is fixed, so the VolleyError's details never reach the user, unlike the
        // server's msg on a rejected post.
        Toast.makeText(activity, "Please try again", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }
}
