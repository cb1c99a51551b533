/*
 * Lists the notes for one project task, fetched from the server as soon as the view is set up.
 * onCreate reads the project and task ids from the arguments, and initView shows the progress
 * indicator and posts those ids. The response fills a ListView through NoteHistoryAdapter. An
 * adapter callback with position -1 opens NoteFragment in reply mode for the note it carries, so
 * this screen and the note form together make a history with replies.
 */
package com.dortavio.construction_AP.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.adapter.NoteHistoryAdapter;
import com.dortavio.construction_AP.listener.ActionListener;
import com.dortavio.construction_AP.model.NoteHistoryCondition;
import com.dortavio.construction_AP.model.NoteHistoryDetails;
import com.dortavio.construction_AP.model.TaskNoteHistoryProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoteHistoryFragment extends Fragment implements Response.ErrorListener {

    private MainActivity activity;
    View view;
    NoteHistoryFragment fragment;
    /**
     * Created anew from each successful response, never before one.
     */
    NoteHistoryAdapter adapter;
    String projectId,projectTaskId;

    ListView listView;
    TextView txtTitle;
    /**
     * Holds the list returned by the server, which is the same list handed to the adapter.
     */
    ArrayList<NoteHistoryDetails> notesList;

    public static NoteHistoryFragment newInstance(String projectId,String projectTaskId) {
        NoteHistoryFragment fr = new NoteHistoryFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("projectTaskId", projectTaskId);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires MainActivity as host. The listeners below use this reference to stop progress
        // and open the reply form.
        activity = (MainActivity) getActivity();
        fragment = this;
        projectId = getArguments().getString("projectId");
        projectTaskId = getArguments().getString("projectTaskId");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_note_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set on the activity before the request starts.
        activity.setFocus(fragment, "Task Notes History");
        initView(getView());
    }


    private void initView(final View view) {
        fragment.view = view;
        listView = GenericView.findViewById(view, R.id.lv_note_history);
        txtTitle = GenericView.findViewById(view, R.id.txtTitle);

        // The heading comes from a static application field, not from the server response.
        txtTitle.setText(DortaVioApplication.SELECT_PROJECT_NAME);
        // Progress is shown before the request. Both listeners call stopProgress when it finishes.
        activity.showProgress();
        makeNotesHistoryHttpRequest();

    }


    private void makeNotesHistoryHttpRequest() {

        // Only the project and task ids are sent. The server decides which notes come back.
        Map<String, String> reqPrms = new HashMap<>();
        reqPrms.put("project_id", projectId);
        reqPrms.put("project_task_id",projectTaskId);

        DortaVioRequest<TaskNoteHistoryProcess> request = new DortaVioRequest<>(Request.Method.POST, Constants.TASK_NOTES, reqPrms,
                TaskNoteHistoryProcess.class, noteHistoryProcessListener, this

        );
        DortaVioApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Runs once Volley has parsed the body into TaskNoteHistoryProcess.
     */
    Response.Listener<TaskNoteHistoryProcess> noteHistoryProcessListener = new Response.Listener<TaskNoteHistoryProcess>() {
        @Override
        public void onResponse(TaskNoteHistoryProcess data) {
            parseNotesHistoryData(data);
            activity.stopProgress();

        }
    };


    private void parseNotesHistoryData(TaskNoteHistoryProcess data) {

        NoteHistoryCondition notescondition = data.getTasknotes();

        // "1" is the server's success flag. Any other value skips the list and only shows a toast.
        if (notescondition.getSuccess_flag().equals("1")) {

            notesList = notescondition.getNotes();
            // The adapter is given the ids so it has the project and task context, along with the
            // notes, the project-name entries and a click callback.
            adapter = new NoteHistoryAdapter(activity, projectId, projectTaskId, notesList,notescondition.getProject_name(), new ActionListener() {
                @Override
                public void onClick(Object data, int position) {
                    // Only position -1 is acted on. The note passed as data supplies the id the
                    // reply form will send as project_note_id.
                    if (position == -1) {
                        NoteHistoryDetails noteDetail = ((NoteHistoryDetails)data);
                        activity.showFragment(NoteFragment.newInstance(projectId, projectTaskId, noteDetail.getProject_note_id()));
                    }
                }
            });

            listView.setAdapter(adapter);
            // With at least one project-name entry, the first entry's name is written into a
            // header layout inflated against the list.
            if (notescondition != null && notescondition.getProject_name() != null && notescondition.getProject_name().size() > 0) {
                ViewGroup header = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.listview_header, listView, false);
                ((TextView) GenericView.findViewById(header, R.id.tvsProjectName)).setText(notescondition.getProject_name().get(0).getProject_name());
            }
            // The empty view shows in place of the list whenever the adapter has no rows.
            listView.setEmptyView(GenericView.findViewById(view, R.id.lv_empty));
        } else {
            Toast.makeText(activity, "No notes to list", Toast.LENGTH_SHORT).show();
        }
        activity.stopProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A transport or parsing error shows the same message as a failure flag from the server.
        Toast.makeText(activity, "No notes to list", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }
}
