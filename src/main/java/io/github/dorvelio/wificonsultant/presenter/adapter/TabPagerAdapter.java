/*
 * Gives a ViewPager a fixed list of fragments and their tab titles. The page count follows the
 * fragment list, and both lists are held as passed, not copied.
 */
package io.github.dorvelio.wificonsultant.presenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;
    private List<String> titles;
    public TabPagerAdapter(List<? extends Fragment> fragments, List<String> titles, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than fragments; a position past the end of the titles falls
        // back to the base class's title, which is null.
        return  position < titles.size() ? titles.get(position) : super.getPageTitle(position);
    }
}
