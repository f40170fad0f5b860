/*
 * Hosts one nested fragment in a container, picks it from a STARTED_FROM_METHOD string in a
 * bundle, and reports a title for it to the activity. The bundle arrives either as the arguments,
 * which are read in onCreate, or later through setBundle. Both paths read tabIndex and userIdx and
 * call addChildFragment when the method string is non-empty. addChildFragment builds the child,
 * sets title, adds or replaces the child in the container, and pushes the title through the
 * FragmentCommunicator when the hosting PageDepthActivity reports this position as current.
 * position is used as the child's tag and survives recreation through the saved state.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.stringhelper.StringHelper;

public class PageDepthFragment extends Fragment {

    //프래그먼트 관리자 (커뮤니케이터)
    private FragmentCommunicator fragmentCommunicator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first context this fragment sees, so a context passed to newInstance takes
        // precedence over the attached one.
        if (this.context == null) {
            this.context = context;
        }
        // The communicator is only set when the host implements FragmentCommunicator.
        if (context instanceof FragmentCommunicator) {
            fragmentCommunicator = (FragmentCommunicator) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that no title updates reach a detached activity.
        fragmentCommunicator = null;
    }

    /**
     * context and position are not kept in the arguments; position is kept in the saved state.
     * The bundle becomes the arguments and is read again in onCreate.
     */
    public static PageDepthFragment newInstance(Context context, Bundle bundle, int position) {

        PageDepthFragment pageDepthFragment = new PageDepthFragment();

        pageDepthFragment.context = context;
        pageDepthFragment.position = position;



        pageDepthFragment.setArguments(bundle);
        return pageDepthFragment;
    }
    Context context;
    /**
     * -1 means no tab index was given.
     */
    int tabIndex = -1;
    int position = -1;
    String userIdx = "";
    String startedFromMethodName = "";
    String title = "";
    Fragment nestedFragment = null;
    FrameLayout mContainer = null;
    /**
     * Works like the argument path in onCreate, so a later bundle can swap in a different child;
     * absent keys leave tabIndex at -1 and userIdx and startedFromMethodName at null.
     */
    public void setBundle(Bundle bundle){
        if(bundle != null){
            tabIndex = bundle.getInt("tabIndex", -1);
            userIdx = bundle.getString("userIdx", null);
            startedFromMethodName = bundle.getString("STARTED_FROM_METHOD", null);
            if(!StringHelper.isNullOrEmpty(startedFromMethodName)){
                addChildFragment(bundle);
            }

        }
    }
    public void refreshUserChannel(){
        if(nestedFragment != null){
            if(nestedFragment instanceof UserChannelFragment){
                ((UserChannelFragment)nestedFragment).refresh();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored position wins; without saved state the value set by newInstance stays.
            position = savedInstanceState.getInt("pageDepthPosition", position);
        }
        Bundle arguments = getArguments();
        if(arguments != null){
            tabIndex = arguments.getInt("tabIndex", -1);
            userIdx = arguments.getString("userIdx", null);
            startedFromMethodName = arguments.getString("STARTED_FROM_METHOD", null);
            if(!StringHelper.isNullOrEmpty(startedFromMethodName)){
                // At this point mContainer is still null because onCreateView has not run yet, so
                // the child is added rather than replaced.
                addChildFragment(arguments);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_page_depth, container, false);
        mContainer = v.findViewById(R.id.container);
        return v;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageDepthPosition", position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean hasChildFragment(){
        // Checks the views inside the container, not the child fragment manager; it returns false
        // until onCreateView has set mContainer.
        return mContainer != null && mContainer.getChildCount() > 0;
    }
    private void addChildFragment(Bundle bundle){
        // A missing key gives "", so equals cannot be called on null; a value that matches no
        // branch leaves nestedFragment and title unchanged.
        String method = bundle.getString("STARTED_FROM_METHOD", "");


        if(method.equals("locateToFavoriteListPosts")){
            // position falls back to -1 when the bundle has none.
            nestedFragment = FavoriteListPostsFragment.newInstance(bundle.getInt("position", -1));
            title = getString(R.string.title_favorite_posts);




        }else if(method.equals("locateToUserChannel")){
            nestedFragment = UserChannelFragment.newInstance(bundle.getString("userIdx", null));
            // Any exception from the lookup, including one caused by a null user, is printed, and
            // title keeps its previous value.
            try{
                title = ModelManager.getInstance().getUser(bundle.getString("userIdx", null)).getNickname();
            }catch (Exception e){
                e.printStackTrace();
            }


        } else if (method.equals("locateToPostHashtag")){
            nestedFragment =  PostHashTagFragment.newInstance(bundle.getString("hashtag", null),bundle.getString("userIdx", null));
            // For example, the hashtag "cat" gives the title "#cat".
            title = "#" + bundle.getString("hashtag", null);



        } else if(method.equals("locateToUploadedListPosts")){
            nestedFragment = UploadedListPostsFragment.newInstance(bundle.getInt("position", -1), bundle.getInt("viewType", -1) , bundle.getString("title"), bundle.getString("userIdx"), bundle.getString("postIdx"), bundle.getString("metaIdx"), bundle.getString("searchName"));
            title = bundle.getString("title");

        }else if(method.equals("locateToSearch")){
            // The search child gets no arguments, and the title is not changed for it.
            nestedFragment = new SearchFragment();


        }
        // The tag is the position as text; for example, position 2 gives the tag "2".
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if(hasChildFragment()){

            transaction.replace(R.id.container, nestedFragment, String.valueOf(position)).commit();
        }else{
            transaction.add(R.id.container, nestedFragment, String.valueOf(position)).commit();
        }


        // The title is only pushed when this fragment is attached to a PageDepthActivity and that
        // activity reports this position as current.
        if (getContext() instanceof PageDepthActivity && isCurrentFragment()){
            fragmentCommunicator.setActivityTitle(title);


        }
    }

    /**
     * Checks the context given to newInstance, or the attached one when none was given. Returns
     * false when that context is not a PageDepthActivity.
     */
    public boolean isCurrentFragment(){
        if (context instanceof PageDepthActivity) {
            return ((PageDepthActivity)context).isCurrentFragment(position);
        }
        return false;
    }

    public String getTitle(){
        // Stays "" until addChildFragment sets a title.
        return title;
    }
}
