/*
 * Supplies the main screen's pager pages and its tab icons. The constructor builds three fragments
 * up front, including the channel page for the user id that AccountManager returns, and getItem
 * returns them from a map keyed by MainPageType constants. getCount reports five pages, and
 * positions without a stored fragment, 2 (TAKE) and 3 (SHOP), get the home fragment.
 * bindCustomView sets a tab's icon from getIcon inside the layout named by getCustomView.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.MyVideoFragment;
import com.elmevik.anibearar.fragments.SortingTabsFragment;
import com.elmevik.anibearar.fragments.UserChannelFragment;
import com.elmevik.anibearar.managers.AccountManager;

import java.util.concurrent.ConcurrentHashMap;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the fragment instances so each page returns the same object every time it is asked
     * for.
     */
    private ConcurrentHashMap<Integer, Fragment> fragmentHashMap = new ConcurrentHashMap<>();

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        fragmentHashMap.put(MainPageType.HOME, SortingTabsFragment.newInstance());
        fragmentHashMap.put(MainPageType.MYVIDEO, new MyVideoFragment());
        fragmentHashMap.put(MainPageType.MYPAGE, UserChannelFragment.newInstance(AccountManager.getInstance().getUserIdx(context)));
    }

    @Override
    public Fragment getItem(int position) {
        return createMainPageFragment(position);
    }

    private Fragment createMainPageFragment(int position){
        switch (position){
            case MainPageType.HOME:
                return fragmentHashMap.get(MainPageType.HOME);
            case MainPageType.MYVIDEO:
                return fragmentHashMap.get(MainPageType.MYVIDEO);

            case MainPageType.MYPAGE:
                return fragmentHashMap.get(MainPageType.MYPAGE);
            default:
                // Any position not listed above, including 2 and 3, gets the home fragment.
                return fragmentHashMap.get(MainPageType.HOME);
        }
    }

    @Override
    public int getCount() {
        return MainPageType.COUNT;
    }

    public void bindCustomView(View view, int position) {
        // The view passed in must contain an ImageView with the id icon.
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(getIcon(position));
    }

    public int getCustomView() {
        return R.layout.tab_main;
    }

    public int getIcon(int position) {
        switch (position) {
            case MainPageType.HOME:
                return R.drawable.ic_tab01;
            case MainPageType.TAKE:
                return R.drawable.bottombar_btn_03_take_nor;
            case MainPageType.MYVIDEO:
                return R.drawable.selector_posting_image;
            case MainPageType.SHOP:
                return R.drawable.ic_tab04;
            default:
                // Position 4 (MYPAGE) and any unknown position use this icon.
                return R.drawable.ic_channel01;
        }
    }

    /**
     * The constants are tab positions, not declaration order: MYVIDEO is 1 and TAKE is 2, and
     * COUNT is the number of tabs.
     */
    public interface MainPageType {
        int HOME = 0;
        int TAKE = 2;
        int MYVIDEO = 1;
        int SHOP = 3;
        int MYPAGE = 4;
        int COUNT = 5;
    }
}
