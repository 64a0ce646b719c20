/*
 * Binds a list of commit records to rows of a RecyclerView. onCreateViewHolder inflates the commit
 * row layout into a CommitViewHolder, and onBindViewHolder fills its four text views from the
 * CommitInfo at that position and attaches a click handler that carries that commit. The list is
 * held by reference, so its size and items are read again at each call.
 */
package app.editor.git;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.git.CommitInfo;
import com.sytator.R;
import app.ssh.UiCallback;
import app.ui.actions.ActionClickListener;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class CommitAdapter extends RecyclerView.Adapter {
    public final List commits;
    public final UiCallback listener;
    public final UiCallback onCommitClick;

    public CommitAdapter(List commits, UiCallback clickListener) {
        super();
        this.commits = commits;
        this.listener = clickListener;
        this.onCommitClick = clickListener;
    }

    @Override
    public final int getItemCount() {
        return this.commits.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommitViewHolder commitViewHolder = (CommitViewHolder) holder;
        CommitInfo commit = (CommitInfo) commits.get(position);
        commitViewHolder.titleView.setText(commit.message);
        commitViewHolder.authorView.setText(commit.author);
        commitViewHolder.dateView.setText(commit.date);
        // Only the part before the first space is shown
        String shaValue = commit.hash;
        // For example, a hash of "a1b2c3d HEAD" is shown as "a1b2c3d", and a hash with no space is
        // shown whole.
        int spaceIndex = shaValue.indexOf(' ', 0);
        if (spaceIndex != -1) {
            shaValue = shaValue.substring(0, spaceIndex);
        }
        commitViewHolder.hashView.setText(shaValue);
        // A new listener is made on every bind, so a recycled row never keeps the commit of the
        // position it showed before.
        ActionClickListener clickListener = new ActionClickListener(this, 2, commit);
        commitViewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false to inflate leaves attaching the row to RecyclerView, which adds the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commit, parent, false);
        return new CommitViewHolder(view);
    }
}
