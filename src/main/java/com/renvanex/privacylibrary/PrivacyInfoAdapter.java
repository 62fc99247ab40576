/*
 * Serves a ViewPager from a list of PrivacyFragment pages held by reference: page i is element i,
 * and the page count is the list size.
 */
package com.renvanex.privacylibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PrivacyInfoAdapter extends FragmentPagerAdapter {
	private ArrayList<PrivacyFragment> mfragmentList; 
	
	public PrivacyInfoAdapter(FragmentManager fm,ArrayList<PrivacyFragment> mfragmentList) {
		super(fm);
		this.mfragmentList = mfragmentList;
	}

	@Override
	public Fragment getItem(int index) {
		return mfragmentList.get(index);
	}
	@Override
	public int getCount() {
		return mfragmentList.size();
	}
	

	/**
	 * Both overrides defer to FragmentPagerAdapter, which detaches off-screen fragments and
	 * reattaches them instead of removing them.
	 */
	@Override
	public void destroyItem(ViewGroup vg, int i, Object object) {
		super.destroyItem(vg, i, object); 
	}
	
	@Override
	public Object instantiateItem(ViewGroup vg, int i) {
		return super.instantiateItem(vg, i); 
	} 


}
