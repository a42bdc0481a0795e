/*
 * Supplies a fixed list of fragments to a pager by position, using the state-saving pager adapter
 * from the support library.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类用于管理多个Fragment之间的布局
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm, List<Fragment> data) {
        super(fm);
        this.fragments = data;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null instead of throwing when the position is past the end of the list.
        return fragments.size() > position ? fragments.get(position) : null;
    }
}
