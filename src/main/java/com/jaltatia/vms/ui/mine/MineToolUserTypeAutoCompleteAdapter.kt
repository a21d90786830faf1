/*
 * Adapts a string list into dropdown rows, each a TextView inflated from a layout. Row views are
 * recycled through a ViewHolder kept in the view's tag. Taps on a row's text go to the optional
 * OnTextClickListener with that row's string.
 */
package com.jaltatia.vms.ui.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jaltatia.vms.R

class MineToolUserTypeAutoCompleteAdapter(private val context:Context, list:List<String>?) : BaseAdapter() {

    private var listener:OnTextClickListener? = null

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing.
     */
    private val items:List<String> = list ?: ArrayList(0)

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position; items carry no ids of their own.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v:View? = convertView
        var holder:ViewHolder? = null

        if (v == null) {
            holder = ViewHolder()
            v = LayoutInflater.from(context).inflate(R.layout.view_autocomplete_simple_dropdown,null)
            holder.textTv = v.findViewById<View>(R.id.autocomplete_tv) as TextView
            v.tag = holder
        } else {
            // A recycled view already has its holder in the tag, so the layout is not inflated
            // again.
            holder = v.tag as ViewHolder
        }

        val item = items.get(position)
        holder.textTv.text = item

        // Rows bound before a listener is set get no click handler until they are bound again.
        if (listener != null) {
            holder.textTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The click reads the item at the position captured when the row was bound.
                    listener?.onTextClick(items.get(position))
                }
            })
        }

        return v!!
    }

    fun setOnTextClickListener(listener:OnTextClickListener) {
        this.listener = listener
    }

    private inner class ViewHolder {
        lateinit var textTv:TextView
    }

    interface OnTextClickListener {
        fun onTextClick(item:String)
    }
}
