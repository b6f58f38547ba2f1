/*
 * Hosts one SearchFragment in the search_ll container and keeps a single reference to it across
 * recreation. The field is filled from the saved Bundle in onCreate, or lazily from the fragment
 * manager by tag, or else with a new SearchFragment. initViews adds the fragment only if it is not
 * already attached. Back presses go to the fragment first.
 */
package com.obdarex.homecamera.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.obdarex.homecamera.R
import com.obdarex.homecamera.fragment.SearchFragment

class SearchActivity : BaseActivity() {

    private var searchFragment: Fragment? = null

    private fun getOrCreateSearchFragment(): Fragment? {
        if (searchFragment == null) {
            // On the first call, a fragment already registered under TAG_SEARCH_FRAGMENT is
            // reused, so recreation does not produce a second one. Otherwise a new SearchFragment
            // is made, and later calls return the cached field.
            searchFragment = supportFragmentManager.findFragmentByTag(TAG_SEARCH_FRAGMENT) ?: SearchFragment()
        }
        return searchFragment
    }

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Reads back the reference stored in onSaveInstanceState under the same tag, once
        // super.onCreate has restored the fragments, so the same instance is kept across recreation.
        if (bundle != null) {
            searchFragment = supportFragmentManager.getFragment(bundle, TAG_SEARCH_FRAGMENT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        searchFragment?.let {
            supportFragmentManager.putFragment(outState, TAG_SEARCH_FRAGMENT, it)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }


    override fun initViews() {
        super.initViews()
        val fragment = getOrCreateSearchFragment()
        // The isAdded check keeps an attached instance from being added twice, which the fragment
        // manager rejects with an exception.
        if (fragment != null && !fragment.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.search_ll, fragment, TAG_SEARCH_FRAGMENT).commit()
        }
    }

    override fun onBackPressed() {
        // The cast assumes the field holds a SearchFragment. When hideOnDemandIfVisible returns
        // false, the press is consumed and the activity stays open.
        if (searchFragment == null || (searchFragment as SearchFragment).hideOnDemandIfVisible()) {
            super.onBackPressed()
        }
    }

    companion object {
        const val TAG_SEARCH_FRAGMENT = "searchFragment"
    }
}
