/*
 * Feeds a caller-supplied list of fragments to a ViewPager2, one page per list entry.
 */
package com.selsarix.miitee.homepage.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends FragmentStateAdapter {

    /**
     * Starts as an empty list, so a null argument to the constructor gives zero pages instead of a
     * null list.
     */
    private List<Fragment> fragmentsList = new ArrayList<>();

    public MainAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragmentsList) {
        super(fragmentManager, lifecycle);

        if (fragmentsList != null) {
            // The caller's list is stored by reference, so later changes to it change what this
            // adapter returns.
            this.fragmentsList = fragmentsList;
        }

    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the existing instance at that index rather than building a new one. An index
        // past the end of the list throws.
        return fragmentsList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentsList.size();
    }
}
