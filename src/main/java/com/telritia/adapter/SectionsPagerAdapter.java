/*
 * Supplies three pager pages in a fixed order, a movies, a series and a top list, with tab titles
 * in the same order. getItem builds a fresh fragment for a position and getPageTitle labels it.
 * Valid positions are 0 to 2, matching getCount.
 */
package com.telritia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telritia.fragment.MoviesFragment;
import com.telritia.fragment.SeriesFragment;
import com.telritia.fragment.TopFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
	
	public SectionsPagerAdapter(FragmentManager fm) {
		
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		// A position outside 0 to 2 leaves this null, and getPageTitle below returns null for such
		// positions too.
		Fragment fragment = null;
		
		switch(position){			
			case 0:
				fragment = new MoviesFragment();
				break;
				
			case 1:
				
				fragment = new SeriesFragment();
				break;
				
			case 2:
				
				fragment = new TopFragment();
				break;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {

		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		String title = null;
		
		switch(position){			
			case 0:
				title = "Filmy";
				break;
				
			case 1:
				title = "Seriale";
				break;
				
			case 2:
				title = "Top 100";
				break;
		}
		
		return title;
	}
}
