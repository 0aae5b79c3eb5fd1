/*
 * Supplies the contract pager with one ContractFragment per effective contract, and tab titles
 * made from a fixed prefix plus a one-based number.
 */
package com.selmelia.renronex_android.personal_center;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.renronex_android.R;

public class ContractPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    private EffectiveContractData.EffectiveContract  effectiveContract[];
    private Context     context;
    private String  title;


    public ContractPagerAdapter(FragmentManager fm, EffectiveContractData.EffectiveContract[] effectiveContract, Context context) {
        super(fm);
         this.effectiveContract=  effectiveContract;
        this.context=context;
        title =context.getString(R.string.center_contract_title);
        initTitles();
    }

    private void initTitles() {
        titles = new String[effectiveContract.length];
        for (int i=0; i<effectiveContract.length; i++)
        {
            // For three contracts the titles are the prefix followed by 1, 2 and 3.
            titles[i] = title+ (i+1);
         }

    }

    private int mChildCount = 0;
    @Override
    public Fragment getItem(int position) {
         // Passes only the position; the fragment looks up its own contract from stored data.
         return ContractFragment.newInstance(position);

    }

    @Override
    public int getCount() {

        return   effectiveContract.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager treat every page as removed on
        // notifyDataSetChanged, so all pages are rebuilt.
        return POSITION_NONE;
    }

}
