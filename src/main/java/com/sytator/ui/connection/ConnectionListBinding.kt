package com.sytator.ui.connection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytator.R

/** Views of fragment_connection_list. */
class ConnectionListBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val emptyView: TextView = root.findViewById(R.id.empty_view)
    val addButton: Button = root.findViewById(R.id.add_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): ConnectionListBinding =
            ConnectionListBinding(inflater.inflate(R.layout.fragment_connection_list, parent, false))
    }
}
