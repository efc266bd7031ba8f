/*
 * Shows the angel tab's page: it inflates fragment_angel, sets the toolbar title from a string
 * resource and scales the title by the stored font factor. newInstance attaches an empty argument
 * bundle.
 */
package com.mirafen.angel.module.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.util.PrefsStore;

public class AngelFragment extends Fragment {
    private TextView titleView;

    private void initViews(View view){
        titleView = view.findViewById(R.id.toolbar_title);
        // getActivity supplies the string, so this must run after attach, as it does from
        // onCreateView.
        titleView.setText(getActivity().getString(R.string.main_tab_angel));
        // The title's pixel size is multiplied once by the factor, so 48px at 1.25 becomes 60px.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                titleView.getTextSize()*factor);
    }

    public AngelFragment() {
    }

    public static AngelFragment newInstance(){
        AngelFragment fragment = new AngelFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_angel, container, false);
        initViews(rootView);
        return rootView;
    }
}
