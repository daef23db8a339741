/*
 * Backs the chapter pager with one ReflowableChapterFragment per spine entry. Each fragment is
 * built on the first getItem call for its position and then kept in an array. Every fragment
 * receives the same reader, spine list, base URL and book id, plus its own position.
 */
package com.rentalio.epubreader.reflowableViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One chapter fragment per spine; a position keeps its fragment for the adapter's life.
 */
public class ReflowablePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> spines;
    private final String baseUrl;
    private final long bookId;
    private final ReflowableReaderFragment reader;
    private final ReflowableChapterFragment[] fragments;

    public ReflowablePagerAdapter(FragmentManager fm, ArrayList<String> spines, String baseUrl, long bookId,
                                  ReflowableReaderFragment reader) {
        super(fm);
        this.spines = spines;
        this.baseUrl = baseUrl;
        this.bookId = bookId;
        this.reader = reader;
        // getCount reads spines.size() live, so the list has to keep this length for every
        // position the pager asks for to index inside the array.
        this.fragments = new ReflowableChapterFragment[spines.size()];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = ReflowableChapterFragment.newInstance(reader, spines, position, baseUrl, bookId);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return spines.size();
    }

    public List<Fragment> getFragments() {
        // A fixed-size view over the cache; positions never requested yet are null.
        return Arrays.asList(fragments);
    }
}
