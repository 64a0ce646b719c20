package com.sytator.ui.connection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytator.R

/** Views of fragment_connection_list. */
class ConnectionListBinding(val root: View) {
    val recyclerView: RecyclerView = ViewCompat.requireViewById(root, R.id.recycler_view)
    val emptyView: TextView = ViewCompat.requireViewById(root, R.id.empty_view)
    val addButton: Button = ViewCompat.requireViewById(root, R.id.add_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): ConnectionListBinding =
            ConnectionListBinding(inflater.inflate(R.layout.fragment_connection_list, parent, false))
    }
}
