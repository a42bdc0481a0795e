package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import app.util.DialogHelper;

/**
 * Base for the fragments. Subclasses inflate their view in onCreateView and set up their data in
 * onActivityCreated; after that, each time the view has been created, initViews sets the views' first
 * state and initListeners attaches the listeners, so both can use what onActivityCreated built (adapters,
 * receivers). onViewStateRestored is called by the support library right after
 * onActivityCreated.
 */
public class BaseFragment extends Fragment implements DialogHelper.DialogListener {

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        //初始化视图
        initViews();
        //设置监听
        initListeners();
    }

    /**
     * Listener hook: attaches the listeners of the views. Runs after initViews.
     */
    public void initListeners() {
    }

    /**
     * View hook: sets the views' first state. Runs after onActivityCreated, once per created view.
     */
    public void initViews() {
    }

    //对话框点击事件回调方法
    @Override
    public void onPositiveClick(int dialogId) {
        Log.d("BaseFragment", "dialog positive btn click");
    }

    //对话框点击事件回调方法
    @Override
    public void onNegativeClick(int dialogId) {
        Log.d("BaseFragment", "dialog negative btn click");
    }
}
