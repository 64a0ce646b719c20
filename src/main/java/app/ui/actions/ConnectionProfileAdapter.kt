/*
 * Binds saved connection profiles to rows of item_connection_profile through a ListAdapter, which
 * diffs each submitted list using Diff. Each bind sets the name and a user@host line, without the
 * port. It also installs fresh click listeners that capture that row's profile, so a recycled row
 * never acts on the profile it showed before.
 */
package app.ui.actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.ConnectionProfile
import com.sytator.R

/** Rows of saved profiles: name and user@host; a tap goes to onProfileClick, Delete to onProfileDelete. */
class ConnectionProfileAdapter(
    val onProfileClick: (ConnectionProfile) -> Any?,
    val onProfileDelete: (ConnectionProfile) -> Unit
) : ListAdapter<ConnectionProfile, ConnectionProfileAdapter.Holder>(Diff) {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws when the holder is created if the layout lacks an id, rather than
         * failing later during binding.
         */
        val name: TextView = ViewCompat.requireViewById(view, R.id.profile_name)
        val detail: TextView = ViewCompat.requireViewById(view, R.id.profile_detail)
        val delete: View = ViewCompat.requireViewById(view, R.id.delete_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_connection_profile, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val profile = getItem(position)
        holder.name.text = profile.name
        holder.detail.text = "${profile.username}@${profile.host}"
        holder.itemView.setOnClickListener(ActionClickListener(this, 0, profile))
        holder.delete.setOnClickListener { onProfileDelete(profile) }
    }

    private object Diff : DiffUtil.ItemCallback<ConnectionProfile>() {
        /**
         * The same id means the same row, so an edited profile updates in place; equals then
         * decides whether the row must be rebound.
         */
        override fun areItemsTheSame(oldItem: ConnectionProfile, newItem: ConnectionProfile) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ConnectionProfile, newItem: ConnectionProfile) = oldItem == newItem
    }
}
