/*
 * Looks up the profile list, the empty-state text and the Add button; requireViewById throws if
 * any id is missing, so a layout mismatch fails at construction.
 */
package com.sytator.ui.connection

import android.view.View
import androidx.core.view.ViewCompat
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytator.R

/** Views of fragment_connection_list. */
class ConnectionListBinding(root: View) {
    val recyclerView: RecyclerView = ViewCompat.requireViewById(root, R.id.recycler_view)
    val emptyView: TextView = ViewCompat.requireViewById(root, R.id.empty_view)
    val addButton: Button = ViewCompat.requireViewById(root, R.id.add_button)
}
