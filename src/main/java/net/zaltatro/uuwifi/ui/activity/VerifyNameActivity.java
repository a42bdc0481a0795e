/*
 * Collects a user's real-name verification data, which is personal fields, a country, a credential
 * type and number, a credential photo, an attached photo and an optional video or selfie, and
 * submits it through RealAuthManager. The overridden hooks inflate and inject the views, pick
 * which sections are visible from boolean resources, load the cached uid and secret, register a
 * local broadcast receiver and apply the review state passed in the launching intent. Each upload
 * control opens a gallery-or-camera dialog whose request code, from 1 to 9, is routed by
 * onActivityResult to a handler that stores a file path and shows a thumbnail. submitVerifyInfo
 * validates the fields in a fixed order, starts the upload, shows a progress dialog and disables
 * the commit button. VerifyInfoReceiver then reports progress and either finishes the screen on
 * success or re-enables the button on failure.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.model.Country;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.BitmapUtils;
import net.zaltatro.app.util.DensityUtils;
import net.zaltatro.app.util.DeviceUtils;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.PreferenceUtils;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.log.Logger;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.AccountUtils;
import net.zaltatro.uuwifi.RealAuthManager;
import net.zaltatro.uuwifi.constant.CacheKeys;
import net.zaltatro.uuwifi.constant.IntentKeys;
import net.zaltatro.uuwifi.constant.PathConfig;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.Register_Attendant_DetailActivity;

import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the one click listener for every clickable view, so onClick dispatches on the view id
 * and any new clickable view needs both a listener in setListeners and a case there.
 */
