/*
 * Fills the account tab's logged-out container, and a tap on its content area opens LoginActivity.
 * It keeps no login state; the parent's setLoggedIn decides when its container is visible.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.ContentBaseBinding;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

public class AccountUnloginFragment extends BaseFragment implements View.OnClickListener{

    public ContentBaseBinding binding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_unlogin, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void initListeners() {
        // Only contentLayout is wired; onClick matches its click by the ll_unlogin id.
        binding.contentLayout.setOnClickListener(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_unlogin:
                // The intent is built from getContext() and starts the login screen with no flags
                // or extras.
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                break;
        }
    }
}
