package com.dortavio.construction_AP.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.fragment.ViewNotesFragment;
import com.dortavio.construction_AP.listener.ActionListener;
import com.dortavio.construction_AP.model.NoteHistoryDetails;
import com.dortavio.construction_AP.model.ProjectNames;

import java.util.List;

/**
 * Rows of a task's notes; Reply hands the note to the listener with position -1, the comment
 * count opens the note's comments.
 */
public class NoteHistoryAdapter extends BaseAdapter {

    private MainActivity activity;
    private String projectId, projectTaskId;
    private List<NoteHistoryDetails> notes;
    private ActionListener listener;

    public NoteHistoryAdapter(MainActivity activity, String projectId, String projectTaskId,
                              List<NoteHistoryDetails> notes, List<ProjectNames> projectNames,
                              ActionListener listener) {
        this.activity = activity;
        this.projectId = projectId;
        this.projectTaskId = projectTaskId;
        this.notes = notes;
        this.listener = listener;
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
            convertView = activity.getLayoutInflater().inflate(R.layout.row_note_history, parent, false);
        }
        final NoteHistoryDetails note = getItem(i);
        int count = note.getPrevious_comments() == null ? 0 : note.getPrevious_comments().size();
        ((TextView) convertView.findViewById(R.id.row_note_comment)).setText(note.getComment());
        ((TextView) convertView.findViewById(R.id.row_note_author)).setText(note.getUser_name());
        ((TextView) convertView.findViewById(R.id.row_note_date)).setText(note.getAdd_datetime());
        TextView txtComments = (TextView) convertView.findViewById(R.id.row_note_comments);
        txtComments.setText(activity.getString(R.string.main_comments_count, count));
        txtComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(ViewNotesFragment.newInstance(projectId, projectTaskId,
                        note.getProject_note_id(), note.getComment(), note.getPrevious_comments()));
            }
        });
        convertView.findViewById(R.id.row_note_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(note, -1);
            }
        });
        return convertView;
    }
}
