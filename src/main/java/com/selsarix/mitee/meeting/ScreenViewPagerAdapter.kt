/*
 * Pages prebuilt fragments in ViewPager2, filled through setData. Item ids are left to the base
 * class, which ties them to positions.
 */
package com.selsarix.mitee.meeting

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ScreenViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle)
{
    var dataList: MutableList<Fragment> = mutableListOf<Fragment>()
    fun setData(list: List<Fragment>) {
        dataList.clear()
        dataList.addAll(list)
        // The new list is reported as an insertion from position 0 through size minus one,
        // whatever was shown before.
        notifyItemRangeInserted(0,dataList.size)
    }

    override fun createFragment(position: Int): Fragment {
        return dataList[position]
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun containsItem(itemId: Long): Boolean {
        return super.containsItem(itemId)
    }

}
