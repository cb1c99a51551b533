/*
 * Loads the worker's project list for one user and group, and makes the entry at the given index
 * the active project. A POST to the project list endpoint carries the user and group ids; the
 * response is parsed, stored in the application-wide GlobalData list, and pushed into MainActivity
 * as the selected project id and menu title. The TaskAdapter built with the same index is
 * refreshed after the data is stored. The list loads once when the view is created and again on
 * each pull-to-refresh. Every response and error path stops the progress indicator and the refresh
 * spinner.
 */
package com.dortavio.construction_AP.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.adapter.TaskAdapter;
import com.dortavio.construction_AP.error.VolleyErrorHelper;
import com.dortavio.construction_AP.model.WorkerProjectCondition;
import com.dortavio.construction_AP.model.WorkerProjectProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the error listener for its own requests and as the swipe layout's refresh listener.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {

    ListView listView;
    TaskAdapter adapter;
    HomeFragment fragment;
    /**
     * Index into the fetched project list; it must be below the list size or the lookups in
     * parseProjectData throw.
     */
    int position;
    String user_id;
    /**
     * It is the swipe pull down refresh Layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainActivity activity;
    String Group_id;

    /**
     * Arguments are the only way to pass position, user id and group id; onCreate reads them back.
     */
    public static HomeFragment newInstance(int position, String uId, String group_id) {
        HomeFragment projectFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("user_id", uId);
        args.putString("Group_id", group_id);
        projectFragment.setArguments(args);
        return projectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        // Read from the arguments, which the system keeps when it creates the fragment anew.
        fragment = this;
        position = getArguments().getInt("position");
        user_id = getArguments().getString("user_id");
        Group_id = getArguments().getString("Group_id");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() returns the inflated layout, and initView starts
        // the first request.
        activity.setFocus(fragment, "");
        initView(getView());
    }


    private void initView(View view) {

        listView = GenericView.findViewById(view, R.id.lv_my_product);
        swipeRefreshLayout = GenericView.findViewById(view, R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter is created before any data arrives and is refreshed only after GlobalData is
        // replaced.
        adapter = new TaskAdapter(activity, position);
        listView.setAdapter(adapter);

        /********* It will call project and sites sub categories list item.******************/
        makeProjectHttpRequest();
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner on until parseProjectData or onErrorResponse turns it off.
        swipeRefreshLayout.setRefreshing(true);
        makeProjectHttpRequest();
    }

    /**
     * Listener for the worker project list response.
     */
    Response.Listener<WorkerProjectProcess> workerProjectProcessListener = new Response.Listener<WorkerProjectProcess>() {
        @Override
        public void onResponse(WorkerProjectProcess response) {
            // parseProjectData already stops the progress indicator on each branch, so this second
            // call just repeats it.
            parseProjectData(response);
            activity.stopProgress();
        }
    };

    /**
     * Requests the project list for the user and group.
     */
    private void makeProjectHttpRequest() {

        Map<String, String> mParams = new HashMap<>();
        // The server reads the ids under the keys "userid" and "groupid".
        mParams.put("userid", user_id);
        mParams.put("groupid", Group_id);

        // Every path through parseProjectData and onErrorResponse calls stopProgress to close
        // this indicator.
        activity.showProgress();

        DortaVioRequest<WorkerProjectProcess> req = new DortaVioRequest<WorkerProjectProcess>(Request.Method.POST,
                Constants.PROJECT_LIST, mParams,
                WorkerProjectProcess.class, workerProjectProcessListener, this);

        // Queued on the application's shared Volley queue; the response arrives in
        // workerProjectProcessListener or onErrorResponse.
        DortaVioApplication.getInstance().getRequestQueue().add(req);
    }

    /**
     * Parsing Project details List..
     */
    private void parseProjectData(WorkerProjectProcess projectData) {
        WorkerProjectCondition dataCondition = projectData.getGetworkerproject();
        // Only a flag of exactly "1" replaces GlobalData; any other value leaves the previous list
        // in place.
        if (dataCondition.getSuccess_flag().equals("1")) {
            DortaVioApplication.GlobalData = dataCondition.getProjects();
            // For example, with three projects and position 1, the second project's name becomes
            // ProjectSelected, its id goes to the activity, and its name becomes the menu title.
            if (DortaVioApplication.GlobalData != null && DortaVioApplication.GlobalData.size() > 0) {
                Constants.ProjectSelected = DortaVioApplication.GlobalData.get(position).getName();
                activity.setProject_Id(DortaVioApplication.GlobalData.get(position).getProject_id());
                activity.stopProgress();
                adapter.notifyDataSetChanged();
                activity.changeMenu(DortaVioApplication.GlobalData.get(position).getName());
            } else {
                activity.stopProgress();
            }
        } else {
            activity.stopProgress();
        }
        // Clears the pull-to-refresh spinner whether the call came from a refresh or from the
        // first load.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The toast text comes from VolleyErrorHelper, so timeouts, status codes and connection
        // problems each get their own message.
        Toast.makeText(activity, VolleyErrorHelper.getMessage(volleyError, activity), Toast.LENGTH_LONG).show();
        activity.stopProgress();
        swipeRefreshLayout.setRefreshing(false);
    }
}
