package com.elmevik.anibearar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.adapters.DynamicPagerAdapter;
import com.elmevik.anibearar.fragments.intro.IntroFourthFragment;
import com.elmevik.anibearar.fragments.intro.IntroSecondFragment;
import com.elmevik.anibearar.fragments.intro.IntroThirdFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable intro pages. It follows PermissionRequestActivity on a first launch and is opened again
 * from the drawer's guide item. The start button on the last page goes on through Utils.startSns.
 */
public class IntroActivity extends AbstractValdavoActivity {

    /**
     * DynamicPagerAdapter holds its pages only weakly, so this list keeps them alive.
     */
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Reaching the intro ends the first launch, so the next start skips the permission screen
        // and goes straight to the home screen.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putBoolean(getString(R.string.pref_key_is_first_launch), false).apply();

        pages.add(new IntroSecondFragment());
        pages.add(new IntroThirdFragment());
        pages.add(new IntroFourthFragment());

        DynamicPagerAdapter adapter = new DynamicPagerAdapter(getSupportFragmentManager());
        for (Fragment page : pages) {
            adapter.add(page);
        }

        ViewPager viewPager = findViewById(R.id.intro_view_pager);
        viewPager.setAdapter(adapter);
    }
}
