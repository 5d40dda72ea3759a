package com.selsarix.mitee.tv.main

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import java.util.LinkedList

class GuideListAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items : List<Int> = LinkedList()

    /**
     * Reports Integer.MAX_VALUE items (none while the image list is empty) so the list scrolls as if endless, and the modulo in
     * onBindViewHolder repeats the images.
     */
    override fun getItemCount(): Int {
        return if (items.isEmpty()) 0 else Integer.MAX_VALUE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d("HUI1", "-position=${position}")
        if (holder is CardViewHolder) {
            // Wraps the position onto the image list: with 3 images, position 7 shows items[1].
            holder.imageView.setImageResource(items[position % items.size]) // 设置图片
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view : View = LayoutInflater.from(parent.context).inflate(R.layout.item_guide, parent, false);
        return CardViewHolder(view)
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.guide_image) // 确保ID匹配你的布局
    }
}
