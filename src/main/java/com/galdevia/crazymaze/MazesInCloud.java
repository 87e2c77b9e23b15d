package com.galdevia.crazymaze;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The mazes saved in the cloud, one tab a level. It opens at the level that a level screen's Load
 * button passes ("level", "1" to "6"), at the first without it.
 */
public class MazesInCloud extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mazes_in_cloud);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        int[] tabTitles = {R.string.tab_one, R.string.tab_two, R.string.tab_three,
                R.string.tab_four, R.string.tab_five, R.string.tab_six};
        for (int tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabTitles.length));
        // tabs and pages follow each other
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        String level = getIntent().getStringExtra("level");
        if (level != null) {
            viewPager.setCurrentItem(Integer.parseInt(level) - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the menu, as the level screens do.
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }
}
