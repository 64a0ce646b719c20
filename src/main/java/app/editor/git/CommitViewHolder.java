/*
 * Holds the four text views of one commit row, looked up once by id when the row view is created,
 * so binding does not search the view tree again.
 */
package app.editor.git;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytator.R;

public final class CommitViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView hashView;
    public final TextView authorView;
    public final TextView dateView;

    public CommitViewHolder(View view) {
        super(view);
        // Each lookup is cast to TextView, so the row layout must give these ids to text views.
        View title = view.findViewById(R.id.commit_message);
        this.titleView = (TextView) title;
        View hash = view.findViewById(R.id.commit_hash);
        this.hashView = (TextView) hash;
        View author = view.findViewById(R.id.commit_author);
        this.authorView = (TextView) author;
        View date = view.findViewById(R.id.commit_date);
        this.dateView = (TextView) date;
    }
}
