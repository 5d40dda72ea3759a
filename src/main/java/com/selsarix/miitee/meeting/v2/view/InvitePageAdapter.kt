/*
 * Pages a list of fragment instances in a ViewPager2. setFragments replaces the whole list and
 * refreshes the pager.
 */
package com.selsarix.miitee.meeting.v2.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class InvitePageAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle):
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private var dataList = ArrayList<Fragment>()

    fun setFragments(list: List<Fragment>) {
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
     * Item ids come from each fragment's hash code, and containsItem checks the same ids. After
     * setFragments, the adapter can therefore tell which old pages are no longer present.
     */
    override fun getItemId(position: Int): Long {
        return dataList[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return dataList.any { it.hashCode().toLong() == itemId }
    }
}
