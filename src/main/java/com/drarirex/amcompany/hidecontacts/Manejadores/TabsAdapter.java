/*
 * Supplies the two fragments of a swipeable pager and keeps public references to them in tab1 and
 * tab2 so other code can reach the live fragments. getItem creates a new fragment for position 0
 * or 1, and instantiateItem refreshes the references whether the fragment is new or restored.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarirex.amcompany.hidecontacts.FragmentImageInvisible;
import com.drarirex.amcompany.hidecontacts.FragmentImageVisible;

public class TabsAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned by getCount; getItem builds fragments only for positions 0 and 1 and returns null
     * for any other position.
     */
    int mNumOfTabs;
    //tabs
    public FragmentImageVisible tab1;
    public FragmentImageInvisible tab2;

    public TabsAdapter(FragmentManager fm, int NumberOfTabs) {
        super(fm);
        this.mNumOfTabs = NumberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                tab1 = new FragmentImageVisible();
                return tab1;
            case 1:
                tab2 = new FragmentImageInvisible();
                return tab2;
            default:
                return null;
        }
    }

    /**
     * After a rotation the pager hands back its restored fragments without calling getItem, so
     * tab1/tab2 point to whatever fragment each position shows.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            tab1 = (FragmentImageVisible) fragment;
        } else if (position == 1) {
            tab2 = (FragmentImageInvisible) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
