package com.quarolio.RTH.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quarolio.RTH.fragments.BaseFragment;
import com.quarolio.RTH.fragments.DetailHumidity;
import com.quarolio.RTH.fragments.DetailTeperature;
import com.quarolio.RTH.fragments.NormalTeperatureAndHumidity;

/**
 * Three fixed pages: 0 DetailTeperature, 1 NormalTeperatureAndHumidity, 2 DetailHumidity. getCount
 * keeps requests within 0..2; any other position would return null.
 */
public class MyActivity$NormalTopViewPagerAdapter extends FragmentStatePagerAdapter {
    final MyActivity activity;
    private int pageCount = 3;

    public MyActivity$NormalTopViewPagerAdapter(MyActivity myActivity, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.activity = myActivity;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = DetailTeperature.newInstance();
                break;
            case 1:
                fragment = NormalTeperatureAndHumidity.newInstance();
                break;
            case 2:
                fragment = DetailHumidity.newInstance();
                break;
        }

        return fragment;
    }
}
