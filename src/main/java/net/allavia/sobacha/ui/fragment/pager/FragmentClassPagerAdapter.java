/*
 * Builds each pager page by creating the fragment class tied to that tab's TimelineType through
 * its no-argument constructor. Each page gets a copy of the shared arguments plus its "position".
 */
package net.allavia.sobacha.ui.fragment.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import net.allavia.sobacha.ui.type.TimelineType;

class FragmentClassPagerAdapter extends FragmentStatePagerAdapter {
    private List<TimelineType> fragmentClasses;
    private Bundle args;


    FragmentClassPagerAdapter(FragmentManager fm, List<TimelineType> fragmentClasses, Bundle args) {
        super(fm);
        this.fragmentClasses = fragmentClasses;
        this.args = args;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount, the size of the tab list.
        Class<?> cls = fragmentClasses.get(position).getFragmentClass();
        try {
            Fragment fragment = (Fragment) cls.newInstance();
            // Cloning gives each page its own Bundle, so adding "position" changes neither the
            // shared args nor other pages.
            Bundle args = this.args == null ? new Bundle() : (Bundle) this.args.clone();

            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // NOP
        }

        return null;
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }
}
