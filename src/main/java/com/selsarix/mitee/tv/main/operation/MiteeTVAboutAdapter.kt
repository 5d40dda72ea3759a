/*
 * Binds a list of operation beans to About item holders, one inflated item view per bean, and
 * passes the rounded flag through to each holder. setData replaces the whole list and rebinds
 * every row. Each bind also installs a key listener that forwards D-pad up and down presses, with
 * the row position, to the registered callback. Detach events are relayed to the holder.
 */
package com.selsarix.mitee.tv.main.operation

import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.tv.R

class MiteeTVAboutAdapter(private val rounded: Boolean = true) : RecyclerView.Adapter<MiteeTVAboutItemViewHolder>() {

    private val items: MutableList<MiteeTVOperationBean> = mutableListOf()
    private val tag: String = "MiteeTVAbout"
    /**
     * The default is a no-op lambda, so up/down presses are consumed even if setCallback is never
     * called; after setCallback(null) the invoke is skipped but the press is still consumed.
     */
    private var callback: ((v: View, keyCode: Int, position: Int) -> Unit)? = { v, keyCode, position ->
    }

    fun setCallback(callback: ((v: View, keyCode: Int, position: Int) -> Unit)?) {
        this.callback = callback
    }

    override fun getItemCount(): Int {
        return if (items.isEmpty()) 0 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * A null list simply empties the adapter. The elements are copied into items, so later changes
     * to the caller's list are not seen until setData runs again.
     */
    fun setData(list: List<MiteeTVOperationBean>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        Log.d(tag, "adapter setData, size=${items.size}")
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: MiteeTVAboutItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetached()
    }

    override fun onViewAttachedToWindow(holder: MiteeTVAboutItemViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MiteeTVAboutItemViewHolder {
        return MiteeTVAboutItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.mitee_tv_about_item_view, parent, false),
            rounded
        )
    }

    override fun onBindViewHolder(holder: MiteeTVAboutItemViewHolder, position: Int) {
        holder.bind(items[position])

        // The listener captures the position passed to this bind, and every rebind replaces it.
        // Only ACTION_DOWN of up/down returns true; the matching ACTION_UP and all other keys
        // return false and fall through to default focus handling.
        holder.itemView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    this.callback?.let {
                        it.invoke(v, keyCode, position)
                    }
                    return@setOnKeyListener true
                }
            }
            false
        }
    }
}
