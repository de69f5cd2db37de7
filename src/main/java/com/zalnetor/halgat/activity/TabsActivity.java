/*
 * Shows a toolbar over a ViewPager of fragments, with a TabLayout showing one tab per page.
 * Subclasses fix the title and tab-title string resources in their constructor. onCreate calls
 * pages() once and serves that array through a FragmentPagerAdapter, whose page titles come from
 * tabTitles by the same index.
 */
package com.zalnetor.halgat.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zalnetor.halgat.R;

/**
 * A screen of tabs, one fragment a tab. Subclasses give the toolbar title and the tab titles to
 * the constructor and build the fragments in pages().
 */
public abstract class TabsActivity extends AppCompatActivity {
	static {
		// Runs once when the class loads, before any subclass inflates its layout, so AppCompat
		// can use vector drawables referenced from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	final int title;
	/**
	 * String resource ids; entry i labels page i.
	 */
	final int[] tabTitles;

	protected TabsActivity(int title, int... tabTitles) {
		this.title = title;
		this.tabTitles = tabTitles;
	}

	/**
	 * The fragments, in the order of the tab titles.
	 */
	protected abstract Fragment[] pages();

	/**
	 * Gives the fragment a copy of this screen's extras as its arguments.
	 */
	protected Fragment withExtras(Fragment fragment) {
		Bundle extras = getIntent().getExtras();
		// A copy, so a fragment that changes its arguments leaves the intent's extras untouched;
		// without extras the fragment still gets an empty bundle, never null.
		fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
		return fragment;
	}

	private Drawable getColoredArrow() {
		Drawable backArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		Drawable wrapped = DrawableCompat.wrap(backArrow);
		if (backArrow != null && wrapped != null) {
			// mutate() gives this drawable its own state, so tinting it black does not change
			// other drawables loaded from the same resource.
			backArrow.mutate();
			DrawableCompat.setTint(wrapped, Color.BLACK);
			DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(Color.BLACK));
		}
		return wrapped;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs);
		try {
			Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
			if (mToolBar != null) {
				setSupportActionBar(mToolBar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			mToolBar.setTitle(title);
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
			mToolBar.setNavigationIcon(getColoredArrow());
			// The adapter hands out these same instances; the fragment manager calls getItem only
			// for a position it holds no fragment for yet.
			final Fragment[] pages = pages();
			ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return pages[position];
				}

				@Override
				public int getCount() {
					return pages.length;
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return getString(tabTitles[position]);
				}
			});
			TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
			tabs.setupWithViewPager(viewPager);
		} catch (Exception e) {
		}
	}
}
