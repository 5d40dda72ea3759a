/*
 * Feeds a ViewPager from a fixed list of fragment and title pairs: the page count, each page's
 * fragment and its tab title all come directly from dataList by position. As a
 * FragmentStatePagerAdapter, it lets off-screen pages have their state saved and their fragments
 * removed.
 */
package com.selsarix.miitee.advance.dump.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class LogListFragmentAdapter(private val fm: FragmentManager, private val dataList: List<LogListFragmentAdapter.LogListFragmentBean>)
    : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return dataList.size
    }

    /**
     * Returns the prebuilt instance for that position instead of creating a new one, so settings
     * made on it beforehand, such as a fragment's path, carry through.
     */
    override fun getItem(position: Int): Fragment {
        return dataList[position].fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dataList[position].title
    }

    class LogListFragmentBean(val fragment: Fragment, val title: String) {
    }
}