public class VerifyNameActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ib_verify_name_back)
    private ImageButton backButton;
    @ViewInject(R.id.tv_my_account)
    private TextView accountView;
    /**
     * Read only when R.bool.verifyBaseInfo is true; otherwise submitVerifyInfo sends a placeholder
     * name instead.
     */
    @ViewInject(R.id.et_my_name)
    private EditText nameInput;
    /**
     * The male and female radios map to the gender codes "M" and "F" on submit; with neither
     * checked the gender stays empty and, when base info is required, submission stops.
     */
    @ViewInject(R.id.rb_gender_male)
    private RadioButton maleRadio;
    @ViewInject(R.id.rb_gender_female)
    private RadioButton femaleRadio;
    @ViewInject(R.id.et_my_age)
    private EditText ageInput;
    /**
     * Its text is both what the user sees and the nationality that is submitted; it changes only
     * when the country picker returns a named country, and empty text blocks submission.
     */
    @ViewInject(R.id.tv_my_country)
    private TextView countryView;
    /**
     * Its text is sent as the credential type, so the label chosen in showCredentialTypeDialog is
     * exactly what the server receives.
     */
    @ViewInject(R.id.tv_my_credential_type)
    private TextView credentialTypeView;
    /**
     * Turns red whenever its length is not 18, and submitVerifyInfo rejects any other length with
     * a toast.
     */
    @ViewInject(R.id.et_my_credential_number)
    private EditText credentialNumberInput;

    /**
     * 隐藏认证必填项时下面这些视图需要收起来
     */
    @ViewInject(R.id.ll_name)
    private LinearLayout nameLayout;
    /**
     * Hidden together with nameLayout and ageLayout when R.bool.verifyBaseInfo is false, matching
     * the placeholder values used on submit.
     */
    @ViewInject(R.id.ll_gender)
    private LinearLayout genderLayout;
    @ViewInject(R.id.ll_age)
    private LinearLayout ageLayout;

    /**
     * Shows a 35dp thumbnail of the chosen credential photo; tapping it opens the
     * gallery-or-camera dialog for request codes 2 and 5.
     */
    @ViewInject(R.id.iv_upload_pic)
    private ImageView uploadPicView;
    @ViewInject(R.id.iv_upload_pic_help)
    private ImageView uploadPicHelpView;
    /**
     * Thumbnail and trigger for the attached photo, which uses request codes 3 and 6.
     */
    @ViewInject(R.id.iv_upload_second_pic)
    private ImageView uploadSecondPicView;
    /*上传动态视频的部分*/
    @ViewInject(R.id.rl_upload_video)
    private RelativeLayout uploadVideoLayout;
    /**
     * Shows a micro video thumbnail once a video is chosen through request codes 4 or 7.
     */
    @ViewInject(R.id.iv_my_upload_video)
    private ImageView myUploadVideoView;
    @ViewInject(R.id.iv_my_upload_video_help)
    private ImageView myUploadVideoHelpView;

    /*上传自拍照的部分*/
    @ViewInject(R.id.rl_upload_picture)
    private RelativeLayout uploadPictureLayout;
    /**
     * The selfie picture shares videoPath and videoTempPath with the video section; only one of
     * the two sections is visible, chosen by R.bool.verifyVideoOrPirture.
     */
    @ViewInject(R.id.iv_my_upload_picture)
    private ImageView myUploadPictureView;
    @ViewInject(R.id.iv_my_upload_picture_help)
    private ImageView myUploadPictureHelpView;

    /**
     * Each tap flips agreedToProtocol and swaps the check image; submission is refused while it is
     * unchecked.
     */
    @ViewInject(R.id.iv_register_agreeprotocol)
    private ImageView agreeProtocolView;
    @ViewInject(R.id.tv_register_attendant_detail)
    private TextView attendantDetailView;
    @ViewInject(R.id.btn_my_commit)
    private Button commitButton;

    /**
     * Banner for the current review state; hidden when the state is 0, otherwise filled in by
     * initData.
     */
    @ViewInject(R.id.rl_realauth_state)
    private RelativeLayout realauthStateLayout;
    @ViewInject(R.id.tv_verify_status_content)
    private TextView verifyStatusView;
    /**
     * Given its text only in the failed state 2; the reason view below it is shown only when a
     * non-empty reason arrived.
     */
    @ViewInject(R.id.tv_fail_reason)
    private TextView failReasonLabelView;
    @ViewInject(R.id.tv_fail_reason_content)
    private TextView failReasonView;

    /**
     * Read from the "cachevalue" preferences with an empty-string default; it is shown in
     * accountView and passed to the upload.
     */
    private String uid;
    /**
     * Passed with the upload but never displayed; like uid, it defaults to an empty string when
     * nothing is cached.
     */
    private String cachedSecret;

    //证件照片
    private String homePhotoPath = null;
    //基本信息的附属图片
    private String attachPhotoPath = null;
    //视频认证的视频文件或自拍照文件
    private String videoPath = null;
    //基本信息附属图片拍照时的缓存位置
    private String attachPhotoTempPath = null;
    //证件照片拍照时的缓存位置
    private String homePhotoTempPath = null;
    //拍摄视频或自拍照时的缓存位置
    private String videoTempPath = null;
    //是否同意认证协议，默认同意
    private boolean agreedToProtocol = true;
    //实名认证审核失败原因
    private String realauthResult;
    //实名认证状态
    private int realauthState = -1;

    /**
     * 上传进度对话框
     */
    private ProgressDialog progressDialog;

    /**
     * Created with the activity, registered in initData and unregistered in onDestroy; as an inner
     * class it updates progressDialog and commitButton directly.
     */
    private BroadcastReceiver verifyInfoReceiver = new VerifyInfoReceiver();

    /**
     * On API 19 and above makes the status bar translucent and tints it, then inflates the layout;
     * injection has to come after setContentView because it looks the annotated ids up in the
     * inflated view tree.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        //顶部标题栏颜色处理逻辑
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // The translucent flag lets the window draw beneath the status bar, which is why a
            // status-bar colour is applied right after.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            com.a.a.a systemBarTintManager = new com.a.a.a(this);
            systemBarTintManager.au(true);
            // 4.4以上设置状态栏颜色
            systemBarTintManager.ep(ContextCompat.getColor(this, R.color.title_color));
        }
        setContentView(R.layout.activity_verify_name);
        // Binds every @ViewInject field; any view access before this line would hit null fields.
        x.view().inject(this);
    }

    /**
     * Resource booleans decide the layout: verifyVideoOrPirture true shows the video section and
     * hides the selfie section, false does the reverse, and verifyBaseInfo toggles the name,
     * gender and age rows together.
     */
    @Override
    protected void initViews() {
        //展示上传图片还是视频
        if(getResources().getBoolean(R.bool.verifyVideoOrPirture)){
            uploadVideoLayout.setVisibility(View.VISIBLE);
            uploadPictureLayout.setVisibility(View.GONE);
        } else {
            uploadVideoLayout.setVisibility(View.GONE);
            uploadPictureLayout.setVisibility(View.VISIBLE);
        }
        //实名认证第一步有无基本信息项
        if(getResources().getBoolean(R.bool.verifyBaseInfo)){
            nameLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
        } else {
            nameLayout.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            ageLayout.setVisibility(View.GONE);
        }

        // Horizontal progress with a maximum of 100, matching the percent values carried by
        // ACTION_VERIFY_INFO_PROCESS; it cannot be cancelled, so only the receiver closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);//写死的
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取当前用户信息
        uid = PreferenceUtils.getString("cachevalue", CacheKeys.KEY_UID, "");
        cachedSecret = PreferenceUtils.getString("cachevalue", CacheKeys.KEY_SECRET, "");
        //设置用户帐号
        accountView.setText(uid);
        //注册广播接收实名认证的上传与结果信息
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyInfoReceiver, IntentUtils.createIntentFilter(
                "ACTION_VERIFY_INFO_SUCCESS",
                "ACTION_VERIFY_INFO_PROCESS",
                "ACTION_VERIFY_INFO_FAIL"));

        // When an extra is missing, realauthState stays -1 and realauthResult stays null; with -1
        // none of the branches below match, the button stays enabled and the banner keeps the
        // layout's own text and visibility.
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "realauth_state")) {
            realauthState = intent.getIntExtra("realauth_state", -1);
        }
        if (IntentUtils.hasExtra(intent, "realauth_result")) {
            realauthResult = intent.getStringExtra("realauth_result");
        }

        //这里初始化为能提交的状态，后边根据实名认证状态，去调整具体可用性
        commitButton.setSelected(true);
        //审核中或已通过时，除非允许重新提交，否则不能再提交认证
        if ((realauthState == 1 || realauthState == 3)
                && !AccountUtils.isResubmitAllowed()) {
            // States 1 (in review) and 3 (verified) lock submission unless
            // AccountUtils.isResubmitAllowed() returns true; clearing the selected state also
            // changes the button's drawable state.
            commitButton.setEnabled(false);
            commitButton.setSelected(false);
        }
        // State mapping: 0 hides the banner, 1 shows in-review text, 2 shows failure text plus an
        // optional reason, 3 shows verified text.
        if (realauthState == 0) {//未认证
            realauthStateLayout.setVisibility(View.GONE);
        } else if (realauthState == 1) {//待审核或者审核中
            verifyStatusView.setText(R.string.is_verifing);
        } else if (realauthState == 2) {//审核失败
            verifyStatusView.setText(R.string.verify_name_fail);
            failReasonLabelView.setText(R.string.verify_fail_reason);
            // A failure with no reason text hides the reason view instead of showing an empty
            // line.
            if (!TextUtils.isEmpty(realauthResult)) {
                failReasonView.setText(realauthResult);
                failReasonView.setVisibility(View.VISIBLE);
            } else {
                failReasonView.setVisibility(View.GONE);
            }
        } else if (realauthState == 3) {//审核完成
            verifyStatusView.setText(R.string.has_verified_name);
        }
    }

    /**
     * Wires every clickable view to onClick and adds live length feedback to the credential
     * number.
     */
    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        countryView.setOnClickListener(this);
        credentialTypeView.setOnClickListener(this);
        uploadPicView.setOnClickListener(this);
        //第二张上传照片
        uploadSecondPicView.setOnClickListener(this);
        uploadPicHelpView.setOnClickListener(this);
        //视频认证
        myUploadVideoView.setOnClickListener(this);
        myUploadVideoHelpView.setOnClickListener(this);
        //自拍照认证
        myUploadPictureView.setOnClickListener(this);
        myUploadPictureHelpView.setOnClickListener(this);

        agreeProtocolView.setOnClickListener(this);
        attendantDetailView.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Recolours on every edit. For example, while 17 characters are typed the text is red, the
        // 18th character turns it to the normal colour and a 19th turns it red again; this is only
        // visual, since the real check happens on submit.
        credentialNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 18) {//证件号18位的
                    credentialNumberInput.setTextColor(getResources().getColor(R.color.color_tv_secend));
                } else {
                    credentialNumberInput.setTextColor(Color.RED);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each case delegates to one helper, except the protocol toggle, which is handled inline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_verify_name_back:
                finish();
                break;
            case R.id.tv_my_country:
                openCountryPicker();
                break;
            case R.id.tv_my_credential_type:
                showCredentialTypeDialog();
                break;
            case R.id.iv_upload_pic:
                showHomePhotoDialog();
                break;
            case R.id.iv_upload_pic_help:
                showIdentityCardHelp();
                break;
            case R.id.iv_upload_second_pic:
                showAttachPhotoDialog();
                break;
            case R.id.iv_my_upload_video:
                showVideoDialog();
                break;
            case R.id.iv_my_upload_video_help:
                showSelfVideoHelp();
                break;
            case R.id.iv_my_upload_picture:
                showPictureDialog();
                break;
            case R.id.iv_my_upload_picture_help:
                showSelfPictureHelp();
                break;
            case R.id.btn_my_commit:
                submitVerifyInfo();
                break;
            case R.id.iv_register_agreeprotocol:
                // Toggles the agreement flag and keeps the check image in step with it, so the
                // image always reflects what submitVerifyInfo will check.
                if (agreedToProtocol) {
                    agreedToProtocol = false;
                    agreeProtocolView.setImageResource(R.drawable.hook_unselected);
                } else {
                    agreedToProtocol = true;
                    agreeProtocolView.setImageResource(R.drawable.hook_selected_green);
                }
                break;
            case R.id.tv_register_attendant_detail:
                startActivity(new Intent(this, Register_Attendant_DetailActivity.class));
                break;
        }
    }

    /**
     * Only the camera temp paths are saved, because the camera result handlers build a File from
     * these fields; if the activity is recreated while the camera app is open, the paths have to
     * survive for codes 5, 6, 7 and 9 to find the captured file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("homePhotoTempPath", homePhotoTempPath);
        outState.putString("attachPhotoTempPath", attachPhotoTempPath);
        outState.putString("videoTempPath", videoTempPath);
    }

    /**
     * Restores the three temp paths written in onSaveInstanceState before any pending
     * onActivityResult reads them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        homePhotoTempPath = savedInstanceState.getString("homePhotoTempPath");
        attachPhotoTempPath = savedInstanceState.getString("attachPhotoTempPath");
        videoTempPath = savedInstanceState.getString("videoTempPath");
    }

    /**
     * Unregisters the receiver registered in initData so no broadcast reaches views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyInfoReceiver);
        super.onDestroy();
    }

    /**
     * Returns the text from the last dot onward, dot included, or an empty string when there is no
     * dot; for example "/sdcard/a.png" gives ".png" and "/sdcard/photo" gives "".
     */
    private static String extensionOf(String path) {
        int dot = path.lastIndexOf(".");
        return dot < 0 ? "" : path.substring(dot);
    }

    /**
     * 打开国家列表，选择结果通过请求码1返回
     */
    private void openCountryPicker() {
        // Starts the country list for request code 1; the reply is read in onActivityResult under
        // IntentKeys.KEY_COUNTRY.
        Intent pickerIntent = new Intent(this, CountriesListActivity.class);
        pickerIntent.putExtra("activitytoCountryListActivity", new int[]{4});
        startActivityForResult(pickerIntent, 1);
    }

    /**
     * resultCode is never checked; each handler decides success by whether data is null, by the
     * "-1" path sentinel, or by whether the camera output file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //选择国家
            case 1:
                // Only a returned Country with a non-empty name updates the text, so cancelling
                // the picker keeps the previous country.
                if (IntentUtils.hasExtra(data, IntentKeys.KEY_COUNTRY)) {
                    Country selectedCountry = (Country) data.getSerializableExtra(IntentKeys.KEY_COUNTRY);
                    if (selectedCountry != null && !TextUtils.isEmpty(selectedCountry.getName())) {
                        countryView.setText(selectedCountry.getName());
                    }
                }
                break;
            //从相册选择证件照
            case 2:
                handleHomePhotoResult(data);
                break;
            //从相册选择附属照片
            case 3:
                handleAttachPhotoResult(data);
                break;
            //从相册选择视频认证的视频
            case 4:
                handleVideoResult(data);
                break;
            //拍摄证件照
            case 5:
                handleHomePhotoCameraResult(data);
                break;
            //拍摄附属照片
            case 6:
                handleAttachPhotoCameraResult(data);
                break;
            //拍摄视频
            case 7:
                handleVideoCameraResult(data);
                break;
            //从相册选择自拍照
            case 8:
                handlePictureResult(data);
                break;
            //拍摄自拍照
            case 9:
                handlePictureCameraResult(data);
                break;
        }
    }

    /**
     * Gallery result for the credential photo: a null intent or a "-1" path means nothing was
     * chosen. Otherwise the file is copied into the cache under a timestamped name; for example
     * picking "/sdcard/a.png" at millisecond 1000 gives CACHE_DIR + "homePhoto_1000.png.jpg".
     */
    private void handleHomePhotoResult(Intent data) {
        //未选择图片
        if (data == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
        } else {
            String pathFromUri = IntentUtils.getImagePath(this, data);
            Logger.getInstance().debug("home photo path ->" + pathFromUri);
            if (pathFromUri.equals("-1")) {
                ToastUtils.show(getString(R.string.toast_not_selected_image));
            } else {
                //把图片复制到应用缓存文件内
                String endPath = PathConfig.CACHE_DIR + "homePhoto" + "_"
                        + System.currentTimeMillis()
                        + extensionOf(pathFromUri)
                        + ".jpg";
                // homePhotoPath changes only when the copy succeeds, so a failed copy keeps any
                // earlier selection and shows a toast asking to choose again.
                boolean copyResult = FileUtil.copy(pathFromUri, endPath);
                if (copyResult) {
                    homePhotoPath = endPath;
                    // Decodes the image at 35dp by 35dp so only a small bitmap is held for the
                    // thumbnail.
                    uploadPicView.setImageBitmap(BitmapUtils.decodeBitmap(homePhotoPath,
                            DensityUtils.dpToPx(35), DensityUtils.dpToPx(35)));
                } else {
                    ToastUtils.show(getString(R.string.re_select_photo));
                }
            }
        }
    }

    /**
     * The camera intent carries no usable data here; success means a file now exists at
     * homePhotoTempPath, which was set just before the camera was launched. The captured file is
     * used in place, without copying.
     */
    private void handleHomePhotoCameraResult(Intent data) {
        File file = new File(homePhotoTempPath);
        if (file.exists()) {
            homePhotoPath = homePhotoTempPath;
            uploadPicView.setImageBitmap(BitmapUtils.decodeBitmap(homePhotoPath,
                    DensityUtils.dpToPx(35), DensityUtils.dpToPx(35)));
        } else {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
        }
    }

    /**
     * Same flow as handleHomePhotoResult but for request code 3, the "attachPhoto" prefix,
     * attachPhotoPath and the second thumbnail.
     */
    private void handleAttachPhotoResult(Intent data) {
        if (data == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
        } else {
            String pathFromUri = IntentUtils.getImagePath(this, data);
            Logger.getInstance().debug("appendix photo path ->" + pathFromUri);
            if (pathFromUri.equals("-1")) {
                ToastUtils.show(getString(R.string.toast_not_selected_image));
            } else {
                String endPath = PathConfig.CACHE_DIR + "attachPhoto" + "_"
                        + System.currentTimeMillis()
                        + extensionOf(pathFromUri)
                        + ".jpg";
                boolean copyResult = FileUtil.copy(pathFromUri, endPath);
                if (copyResult) {
                    attachPhotoPath = endPath;
                    uploadSecondPicView.setImageBitmap(BitmapUtils.decodeBitmap(attachPhotoPath,
                            DensityUtils.dpToPx(35),DensityUtils.dpToPx(35)));
                } else {
                    ToastUtils.show(getString(R.string.re_select_photo));
                }
            }
        }
    }

    /**
     * Adopts the captured attached photo if the camera wrote a file at attachPhotoTempPath;
     * otherwise reports that no image was chosen.
     */
    private void handleAttachPhotoCameraResult(Intent data) {
        File file = new File(attachPhotoTempPath);
        if (file.exists()) {
            attachPhotoPath = attachPhotoTempPath;
            uploadSecondPicView.setImageBitmap(BitmapUtils.decodeBitmap(attachPhotoPath,
                    DensityUtils.dpToPx(35), DensityUtils.dpToPx(35)));
        } else {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
        }
    }

    /**
     * Gallery video result: resolves the path with getVideoPath, copies the file into the cache
     * with a ".mp4" suffix added after the original extension, and builds a MediaStore micro-kind
     * thumbnail instead of decoding a bitmap.
     */
    private void handleVideoResult(Intent data) {
        if (data == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_vedio));
        } else {
            String pathFromUri = IntentUtils.getVideoPath(this, data);
            Logger.getInstance().debug("onActivityResult: video path -> " + pathFromUri);
            if (pathFromUri.equals("-1")) {
                ToastUtils.show(getString(R.string.toast_not_selected_vedio));
            } else {
                //把视频复制到应用缓存文件内
                String endPath = PathConfig.CACHE_DIR + "video" + "_"
                        + System.currentTimeMillis()
                        + extensionOf(pathFromUri)
                        + ".mp4";
                boolean copyResult = FileUtil.copy(pathFromUri, endPath);
                if (copyResult) {
                    videoPath = endPath;
                    //获取视频的缩略图
                    myUploadVideoView.setImageBitmap(BitmapUtils.createVideoThumbnail(videoPath,
                            MediaStore.Images.Thumbnails.MICRO_KIND));
                } else {
                    ToastUtils.show(getString(R.string.re_select_video));
                }
            }
        }
    }

    /**
     * Adopts the recorded video at videoTempPath if it exists; the thumbnail is made from the
     * video file itself.
     */
    private void handleVideoCameraResult(Intent data) {
        File file = new File(videoTempPath);
        if (file.exists()) {
            videoPath = videoTempPath;
            myUploadVideoView.setImageBitmap(BitmapUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MICRO_KIND));
        } else {
            ToastUtils.show(getString(R.string.toast_not_selected_vedio));
        }
    }

    /**
     * Gallery selfie result for request code 8; it writes videoPath, the same field the video
     * section uses, under a "video" prefix with a ".jpg" suffix, so whichever section is visible
     * supplies the optional third upload file.
     */
    private void handlePictureResult(Intent data) {
        if (data == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
        } else {
            String pathFromUri = IntentUtils.getImagePath(this, data);
            Logger.getInstance().debug("appendix photo path ->" + pathFromUri);
            if (pathFromUri.equals("-1")) {
                ToastUtils.show(getString(R.string.toast_not_selected_image));
            } else {
                String endPath = PathConfig.CACHE_DIR + "video" + "_"
                        + System.currentTimeMillis()
                        + extensionOf(pathFromUri)
                        + ".jpg";
                boolean copyResult = FileUtil.copy(pathFromUri, endPath);
                if (copyResult) {
                    videoPath = endPath;
                    myUploadPictureView.setImageBitmap(BitmapUtils.decodeBitmap(videoPath,
                            DensityUtils.dpToPx(35),DensityUtils.dpToPx(35)));
                } else {
                    ToastUtils.show(getString(R.string.re_select_photo));
                }
            }
        }
    }

    /**
     * Camera selfie result for request code 9; it reads videoTempPath, which showPictureDialog
     * sets to a ".jpg" path before launching the camera.
     */
    private void handlePictureCameraResult(Intent data) {
        File file = new File(videoTempPath);
        if (file.exists()) {
            videoPath = videoTempPath;
            myUploadPictureView.setImageBitmap(BitmapUtils.decodeBitmap(videoPath,
                    DensityUtils.dpToPx(35), DensityUtils.dpToPx(35)));
        } else {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
        }
    }

    /**
     * 证件类型对话框显示
     */
    private void showCredentialTypeDialog() {
        // Offers a single China identity card option; confirming with it checked writes the label
        // into credentialTypeView, and confirming with it unchecked leaves the text unchanged. The
        // dialog has no negative button and is closed by back or by touching outside.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_credential_type, null);
        final RadioButton chinaIdCardRadio = (RadioButton) dialogView.findViewById(R.id.rb_credential_china_id_card);
        chinaIdCardRadio.setText(R.string.china_identity_card);
        builder.setView(dialogView);
        builder.setTitle(R.string.select_credential_type);

        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chinaIdCardRadio.isChecked()) {
                    credentialTypeView.setText(R.string.china_identity_card);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 显示选择用户证件照片的方式
     */
    private void showHomePhotoDialog() {
        // Reuses the gender dialog layout and relabels its two radios as gallery and camera. Any
        // state other than gallery checked, including neither radio checked, takes the camera
        // branch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_gallery);
        cameraRadio.setText(R.string.take_picture);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.activity_setpassword_contain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {
                    IntentUtils.pickImage(VerifyNameActivity.this, 2);
                } else {
                    if (DeviceUtils.hasCamera()) {
                        //路径+文件名,拍照结果保存到这里
                        homePhotoTempPath = PathConfig.CACHE_DIR + "homePhoto" + "_"
                                + System.currentTimeMillis() + ".jpg";
                        IntentUtils.takePicture(VerifyNameActivity.this, homePhotoTempPath, "net.zaltatro.shanyu.fileProvider", 5);
                    } else {
                        ToastUtils.show(getString(R.string.no_camera_detected));
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 显示选择附属照片的方式
     */
    private void showAttachPhotoDialog() {
        // Same chooser as showHomePhotoDialog for the attached photo, using request code 3 for the
        // gallery and 6 for the camera with attachPhotoTempPath.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_gallery);
        cameraRadio.setText(R.string.take_picture);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {
                    IntentUtils.pickImage(VerifyNameActivity.this, 3);
                } else {
                    if (DeviceUtils.hasCamera()) {
                        attachPhotoTempPath = PathConfig.CACHE_DIR + "attachPhoto" + "_"
                                + System.currentTimeMillis() + ".jpg";
                        IntentUtils.takePicture(VerifyNameActivity.this, attachPhotoTempPath, "net.zaltatro.shanyu.fileProvider", 6);
                    } else {
                        ToastUtils.show(getString(R.string.no_camera_detected));
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 证件照片示例说明
     */
    private void showIdentityCardHelp() {
        // Message-only dialog with no buttons; being cancelable by default, it closes on back or
        // an outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_identity_card);
        builder.create().show();
    }

    /**
     * 自拍视频示例说明
     */
    private void showSelfVideoHelp() {
        // Message-only help for the self video section, dismissed the same way as the other help
        // dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_self_video);
        builder.create().show();
    }

    /**
     * 自拍照片示例说明
     */
    private void showSelfPictureHelp() {
        // Message-only help for the selfie picture section.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_self_picture);
        builder.create().show();
    }

    /**
     * 显示选择视频的方式
     */
    private void showVideoDialog() {
        // Chooser for the video section: the gallery uses request code 4 via pickVideo, and the
        // camera records to a fresh ".mp4" temp path; the last takeVideo argument, 7, matches the
        // case that handleVideoCameraResult serves.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_local);
        cameraRadio.setText(R.string.take_video);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {
                    IntentUtils.pickVideo(VerifyNameActivity.this, 4);
                } else {
                    if (DeviceUtils.hasCamera()) {
                        videoTempPath = PathConfig.CACHE_DIR + "video" + "_"
                                + System.currentTimeMillis() + ".mp4";
                        IntentUtils.takeVideo(VerifyNameActivity.this, videoTempPath, "net.zaltatro.shanyu.fileProvider", 1, 100, 10, 7);
                    } else {
                        ToastUtils.show(getString(R.string.no_camera_detected));
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 显示选择自拍照片的方式
     */
    private void showPictureDialog() {
        // Chooser for the selfie section: the gallery uses request code 8, and the camera writes a
        // ".jpg" to videoTempPath with request code 9, replacing any temp path the video chooser
        // left there.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) dialogView.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_gallery);
        cameraRadio.setText(R.string.take_picture);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {
                    IntentUtils.pickImage(VerifyNameActivity.this, 8);
                } else {
                    if (DeviceUtils.hasCamera()) {
                        videoTempPath = PathConfig.CACHE_DIR + "video" + "_"
                                + System.currentTimeMillis() + ".jpg";
                        IntentUtils.takePicture(VerifyNameActivity.this, videoTempPath, "net.zaltatro.shanyu.fileProvider", 9);
                    } else {
                        ToastUtils.show(getString(R.string.no_camera_detected));
                    }
                }

            }
        });
        builder.create().show();
    }

    /**
     * 提交实名认证的用户信息以及文件信息（证件照片、附属照片和视频或自拍照文件）
     */
    private void submitVerifyInfo() {
        // Reads every field first, then validates; the first failing check shows its toast and
        // returns, so the user sees one problem at a time.
        String userName = nameInput.getText().toString();
        String userGender = "";
        if (maleRadio.isChecked()) {
            userGender = "M";
        } else if (femaleRadio.isChecked()) {
            userGender = "F";
        }
        String userAge = ageInput.getText().toString();
        String nationality = countryView.getText().toString();
        String credentialType = credentialTypeView.getText().toString();
        String identityNo = credentialNumberInput.getText().toString();
        // With base info required, name, gender and age must be non-empty. Without it, fixed
        // placeholders "_", "_" and "0" are sent so the request still carries those fields.
        if(getResources().getBoolean(R.bool.verifyBaseInfo)){
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.show(getString(R.string.verify_input_name));
                return;
            }

            if (TextUtils.isEmpty(userGender)) {
                ToastUtils.show(getString(R.string.verify_select_gender));
                return;
            }

            if (TextUtils.isEmpty(userAge)) {
                ToastUtils.show(getString(R.string.verify_input_age));
                return;
            }

        } else {
            //不需要基本信息时提交占位值
            userName="_";
            userGender="_";
            userAge="0";
        }
        //空值检测
        if (TextUtils.isEmpty(nationality)) {
            ToastUtils.show(getString(R.string.verify_select_country));
            return;
        }
        if(TextUtils.isEmpty(credentialType)) {
            ToastUtils.show(getString(R.string.verify_select_credential_type));
            return;
        }
        if (TextUtils.isEmpty(identityNo)) {
            ToastUtils.show(getString(R.string.verify_input_credential_number));
            return;
        }

        //检测长度
        if(identityNo.length() != 18){//证件号18位的
            ToastUtils.show(getString(R.string.credential_number_length_wrong));
            return;
        }

        //证件照片和附属照片都必须选择
        if(TextUtils.isEmpty(homePhotoPath) || TextUtils.isEmpty(attachPhotoPath)) {
            ToastUtils.show(getString(R.string.verify_select_picture));
            return;
        }
        //同意协议检测
        if (!agreedToProtocol) {
            ToastUtils.show(getString(R.string.need_agree_protocal));
            return;
        }
        //通过了上边的检测，就可以进行实名认证提交操作了
        List<File> fileList = new ArrayList<>();
        fileList.add(new File(homePhotoPath));
        fileList.add(new File(attachPhotoPath));
        if (!TextUtils.isEmpty(videoPath)) {
            fileList.add(new File(videoPath));
        }
        // Progress and outcome come back through the ACTION_VERIFY_INFO_* broadcasts handled by
        // VerifyInfoReceiver, which is why the dialog is shown right after starting the upload.
        RealAuthManager.getInstance().uploadVerifyInfo(uid, cachedSecret, userName, userGender,
                userAge, nationality, credentialType,identityNo,fileList);
        progressDialog.show();

        // Disabling the button prevents a second upload from starting; only the FAIL broadcast
        // turns it back on.
        commitButton.setSelected(false);
        commitButton.setEnabled(false);
    }

    /**
     * Handles the three local broadcast actions registered in initData; LocalBroadcastManager
     * delivers them on the main thread, so views can be updated directly here.
     */
    private class VerifyInfoReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getInstance().debug(intent.getAction());
            switch (intent.getAction()) {
                case "ACTION_VERIFY_INFO_SUCCESS":
                    // On success the progress dialog may already be closed by a 100 percent
                    // update, hence the isShowing check. The confirmation's OK button finishes the
                    // activity, and the commit button stays disabled meanwhile.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyNameActivity.this);
                    builder.setMessage(R.string.verify_has_commit);
                    builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.create().show();
                    break;
                case "ACTION_VERIFY_INFO_PROCESS":
                    // The percent defaults to 0 when the extra cannot be read; reaching exactly
                    // 100 closes the dialog even before the success broadcast arrives.
                    if (IntentUtils.hasExtra(intent, "KEY_VERIFY_INFO")) {
                        int percent = intent.getIntExtra("KEY_VERIFY_INFO", 0);
                        progressDialog.setProgress(percent);
                        if (percent == 100) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case "ACTION_VERIFY_INFO_FAIL":
                    // On failure the dialog is closed, a toast is shown and the commit button is
                    // re-enabled and reselected so the user can submit again with the same chosen
                    // files.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(getString(R.string.verify_fail_to_commit));
                    commitButton.setEnabled(true);
                    commitButton.setSelected(true);
                    break;
            }
        }
    }
}
