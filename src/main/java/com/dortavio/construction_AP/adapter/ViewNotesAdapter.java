package com.dortavio.construction_AP.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.model.PreviousComments;

import java.util.List;

/**
 * Rows of a note's comments.
 */
public class ViewNotesAdapter extends BaseAdapter {

    private MainActivity activity;
    private List<PreviousComments> comments;

    public ViewNotesAdapter(MainActivity activity, List<PreviousComments> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public PreviousComments getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_comment, parent, false);
        }
        PreviousComments comment = getItem(i);
        ((TextView) convertView.findViewById(R.id.row_comment_author)).setText(comment.getUser_name());
        ((TextView) convertView.findViewById(R.id.row_comment_text)).setText(comment.getComment());
        ((TextView) convertView.findViewById(R.id.row_comment_date)).setText(comment.getAdd_datetime());
        return convertView;
    }
}
