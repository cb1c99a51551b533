/*
 * Shows a grid layout for a project's gallery, reading the project id from its arguments. It
 * registers with the host MainActivity as the focused screen under the title "Gallery". It holds a
 * listener for add-notes responses: on a success flag of "1" it shows the server message and
 * returns to the previous screen; otherwise it shows the message and stays. Both that listener and
 * the Volley error callback close the activity's progress indicator.
 */
package com.dortavio.construction_AP.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.model.NoteCondition;
import com.dortavio.construction_AP.model.NotesProcess;
import com.dortavio.construction_AP.utils.GenericView;

public class CustomGalleryFragment extends Fragment implements Response.ErrorListener {

    GridView gridView;
    CustomGalleryFragment fragment;
    String projectId;
    private MainActivity activity;

    /**
     * The only way to supply projectId; onCreate reads it back from the arguments.
     */
    public static CustomGalleryFragment newInstance(String projectId) {
        CustomGalleryFragment gmFragment = new CustomGalleryFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        gmFragment.setArguments(args);
        return gmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is a MainActivity; any other host makes this cast fail.
        activity = (MainActivity) getActivity();
        // Self-reference passed to setFocus; the project id comes from the arguments, which the
        // system keeps when it creates the fragment anew.
        fragment = this;
        projectId = getArguments().getString("projectId");
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_album_select, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() already returns the inflated layout passed to
        // initView.
        activity.setFocus(fragment, "Gallery");
        initView(getView());
    }


    private void initView(View view) {

        gridView = GenericView.findViewById(view, R.id.grid_view_album_select);
        // Grid taps are accepted but do nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SuppressWarnings("unused")
            public void onItemClick(AdapterView<?> l, View v, int i, long id) {

            }
        });
    }

    /**
     * Listener for the add notes response.
     */
    Response.Listener<NotesProcess> notesProcessListener = new Response.Listener<NotesProcess>() {
        @Override
        public void onResponse(NotesProcess response) {
            // The listener closes the progress indicator again after parsing, whichever branch was
            // taken.
            parseAddNotesData(response);
            activity.stopProgress();
        }
    };

    /**
     * Parsing Add notes Data.
     */
    private void parseAddNotesData(NotesProcess notesData) {
        NoteCondition dataCondition = notesData.getSubmitnotes();
        // Only the exact string "1" counts as success; any other flag shows the server message
        // without leaving the screen.
        if (dataCondition.getSuccess_flag().equals("1")) {
            Toast.makeText(activity, dataCondition.getMsg(), Toast.LENGTH_SHORT).show();

            activity.stopProgress();
            // On success, leaves this screen through the activity's back handling.
            activity.onBackPressed();
        } else {
            Toast.makeText(activity, dataCondition.getMsg(), Toast.LENGTH_SHORT).show();
            activity.stopProgress();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Shows a fixed text rather than a message derived from the error.
        Toast.makeText(activity, "Please try again", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }
}
