/*
 * Shows the order tab: a toolbar with a title and a search button, and a ViewPager of four order
 * lists linked to a TabLayout with custom tab views. onCreateView must bind the tab views before
 * initTabs, which wires the adapter, the pager and the tab styling. A selected tab is drawn in the
 * primary and accent colors, and an unselected one goes back to the nav color and white.
 * MainActivity pushes order counts into the first two tabs' badges through updateBadges, and
 * requestRefresh asks the activity for a new count request.
 */
package com.mirafen.angel.module.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.main.adapter.OrderPagerAdapter;
import com.mirafen.angel.module.order.activity.OrderSearchActivity;
import com.mirafen.angel.module.order.fragment.CanceledFragment;
import com.mirafen.angel.module.order.fragment.CompletedFragment;
import com.mirafen.angel.module.order.fragment.InProgressFragment;
import com.mirafen.angel.module.order.fragment.SignInFragment;
import com.mirafen.angel.util.PrefsStore;

import java.util.ArrayList;

public class OrderFragment extends Fragment {
    private TextView titleView;
    private ImageButton searchButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Labels of the four pages. Index i pairs with fragments.get(i), and the adapter's page count
     * is this array's length.
     */
    String[] tabTitles = {"待签到", "已接单", "已完成", "已取消"};

    /**
     * Filled by initTabs in the same order as tabTitles.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    private void initTabs(){
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);

        // This order must match tabTitles, because the adapter looks up a title and a fragment by
        // the same position.
        fragments.add(SignInFragment.newInstance());
        fragments.add(InProgressFragment.newInstance());
        fragments.add(CompletedFragment.newInstance());
        fragments.add(CanceledFragment.newInstance());

        // Uses the child fragment manager, so the pages are nested fragments owned by this
        // fragment.
        OrderPagerAdapter adapter = new OrderPagerAdapter(getChildFragmentManager(),
                tabTitles, fragments);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Gives each tab the tab_layout custom view, sets its label and scales its text. The first
        // tab gets the selected look by hand because the selection listener is registered only
        // after this loop.
        for (int i = 0; i < tabTitles.length; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab!= null){
                tab.setCustomView(R.layout.tab_layout);
                TextView textView = tab.getCustomView().findViewById(R.id.tab_text);
                textView.setText(tabTitles[i]);
                if (i == 0){
                    tab.getCustomView().findViewById(R.id.menu_logo).setSelected(true);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tab.getCustomView().findViewById(R.id.focus1).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textView.getTextSize()*factor);
            }
        }

        // On selection the tab's logo is marked selected, its label turns primary and its focus
        // strip turns accent; unselection reverses all three. Reselection does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.menu_logo).setSelected(true);
                TextView txtView = tab.getCustomView().findViewById(R.id.tab_text);
                txtView.setTextColor(getResources().getColor(R.color.colorPrimary));
                tab.getCustomView().findViewById(R.id.focus1).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.menu_logo).setSelected(false);
                TextView txtView = tab.getCustomView().findViewById(R.id.tab_text);
                txtView.setTextColor(getResources().getColor(R.color.tab_nav_color));
                tab.getCustomView().findViewById(R.id.focus1).setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initToolbar(View rootView){
        titleView = rootView.findViewById(R.id.toolbar_title);
        titleView.setText(getActivity().getString(R.string.main_tab_order));

        searchButton = rootView.findViewById(R.id.toolbar_search);
        // The search button is made visible here and given the magnifier icon; a tap opens the
        // order search screen.
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.magnifier_24));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });

        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                titleView.getTextSize()*factor);
    }

    private void bindTabViews(View rootView){
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
    }

    public OrderFragment() {
    }

    public static OrderFragment newInstance(){
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only tabs 0 and 1 get badges. A count above zero is shown as text; zero or a negative count
     * hides the badge. For example, (5, 0) shows "5" on the first tab and hides the second tab's
     * badge. tabLayout is bound in onCreateView, so the view must exist before this is called.
     */
    public void updateBadges(final int signInCount, final int inProgCount){
        for (int i = 0; i < tabTitles.length; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab!= null){
                if(i==0){
                    TextView txtSign = tab.getCustomView().findViewById(R.id.tab_badge);
                    if (signInCount>0){
                        txtSign.setVisibility(View.VISIBLE);
                        txtSign.setText(String.valueOf(signInCount));
                    }else{
                        txtSign.setVisibility(View.GONE);
                    }
                }
                if (i==1){
                    TextView txtProc = tab.getCustomView().findViewById(R.id.tab_badge);
                    if (inProgCount>0){
                        txtProc.setVisibility(View.VISIBLE);
                        txtProc.setText(String.valueOf(inProgCount));
                    }else{
                        txtProc.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Assumes the host is MainActivity, which makes the request and updates the badges.
     */
    public void requestRefresh(){
        ((MainActivity)getActivity()).refreshOrderData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        // The toolbar is set up first, then the tab views are bound, because initTabs needs
        // tabLayout and viewPager.
        initToolbar(rootView);
        bindTabViews(rootView);
        initTabs();
        return rootView;
    }
}
