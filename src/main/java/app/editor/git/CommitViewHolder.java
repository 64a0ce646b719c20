package app.editor.git;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the four text views of one commit row; the lookups run once per row view.
 */
public final class CommitViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView hashView;
    public final TextView authorView;
    public final TextView dateView;

    public CommitViewHolder(View view) {
        super(view);
        View title = view.findViewById(2131231320);
        this.titleView = (TextView) title;
        View hash = view.findViewById(2131231316);
        this.hashView = (TextView) hash;
        View author = view.findViewById(2131231329);
        this.authorView = (TextView) author;
        View date = view.findViewById(2131231312);
        this.dateView = (TextView) date;
    }
}
