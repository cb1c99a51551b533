/*
 * Lists every note of one project and shares its layout with the task note history. The project id
 * from the factory is posted to the project-notes endpoint when the view is set up. The response
 * fills a ListView through ProjectNoteHistoryAdapter and, when the server sends a project name,
 * adds a header showing it that cannot be selected. A failure flag and a Volley error both end in
 * the same toast, and each path stops the progress indicator shown before the request.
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
import com.dortavio.construction_AP.adapter.ProjectNoteHistoryAdapter;
import com.dortavio.construction_AP.model.NoteHistoryCondition;
import com.dortavio.construction_AP.model.NoteHistoryDetails;
import com.dortavio.construction_AP.model.NoteHistoryProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectNoteHistoryFragment extends Fragment implements Response.ErrorListener {

    private MainActivity activity;
    View view;
    ProjectNoteHistoryFragment fragment;
    ProjectNoteHistoryAdapter adapter;
    String projectId;

    ListView listView;
    ArrayList<NoteHistoryDetails> notesList;

    public static ProjectNoteHistoryFragment newInstance(String projectId) {
        ProjectNoteHistoryFragment fr = new ProjectNoteHistoryFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        fragment = this;
        // The only argument. Unlike the task history there is no task id, so the whole project's
        // notes are requested.
        projectId = getArguments().getString("projectId");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_note_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, "Project Note History");
        // getView() is non-null here because onCreateView has already returned the layout.
        initView(getView());
    }


    private void initView(final View view) {
        // Keeps the root view so the response handler can find the empty-list view later.
        fragment.view = view;
        listView = GenericView.findViewById(view, R.id.lv_note_history);

        // Progress is shown before the request. Both listeners stop it.
        activity.showProgress();
        makeNotesHistoryHttpRequest();
    }

    private void makeNotesHistoryHttpRequest() {

        Map<String, String> reqPrms = new HashMap<>();
        // Only the project id is posted.
        reqPrms.put("project_id", projectId);

        DortaVioRequest<NoteHistoryProcess> request = new DortaVioRequest<>(Request.Method.POST, Constants.PROJECT_NOTES, reqPrms,
                NoteHistoryProcess.class, noteHistoryProcessListener, this

        );
        DortaVioApplication.getInstance().getRequestQueue().add(request);
    }

    Response.Listener<NoteHistoryProcess> noteHistoryProcessListener = new Response.Listener<NoteHistoryProcess>() {
        @Override
        public void onResponse(NoteHistoryProcess data) {
            parseNotesHistoryData(data);
            activity.stopProgress();

        }
    };


    private void parseNotesHistoryData(NoteHistoryProcess data) {

        NoteHistoryCondition notescondition = data.getProjectnotes();

        // "1" is the success flag. Other values skip the list and show a toast.
        if (notescondition.getSuccess_flag().equals("1")) {

            notesList = notescondition.getNotes();
            // Unlike the task history adapter, this one gets no click callback, so rows offer no
            // reply action here.
            adapter = new ProjectNoteHistoryAdapter(activity, notesList, notescondition.getProject_name());
            listView.setAdapter(adapter);

            // The header is built only when at least one project-name entry exists. It shows the
            // first entry's name.
            if (notescondition != null && notescondition.getProject_name() != null && notescondition.getProject_name().size() > 0) {
                ViewGroup header = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.listview_header, listView, false);
                ((TextView) GenericView.findViewById(header, R.id.tvsProjectName)).setText(notescondition.getProject_name().get(0).getProject_name());
                // Passing false for isSelectable keeps the header from reacting to taps as a list
                // row.
                listView.addHeaderView(header, null, false);
            }
            // The empty view takes the list's place whenever the adapter has no rows.
            listView.setEmptyView(GenericView.findViewById(view, R.id.lv_empty));
        } else {
            Toast.makeText(activity, "No notes to list", Toast.LENGTH_SHORT).show();
        }
        activity.stopProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and parsing errors show the same message as a failure flag.
        Toast.makeText(activity, "No notes to list", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }


}
