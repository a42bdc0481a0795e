package net.zaltatro.uuwifi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zaltatro.app.base.BaseFragment;

/**
 * Info child for the phone flag. c returns null and the other overrides are empty.
 */
public class AccountSipInfoFragment extends BaseFragment {

    @Override
    public View c(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void n(Bundle savedInstanceState) {

    }

    @Override
    public void e0() {

    }

    @Override
    public void f0() {

    }
}
