/*
 * Serves a fixed list of message fragments and their tab titles to a view pager, matching list
 * index and title index by position.
 */
package com.jaltatia.vms.ui.message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class MessagePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;
    public MessagePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position inside the list that holds a fragment returns it at once.
        Fragment fragment = fragments.size() > position ? fragments.get(position) : null;
        if (fragment != null) {
            return fragment;
        } else {
            // Pad the list with empty slots up to the requested position
            while (position >= fragments.size()) {
                fragments.add(null);
            }
            return fragments.get(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least as many entries as the positions requested.
        return titles[position];
    }
}
