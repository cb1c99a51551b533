package com.dortavio.construction_AP.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.model.NoteHistoryDetails;
import com.dortavio.construction_AP.model.ProjectNames;

import java.util.List;

/**
 * Read-only rows of a project's notes, each with the task it belongs to.
 */
public class ProjectNoteHistoryAdapter extends BaseAdapter {

    private MainActivity activity;
    private List<NoteHistoryDetails> notes;

    public ProjectNoteHistoryAdapter(MainActivity activity, List<NoteHistoryDetails> notes,
                                     List<ProjectNames> projectNames) {
        this.activity = activity;
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public NoteHistoryDetails getItem(int i) {
        return notes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_project_note, parent, false);
        }
        NoteHistoryDetails note = getItem(i);
        ((TextView) convertView.findViewById(R.id.row_pnote_comment)).setText(note.getComment());
        ((TextView) convertView.findViewById(R.id.row_pnote_author)).setText(note.getUser_name());
        ((TextView) convertView.findViewById(R.id.row_pnote_date)).setText(note.getAdd_datetime());
        ((TextView) convertView.findViewById(R.id.row_pnote_task)).setText(
                activity.getString(R.string.main_task_label, note.getTask_name()));
        return convertView;
    }
}
