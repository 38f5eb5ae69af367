/*
 * Wraps another adapter in a one-row list whose only row holds an inner RecyclerView laid out as a
 * grid. onCreateViewHolder inflates that row and gives the inner list spanCount columns.
 * onBindViewHolder then attaches the wrapped adapter, which must be a RecyclerView.Adapter or the
 * cast throws ClassCastException.
 */
package com.dradalor.uicomponents.adaptors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.uicomponents.R
import com.dradalor.uicomponents.views.CommonViewHolder

class GridRecyclerViewAdapter<T>(
    private val context: Context,
    private val adapter: T,
    private val spanCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.grid_recycler_view, parent, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        // GridLayoutManager rejects a spanCount below 1.
        val layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.layoutManager = layoutManager
        return CommonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recyclerView: RecyclerView = holder.itemView.findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter as RecyclerView.Adapter<*>
    }

    override fun getItemCount(): Int {
        // Always one row, because the whole grid lives inside it.
        return 1
    }

}
