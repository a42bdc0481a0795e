/*
 * Shows the stored account identifier and a real-name verification badge, and opens
 * VerifyNameActivity when the badge is tapped. The identifier is reread from preferences on every
 * resume. The badge is driven by local broadcasts: the receiver registered in onActivityCreated
 * routes success and failure actions to handlers that restyle the badge and cache the state and
 * result. startVerifyName forwards those cached values, so the verification screen gets whatever
 * the last non-null account info reported. The receiver is removed again in onDestroy.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.FragmentAccountDataInfoBinding;
import app.log.Logger;
import app.util.IntentUtils;
import app.util.PreferenceUtil;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;

public class AccountDataInfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Stays null until onCreateView binds the inflated view, and every method that touches a view
     * dereferences it without a check, so none of them may run before that.
     */
    public FragmentAccountDataInfoBinding binding = null;
    public String accountUid = "";

    //存放实名状态信息
    public int realAuthState = -1;
    /**
     * -1 and the empty string mean no account info has arrived yet; both are overwritten only when
     * showRealAuthState gets a non-null act, so a failure keeps the previous values.
     */
    public String realAuthResult = "";

    /**
     * Created once with the fragment, so registration and both unregistrations act on this same
     * instance.
     */
    public BroadcastReceiver accountReceiver = new AccountInfoReceiver();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(accountReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading on every resume picks up an identifier stored while the fragment was not in
        // front.
        showAccountUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_data_info, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void initListeners() {
        binding.tvVerifiedName.setOnClickListener(this);
    }


    @Override
    public void initViews() {
        // This boolean resource decides whether the badge is shown at all; while it is GONE,
        // onClick never sees its id.
        if (getResources().getBoolean(R.bool.account_ui_verify)) {
            binding.tvVerifiedName.setVisibility(View.VISIBLE);
        } else {
            binding.tvVerifiedName.setVisibility(View.GONE);
        }
    }

    public final void startVerifyName() {
        Intent intent = new Intent(getActivity(), VerifyNameActivity.class);
        // Before any account info arrives these extras carry -1 and an empty string.
        intent.putExtra("realauth_state", realAuthState);
        intent.putExtra("realauth_result", realAuthResult);
        startActivity(intent);
    }

    public final void showAccountUid() {
        accountUid = PreferenceUtil.getString2("phonenum", "");
        Logger.getInstance().debugTagged("Account", "account uid -> " + accountUid);
        if(!TextUtils.isEmpty(accountUid)) {
            // The label comes from the string resource and the identifier is appended after two
            // spaces, e.g. uid 12345 gives the label then "  12345"; on an empty uid the view
            // keeps its earlier text.
            binding.tvAccount.setText(R.string.account_colon);
            binding.tvAccount.append("  " + accountUid);
        } else {
            Logger.getInstance().errorTagged("Account", "get account uid empty");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must stay paired with the unregister in onDestroy, which removes this same receiver instance.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(accountReceiver);
        // Unregistering just before this means a second onActivityCreated on this instance leaves
        // one registration, not two that would each handle every broadcast.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(accountReceiver, IntentUtils.createIntentFilter(
                        "ACTION_ACCOUNT_INFO_SUCCESS",
                        "ACTION_ACCOUNT_INFO_FAIL"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_verified_name:{
                startVerifyName();
            }
            break;
        }
    }

    /**
     * A null act only clears the text; the color, background and cached state from an earlier call
     * stay as they were.
     */
    public final void showRealAuthState(UserAccountInfoBean.ActInfoBean act) {
        if(act == null) {
            binding.tvVerifiedName.setText("");
        } else {
            //实名认证状态:0--未提交资料，1--审核中，2--失败，3--成功
            realAuthState = act.getRealauthState();
            realAuthResult = act.getRealauthResult();
            // A state outside 0 to 3 matches no case and leaves the badge unchanged, although it
            // has already been cached above.
            switch (realAuthState) {
                case 0: {
                    binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.not_verify));
                    binding.tvVerifiedName.setText(R.string.not_verified_name);
                    binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verify_not);
                }
                break;
                case 1: {
                    binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.is_verifing));
                    binding.tvVerifiedName.setText(R.string.is_verifing);
                    binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verifing);
                }
                break;
                case 2: {
                    binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.verify_fail));
                    binding.tvVerifiedName.setText(R.string.verify_name_fail);
                    binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verify_fail);
                }
                break;
                case 3: {
                    binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.verified_name));
                    binding.tvVerifiedName.setText(R.string.has_verified_name);
                    binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verified_name);
                }
                break;
            }
        }
    }

    public final void handleFailure(Intent intent) {
        // Returns before any view update when isAdded() is false.
        if(!isAdded()) {
            return;
        }

        if(IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
            String msg = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
            Logger.getInstance().error("account info request error:" + msg);
        }
        // Failure goes through the null path, so the badge text is cleared but the cached state
        // still reaches VerifyNameActivity.
        showRealAuthState(null);
    }

    public final void handleSuccess(Intent intent) {
        // A broadcast can arrive while the fragment is not added; getResources inside
        // showRealAuthState would then throw, so this returns first.
        if(!isAdded()) {
            return;
        }

        if(IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            // If the key is present but holds null, showRealAuthState takes its null branch just
            // like the else below.
            UserAccountInfoBean.ActInfoBean act = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
            showRealAuthState(act);
        } else {
            showRealAuthState(null);
        }
    }

    /**
     * Being an inner class, it calls the fragment's handlers directly and keeps a reference to the
     * fragment until it is unregistered.
     */
    public class AccountInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in onActivityCreated are delivered here.
            switch (intent.getAction()) {
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    handleSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    handleFailure(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
