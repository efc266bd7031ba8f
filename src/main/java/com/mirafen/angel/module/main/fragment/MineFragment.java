/*
 * Builds the profile tab: it wires the avatar and setting rows to their screens, shows the app
 * version and scales texts by the stored font factor, then loads the user name and avatar from the
 * backend. Returning from the account screen with RESULT_OK reloads that user info. The logout
 * dialog removes the stored member id and token, opens login and finishes the host. Network
 * results arrive on the main thread and their subscriptions are handed to MainActivity, so the
 * fragment expects MainActivity as its host.
 */
package com.mirafen.angel.module.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.bean.BaseRequestBean;
import com.mirafen.angel.bean.mine.UserinfoRes;
import com.mirafen.angel.module.login.LoginActivity;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.mine.activity.AboutUsActivity;
import com.mirafen.angel.module.mine.activity.AccountManageActivity;
import com.mirafen.angel.module.mine.activity.CheckNewActivity;
import com.mirafen.angel.module.mine.activity.SuggestionActivity;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MineFragment extends Fragment {
    private TextView accountTitle;
    private TextView aboutTitle;
    private TextView suggestionTitle;
    private TextView userNameView;
    private ImageView avatarView;
    private RelativeLayout aboutLayout;
    private RelativeLayout suggestionLayout;
    private RelativeLayout checkUpdateLayout;
    private TextView versionText;
    private Button logoutButton;

    /**
     * Reads versionName of this app's own package. If the lookup throws NameNotFoundException, the
     * trace is printed and an empty string is returned, so the label reads "ver ".
     */
    private String getVersionName() {
        PackageManager manager = getActivity().getPackageManager();
            String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         return name;
    }

    private void initViews(View rootView){
        accountTitle = rootView.findViewById(R.id.tv_account);
        aboutTitle = rootView.findViewById(R.id.tv_about);
        suggestionTitle = rootView.findViewById(R.id.tv_suggestion);

        userNameView = rootView.findViewById(R.id.user_name);
        avatarView = rootView.findViewById(R.id.avatar_image);
        // The account screen is started for a result with request code 1 from this fragment, so
        // this fragment's onActivityResult receives the outcome.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        aboutLayout = rootView.findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about, suggestion and update-check rows each just open their screen through
                // the host activity.
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        suggestionLayout = rootView.findViewById(R.id.suggestion_layout);
        suggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SuggestionActivity.class);
                getActivity().startActivity(intent);
            }
        });

        checkUpdateLayout = rootView.findViewById(R.id.check_new_layout);
        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CheckNewActivity.class);
                getActivity().startActivity(intent);
            }
        });

        versionText = rootView.findViewById(R.id.tv_version);
        // getVersionName uses getActivity, so this must run while the fragment is attached.
        versionText.setText("ver "+getVersionName());

        logoutButton = rootView.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // Uses the same pixel-based scaling as the other tabs: each of the six texts is multiplied
        // once by the stored factor, so 36px at 1.5 becomes 54px.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                userNameView.getTextSize()*factor);
        accountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                accountTitle.getTextSize()*factor);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                aboutTitle.getTextSize() * factor);
        suggestionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                suggestionTitle.getTextSize() * factor);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                versionText.getTextSize() * factor);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                logoutButton.getTextSize() * factor);

    }

    public MineFragment() {
    }

    public static MineFragment newInstance(){
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLogoutDialog() {
        // Builds a centered, wrap-content dialog from the dialog_logout layout. Touching outside
        // it cancels it, and the cancel button only dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogDefaultTheme);
        final View view = View.inflate(getActivity(), R.layout.dialog_logout, null);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setContentView(view, layoutParams);
        dialog.setCanceledOnTouchOutside(true);

        TextView titleView = view.findViewById(R.id.title_text);
        titleView.setText(getString(R.string.logout_dialog_title));

        Button cancel = view.findViewById(R.id.dialog_cancel);
        Button confirm = view.findViewById(R.id.dialog_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Clears the stored member id and token before opening login. Finishing the host removes
        // the main screen from the back stack; the dialog is dismissed first so its window goes too.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PrefsStore.remove("sp_memberId");
                PrefsStore.remove("sp_token");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        dialog.show();
    }

    public void loadUserInfo(){
        // Sends an empty base request for the current user's details; the call runs on io and the
        // result is delivered on the main thread.
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        ApiClient.getInstance().getApiService().getUserInfo(baseRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UserinfoRes>((MainActivity)getActivity()) {
                    @Override
                    public void onSuccess(UserinfoRes ret) {
                        // Shows the returned user name and loads the getImage value through Glide,
                        // cropped to a circle, into the avatar.
                        userNameView.setText(ret.getObject().getUserName());
                        Glide.with(getActivity()).load(ret.getObject().getImage())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(avatarView);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                       ((MainActivity)getActivity()).addDisposable(d);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, and the request code is not checked, so any screen
        // started for a result from this fragment that returns OK refreshes the profile.
        if(resultCode == Activity.RESULT_OK){
            loadUserInfo();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_minedinfo, container, false);
        initViews(rootView);
        // User info is requested after the views are bound, so the request runs again each time
        // the view is recreated.
        loadUserInfo();
        return rootView;
    }
}
