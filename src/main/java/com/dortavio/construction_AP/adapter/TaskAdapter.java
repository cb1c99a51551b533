package com.dortavio.construction_AP.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.fragment.TaskDetailsFragment;
import com.dortavio.construction_AP.model.AllTasks;

import java.util.ArrayList;

/**
 * Rows of the tasks of project number position in DortaVioApplication.GlobalData, read at each
 * call, so the list is empty until HomeFragment has stored the answer.
 */
public class TaskAdapter extends BaseAdapter {

    private MainActivity activity;
    private int position;

    public TaskAdapter(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    private ArrayList<AllTasks> getTasks() {
        if (DortaVioApplication.GlobalData == null || DortaVioApplication.GlobalData.size() <= position
                || DortaVioApplication.GlobalData.get(position).getTasks() == null) {
            return new ArrayList<AllTasks>();
        }
        return DortaVioApplication.GlobalData.get(position).getTasks();
    }

    @Override
    public int getCount() {
        return getTasks().size();
    }

    @Override
    public AllTasks getItem(int i) {
        return getTasks().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_task, parent, false);
        }
        final AllTasks task = getItem(i);
        ((TextView) convertView.findViewById(R.id.row_task_name)).setText(task.getName());
        ((TextView) convertView.findViewById(R.id.row_task_status)).setText(statusText(task.getStatus()));
        ((TextView) convertView.findViewById(R.id.row_task_dates)).setText(
                activity.getString(R.string.main_task_dates, task.getStart_date(), task.getEnd_date()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(TaskDetailsFragment.newInstance(
                        DortaVioApplication.GlobalData.get(position).getProject_id(), task));
            }
        });
        return convertView;
    }

    /**
     * "0" started, "1" ended, anything else not started.
     */
    private String statusText(String status) {
        if ("0".equals(status)) {
            return activity.getString(R.string.main_status_started);
        } else if ("1".equals(status)) {
            return activity.getString(R.string.main_status_ended);
        }
        return activity.getString(R.string.main_status_not_started);
    }
}
