/*
 * Shows one task's dates, job sheet description and time, and lets the user start or end that
 * task. newInstance stores the task and project id in the arguments, onCreate reads them back, and
 * onActivityCreated fills the layout and enables the Start or End button according to the task's
 * status. A button tap posts the new status to the server through the application's Volley queue.
 * The reply goes to projectTaskStatusProcessListener and parseTaskStatusData, and a failure goes
 * to onErrorResponse. A progress indicator on the host activity is shown before each request and
 * hidden on each of these outcomes.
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
import com.dortavio.construction_AP.error.VolleyErrorHelper;
import com.dortavio.construction_AP.model.AllTasks;
import com.dortavio.construction_AP.model.ProjectTaskStatusCondition;
import com.dortavio.construction_AP.model.ProjectTaskStatusProcess;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.HashMap;
import java.util.Map;

public class TaskDetailsFragment extends Fragment implements Response.ErrorListener {
  private MainActivity activity;
  /**
   * Self reference set in onCreate and passed to activity.setFocus together with the task name.
   */
  TaskDetailsFragment fragment;
  String projectId;
  AllTasks allTasks; int position;

  /**
   * State is kept in the arguments, so a fragment re-created by the system comes back with
   * allTasks and projectId.
   */
  public static TaskDetailsFragment newInstance(String pId, AllTasks allTasks) {
    TaskDetailsFragment fragment = new TaskDetailsFragment();
    Bundle args = new Bundle();
    args.putSerializable("allTasks", allTasks);
    args.putString("projectId", pId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Because of this cast the fragment can only be attached to MainActivity; any other host
    // throws ClassCastException here.
    activity = (MainActivity) getActivity();
    fragment = this;
    // getArguments() is null unless the fragment was built with newInstance, so creating it any
    // other way fails on this line.
    allTasks = (AllTasks) getArguments().getSerializable("allTasks");
    projectId = getArguments().getString("projectId");
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_task_details, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity.setFocus(fragment, allTasks.getName());
    // The task's name goes into an application-wide static field, where it stays after this
    // fragment is gone.
    DortaVioApplication.SELECT_PROJECT_NAME=allTasks.getName();
    // getView() returns the layout inflated in onCreateView, which has already run, so initView
    // can look up its widgets.
    initView(getView());
  }

  private void initView(View v) {
    TextView txtStart = GenericView.findViewById(v, R.id.tvStart); // Start
    TextView txtEnd = GenericView.findViewById(v, R.id.tvQuantity); // End
    TextView txtTaskCatg = GenericView.findViewById(v, R.id.tvTask);
    TextView txtTime = GenericView.findViewById(v, R.id.tvTime);
    Button btnStart = GenericView.findViewById(v, R.id.btnStart);
    Button btnEnd = GenericView.findViewById(v, R.id.btnEnd);


    // The status decides which action is allowed: "0" (sent by Start) leaves only End, "1" (sent
    // by End) leaves neither, and any other value leaves only Start. A null status throws here.
    if(allTasks.getStatus().equals("0")){
      btnStart.setEnabled(false);
      btnEnd.setEnabled(true);
    }else if(allTasks.getStatus().equals("1")){
      btnStart.setEnabled(false);
      btnEnd.setEnabled(false);
    }else{
      btnStart.setEnabled(true);
      btnEnd.setEnabled(false);
    }

    btnStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends "0", the status for which initView enables only the End button.
        makeProjectStatusHttpRequest("0");
      }
    });

    btnEnd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends "1", the status for which initView disables both buttons.
        makeProjectStatusHttpRequest("1");
      }
    });
    txtStart.setText(allTasks.getStart_date());
    txtEnd.setText(allTasks.getEnd_date());
    txtTaskCatg.setText(allTasks.getJob_sheet_desc());
    txtTime.setText(allTasks.getTime());


    // Records the open task's name and ids on the host activity through its setters.
    activity.setTask_name(allTasks.getName());
    activity.setProject_task_id(allTasks.getProject_task_id());
    activity.setProject_task_user_id(allTasks.getProject_task_user_id());


  }

    /**
     * Progress is stopped here and also inside parseTaskStatusData on success, so the success
     * path stops it twice.
     */
    Response.Listener<ProjectTaskStatusProcess> projectTaskStatusProcessListener = new Response.Listener<ProjectTaskStatusProcess>() {
        @Override
        public void onResponse(ProjectTaskStatusProcess obj) {
            parseTaskStatusData(obj);
            activity.stopProgress();
        }
    };

    /**
     * Shows progress first, then posts project_task_user_id, task_id and the given status to
     * UPDATE_TASK_STATUS. The reply is parsed into ProjectTaskStatusProcess and delivered to
     * projectTaskStatusProcessListener, and this fragment receives any failure.
     */
    private void makeProjectStatusHttpRequest(String status) {

        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("project_task_user_id", allTasks.getProject_task_user_id());
        params.put("task_id", allTasks.getTask_id());
        params.put("status", status);

        DortaVioRequest<ProjectTaskStatusProcess> request = new DortaVioRequest<>(Request.Method.POST, Constants.UPDATE_TASK_STATUS, params, ProjectTaskStatusProcess.class, projectTaskStatusProcessListener, TaskDetailsFragment.this);

        // Add a request to RequestQueue.
        DortaVioApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * A success_flag of "1" saves the returned points in the static POINTS field and returns to
     * the previous screen through onBackPressed. Any other flag keeps the user here and shows the
     * server's msg as a toast. A null condition or flag throws NullPointerException.
     */
    private void parseTaskStatusData(ProjectTaskStatusProcess process) {
        System.out.println("------------Response---------" + process);
        ProjectTaskStatusCondition condition = process.getUpdateprojecttaskstatus();
        if (condition.getSuccess_flag().equals("1")) {
            DortaVioApplication.POINTS = condition.getPoints();
            activity.stopProgress();
            activity.onBackPressed();
        } else {
            Toast.makeText(activity, condition.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }


  /**
   * Network or parse failures hide progress and show the error's message.
   */
  @Override
  public void onErrorResponse(VolleyError error) {
    // VolleyErrorHelper builds the text with the activity as context, and the long toast keeps it
    // on screen longer than the short toast used for server messages.
    Toast.makeText(activity, VolleyErrorHelper.getMessage(error, activity), Toast.LENGTH_LONG).show();
    activity.stopProgress();
  }
}
