/*
 * Makes one ImageViewerFragment page per URL. Each page gets a copy of the shared arguments plus
 * its "position" and "url".
 */
package net.allavia.sobacha.ui.fragment.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.allavia.sobacha.fragment.ImageViewerFragment;

public class UrlPagerAdapter extends FragmentStatePagerAdapter {
    private String[] urls;
    private Bundle args;

    public UrlPagerAdapter(FragmentManager fm, String[] urls, Bundle args) {
        super(fm);
        this.urls = urls;
        this.args = args;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below urls.length.
        final String url = urls[position];
        Fragment fragment = new ImageViewerFragment();
        // A clone per page keeps the shared args unchanged between pages.
        Bundle args = this.args == null ? new Bundle() : (Bundle) this.args.clone();

        args.putInt("position", position);
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }
}
