package com.quarolio.RTH.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quarolio.RTH.fragments.BaseFragment;
import com.quarolio.RTH.fragments.DetailHumidityVertical;
import com.quarolio.RTH.fragments.DetailTeperatureVertical;
import com.quarolio.RTH.fragments.NormalTeperatureAndHumidityVertical;

/**
 * Three fixed pages: 0 DetailTeperatureVertical, 1 NormalTeperatureAndHumidityVertical, 2
 * DetailHumidityVertical. getCount keeps requests within 0..2; any other position would return
 * null.
 */
public class MyActivity$FullSizeNormalTopViewPagerAdapter extends FragmentStatePagerAdapter {
    final MyActivity activity;
    private int pageCount = 3;

    public MyActivity$FullSizeNormalTopViewPagerAdapter(MyActivity myActivity, FragmentManager fragmentManager) {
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
                fragment = DetailTeperatureVertical.newInstance();
                break;
            case 1:
                fragment = NormalTeperatureAndHumidityVertical.newInstance();
                break;
            case 2:
                fragment = DetailHumidityVertical.newInstance();
                break;
        }

        return fragment;
    }
}
