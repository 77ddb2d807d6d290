/*
 * Supplies a fixed number of pager pages. Each page is a new `GuideFragment` or
 * `ConfigGuideFragment`, chosen by the `FragmentType` given at construction. The page's position
 * is passed in its arguments under `"page"`. `FragmentStatePagerAdapter` calls `getItem` only when
 * a page has to be created.
 */
package com.cymetro.wifiswitch.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cymetro.wifiswitch.enums.FragmentType;
import com.cymetro.wifiswitch.fragment.config.ConfigGuideFragment;
import com.cymetro.wifiswitch.fragment.guide.GuideFragment;

public class ExcludeTroubleFragmentAdapter extends FragmentStatePagerAdapter {
    private int mCount;
    private FragmentType mFragmentType;

    public ExcludeTroubleFragmentAdapter(FragmentManager fm, FragmentType type, int count) {
        super(fm);
        mCount = count;
        mFragmentType = type;
    }

    @Override
    public Fragment getItem(int position) {
        // Only `GUIDE` and `CONFIG` are handled, so the type must be one of them for `f` to be set
        // before `setArguments`.
        Fragment f = null;
        if(mFragmentType == FragmentType.GUIDE) f = new GuideFragment();
        else if(mFragmentType == FragmentType.CONFIG) f = new ConfigGuideFragment();
        Bundle bundle = new Bundle();
        // Positions start at 0: the third page receives `page = 2`.
        bundle.putInt("page", position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
