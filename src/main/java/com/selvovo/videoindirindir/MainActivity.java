/*
 * Shows the main screen as a swipeable pager, filled by a ViewPagerAdapter built from the support
 * fragment manager and two titles.
 */
package com.selvovo.videoindirindir;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The pager is looked up only after setContentView, because before that the view from the
        // layout does not exist yet.
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), new String[]{"Search", "Downloads"}));
    }
}
