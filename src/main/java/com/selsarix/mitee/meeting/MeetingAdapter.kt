/*
 * Backs a ViewPager2 with a replaceable list of ready-made fragments. setData swaps the whole
 * list, and ids come from each fragment's hashCode, so ViewPager2 can tell which pages survive a
 * swap.
 */
package com.selsarix.mitee.meeting

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MeetingAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    var dataList: ArrayList<Fragment> = ArrayList()

    fun setData(list: ArrayList<Fragment>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        return dataList[position]
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * With hashCode-based ids, a fragment kept across setData calls keeps its id and page state,
     * and one no longer listed fails containsItem.
     */
    override fun getItemId(position: Int): Long {
        return dataList[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return dataList.any { it.hashCode().toLong() == itemId }
    }
}
