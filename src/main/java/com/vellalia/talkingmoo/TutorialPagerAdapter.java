/*
 * Supplies six tutorial pages to the pager, one TutorialFragment per key in pageKeys, in array
 * order, which places "pg5" before "pg4".
 */
package com.vellalia.talkingmoo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TutorialPagerAdapter extends FragmentPagerAdapter {
	private static final String[] pageKeys = new String[] { "pg1", "pg1a", "pg2", "pg3", "pg5","pg4"  };

	Context context;

	public TutorialPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);

		context = ctx;
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps any position inside the array; for positions 0 to 5 it changes nothing.
		return TutorialFragment.newInstance(pageKeys[position % pageKeys.length]);
	}

	@Override
    public CharSequence getPageTitle(int position) {
        // Upper-cases the key; for example, "pg1a" becomes "PG1A".
        return pageKeys[position % pageKeys.length].toUpperCase();
    }
	
	@Override
	public int getCount() {
		return pageKeys.length;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are always rebuilt.
		return POSITION_NONE;
	}
}
