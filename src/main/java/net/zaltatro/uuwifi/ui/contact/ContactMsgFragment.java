/*
 * Inflates fragment_contact_detail_msg and binds it, and holds no data of its own: it reads no
 * arguments, and its lifecycle overrides only call the superclass.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.FragmentContactDetailMsgBinding;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;

public class ContactMsgFragment extends BaseFragment {

    public ContactMsgFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_detail_msg, container, false);
        // The binding lives only in this local, so no other method of the fragment can reach its
        // views.
        FragmentContactDetailMsgBinding binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
