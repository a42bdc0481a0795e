/*
 * Collects a user's real-name verification data (name, gender, age, country, credential type, an
 * 18-character credential number, two credential photos, and a self video or self photo) and
 * submits it through RemoteRequests. Clicks go through onClick to chooser dialogs, which start
 * gallery or camera activities. onActivityResult routes each result by request code to a handler
 * that copies or adopts the file and stores its path in one of three upload fields.
 * submitVerification checks the form in a fixed order, shows the progress dialog and disables the
 * commit button. Outcomes return as local broadcasts, which VerifyInfoReceiver turns into progress
 * updates, a closing dialog or a re-enabled button.
 */
package net.zaltatro.uuwifi.ui.account;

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
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.BrandConfig;
import app.api.StoragePaths;
import app.account.RemoteRequests;
import app.ui.base.BaseActivity;
import app.log.Logger;
import app.model.bean.CountryBean;
import app.util.BitmapUtils;
import app.util.CameraUtils;
import app.util.DisplayUtils;
import app.util.IntentUtils;
import app.util.Permissions;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.TermsOfServiceActivity;

/**
 * Implements OnClickListener itself, so the single switch in onClick dispatches every view that
 * initData registers.
 */
public class VerifyNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each upload
     * slot has one code for a gallery pick and one for a camera capture, so each result reaches
     * its own handler. The values must stay distinct.
     */
    private static final int REQUEST_VIDEO = 4 ;
    private static final int REQUEST_COUNTRY = 1 ;
    private static final int REQUEST_HOME_PHOTO_CAPTURE = 5 ;
    private static final int REQUEST_ATTACH_PHOTO_CAPTURE = 6 ;
    private static final int REQUEST_APPENDIX_PHOTO_CAPTURE = 9 ;
    private static final int REQUEST_VIDEO_CAPTURE = 7 ;
    private static final int REQUEST_HOME_PHOTO = 2 ;
    private static final int REQUEST_ATTACH_PHOTO = 3 ;
    private static final int REQUEST_APPENDIX_PHOTO = 8 ;

    /**
     * View fields bound by id through x.view().inject in setUpContentView. Every method below
     * assumes that call has already run.
     */
    @ViewInject(R.id.ib_verify_name_back)
    public ImageButton backButton ;
    @ViewInject(R.id.tv_my_account)
    public TextView accountText ;
    @ViewInject(R.id.et_my_name)
    public EditText nameInput ;
    @ViewInject(R.id.rb_gender_male)
    public RadioButton maleRadio ;
    @ViewInject(R.id.rb_gender_female)
    public RadioButton femaleRadio ;
    @ViewInject(R.id.et_my_age)
    public EditText ageInput ;
    @ViewInject(R.id.tv_my_country)
    public TextView countryText ;
    @ViewInject(R.id.tv_my_credential_type)
    public TextView credentialTypeText ;
    @ViewInject(R.id.et_my_credential_number)
    public EditText credentialNumberInput ;
    @ViewInject(R.id.ll_account)
    public LinearLayout accountLayout ;
    @ViewInject(R.id.ll_name)
    public LinearLayout nameLayout ;
    @ViewInject(R.id.ll_gender)
    public LinearLayout genderLayout ;
    @ViewInject(R.id.ll_age)
    public LinearLayout ageLayout ;
    @ViewInject(R.id.iv_upload_pic)
    public ImageView uploadPicImage ;
    @ViewInject(R.id.iv_upload_second_pic)
    public ImageView uploadSecondPicImage ;
    @ViewInject(R.id.iv_upload_pic_help)
    public ImageView uploadPicHelpImage ;
    @ViewInject(R.id.rl_upload_video)
    public RelativeLayout uploadVideoLayout ;
    @ViewInject(R.id.iv_my_upload_video)
    public ImageView selfVideoImage ;
    @ViewInject(R.id.iv_my_upload_video_help)
    public ImageView selfVideoHelpImage ;
    @ViewInject(R.id.rl_upload_picture)
    public RelativeLayout uploadPictureLayout ;
    @ViewInject(R.id.iv_my_upload_picture)
    public ImageView selfPictureImage ;
    @ViewInject(R.id.iv_my_upload_picture_help)
    public ImageView selfPictureHelpImage ;
    @ViewInject(R.id.iv_register_agreeprotocol)
    public ImageView agreeProtocolImage ;
    @ViewInject(R.id.tv_register_attendant_detail)
    public TextView attendantDetailText ;
    @ViewInject(R.id.btn_my_commit)
    public Button commitButton ;
    @ViewInject(R.id.rl_realauth_state)
    public RelativeLayout realauthStateLayout ;
    @ViewInject(R.id.tv_verify_status_content)
    public TextView verifyStatusText ;
    @ViewInject(R.id.tv_fail_reason)
    public TextView failReasonText ;
    @ViewInject(R.id.tv_fail_reason_content)
    public TextView failReasonContentText ;

    /**
     * Read from preferences in initViews and sent with every submission alongside the form data.
     */
    public String phoneNumber ;
    public String password ;
    /**
     * Horizontal 0 to 100 dialog built in initViewState. submitVerification shows it, and
     * VerifyInfoReceiver updates and dismisses it.
     */
    public ProgressDialog progressDialog ;
    /**
     * Paths of the files that are actually uploaded; submitVerification requires all three to be
     * non-empty. selfMediaPath holds either the self video or the self photo, depending on which
     * upload layout initViewState shows.
     */
    public String homePhotoPath = null, attachPhotoPath = null, selfMediaPath = null ;
    /**
     * Target paths handed to the camera before capture. The capture handlers adopt them as upload
     * paths only if the file exists afterwards.
     */
    public String attachPhotoCapturePath = null, homePhotoCapturePath = null ;
    /**
     * Single capture target shared by the self video and the self photo, since initViewState shows
     * only one of those two layouts.
     */
    public String appendixCapturePath = null ;
    /**
     * Toggled by the agreement image in onClick; submission stops while it is false.
     */
    public boolean agreeProtocolChecked = true ;

    /**
     * Verification state taken from the launching intent. When the extra is absent it stays -1,
     * which matches no branch in initViews and leaves the commit button enabled.
     */
    public int realauthState = -1 ;
    public String realauthResult ;

    /**
     * Registered in initViews for the three verification actions and unregistered in onDestroy.
     */
    public BroadcastReceiver verifyInfoReceiver = new VerifyInfoReceiver() ;

    @Override
    public void setUpContentView(Bundle initialArguments) {
        // The status bar colour is set only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_verify_name);
        // Binds the annotated view fields, so it must follow setContentView and precede anything
        // that touches those fields.
        x.view().inject(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        countryText.setOnClickListener(this);
        credentialTypeText.setOnClickListener(this);
        uploadPicImage.setOnClickListener(this);
        uploadSecondPicImage.setOnClickListener(this);
        uploadPicHelpImage.setOnClickListener(this);
        selfVideoImage.setOnClickListener(this);
        selfVideoHelpImage.setOnClickListener(this);
        selfPictureImage.setOnClickListener(this);
        selfPictureHelpImage.setOnClickListener(this);
        agreeProtocolImage.setOnClickListener(this);
        attendantDetailText.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Colours the credential number as it is typed. Exactly 18 characters shows the normal
        // secondary colour and any other length shows red, matching the length check in
        // submitVerification. For example, 17 characters stays red until one more is typed.
        credentialNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 18) {
                    credentialNumberInput.setTextColor(getResources().getColor(R.color.color_tv_secend));
                } else {
                    credentialNumberInput.setTextColor(Color.RED);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Empty defaults mean a missing entry leaves the account text blank and sends empty
        // credentials with the request.
        phoneNumber = PreferenceUtil.getString2("phonenum", "");
        password = PreferenceUtil.getString2("pwd", "");
        accountText.setText(phoneNumber);
        // In-process broadcasts only. The three action strings must match the ones the upload code
        // sends and the cases in VerifyInfoReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyInfoReceiver, IntentUtils.createIntentFilter(
                new String[]{"ACTION_VERIFY_INFO_SUCCESS", "ACTION_VERIFY_INFO_PROCESS",
                        "ACTION_VERIFY_INFO_FAIL"}));

        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "realauth_state")) {
            realauthState = intent.getIntExtra("realauth_state", -1);
        }
        if (IntentUtils.hasExtras(intent, "realauth_result")) {
            realauthResult = intent.getStringExtra("realauth_result");
        }

        // 可以重新提交。
        commitButton.setSelected(true);
        // States 1 and 3 lock the commit button unless AppUtils reports a business user. Every
        // other state, including the default -1, leaves it enabled and selected.
        if ((realauthState == 1
                || realauthState == 3) && !AppUtils.isBusinessUser()) {
            commitButton.setEnabled(false);
            commitButton.setSelected(false);
        }

        if(realauthState == 0){//没有资料被显示
            realauthStateLayout.setVisibility(View.GONE);
        }else if (realauthState == 1){//审核中
            verifyStatusText.setText(R.string.is_verifing);
        }else if(realauthState == 2){//审核失败
            verifyStatusText.setText(R.string.verify_name_fail);
            failReasonText.setText(R.string.verify_fail_reason);
            if(!TextUtils.isEmpty(realauthResult)){
                failReasonContentText.setText(realauthResult);
                failReasonContentText.setVisibility(View.VISIBLE);
            }else{
                failReasonContentText.setVisibility(View.GONE);
            }
        }else if(realauthState == 3){//实名认证通过
            verifyStatusText.setText(R.string.has_verified_name);
        }
    }

    @Override
    public void initViewState() {
        // One resource flag chooses between self video and self photo upload. submitVerification
        // reads the same flag to pick its missing-media toast.
        if(getResources().getBoolean(R.bool.account_ui_verify_video_pirture)){//显示用户视屏
            uploadVideoLayout.setVisibility(View.VISIBLE);
            uploadPictureLayout.setVisibility(View.GONE);
        }else{//显示用户相片
            uploadVideoLayout.setVisibility(View.GONE);
            uploadPictureLayout.setVisibility(View.VISIBLE);
        }
        // When these rows are hidden, submitVerification skips their checks and sends placeholder
        // values instead.
        if(getResources().getBoolean(R.bool.account_ui_verify_base_info)){//显示用户基本信息
            accountLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
        }else{
            accountLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            ageLayout.setVisibility(View.GONE);
        }
        // Not cancelable, so back cannot close it during an upload. Only the receiver or onDestroy
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Cancelled picks are caught downstream by a null intent, and
        // cancelled captures by a missing file at the capture path.
        switch (requestCode) {
            case REQUEST_COUNTRY:
                // Uses the country name from the serialized CountryBean. A missing bean or an
                // empty name leaves the previous country text unchanged.
                if (IntentUtils.hasExtras(data, "extra_country_bean")) {
                    CountryBean countryBean = (CountryBean) data.getSerializableExtra("extra_country_bean");
                    if (countryBean != null && !TextUtils.isEmpty(countryBean.getName())) {
                        countryText.setText(countryBean.getName());
                    }
                }
                break;
            case REQUEST_HOME_PHOTO:
                handleHomePhotoPicked(data);
                break;
            case REQUEST_ATTACH_PHOTO:
                handleAttachPhotoPicked(data);
                break;
            case REQUEST_VIDEO:
                handleVideoPicked(data);
                break;
            case REQUEST_HOME_PHOTO_CAPTURE:
                handleHomePhotoCaptured(data);
                break;
            case REQUEST_ATTACH_PHOTO_CAPTURE:
                handleAttachPhotoCaptured(data);
                break;
            case REQUEST_VIDEO_CAPTURE:
                handleVideoCaptured(data);
                break;
            case REQUEST_APPENDIX_PHOTO:
                handleAppendixPhotoPicked(data);
                break;
            case REQUEST_APPENDIX_PHOTO_CAPTURE:
                handleAppendixPhotoCaptured(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_verify_name_back:
                finish();
                break;
            case R.id.tv_my_country:
                openCountryList();
                break;
            case R.id.tv_my_credential_type:
                showCredentialTypeDialog();
                break;
            case R.id.iv_upload_pic:
                showHomePhotoDialog();
                break;
            case R.id.iv_upload_pic_help:
                showIdentityCardTip();
                break;
            case R.id.iv_upload_second_pic:
                showAttachPhotoDialog();
                break;
            case R.id.iv_my_upload_video:
                showSelfVideoDialog();
                break;
            case R.id.iv_my_upload_video_help:
                showSelfVideoTip();
                break;
            case R.id.iv_my_upload_picture:
                showAppendixPhotoDialog();
                break;
            case R.id.iv_my_upload_picture_help:
                showSelfPictureTip();
                break;
            case R.id.iv_register_agreeprotocol:
                // Flips the flag and swaps the checkbox icon to match, so the icon always reflects
                // agreeProtocolChecked.
                if (agreeProtocolChecked) {//false
                    agreeProtocolChecked = false;
                    agreeProtocolImage.setImageResource(R.drawable.icon_common_square_unselected);
                } else {//true
                    agreeProtocolChecked = true;
                    agreeProtocolImage.setImageResource(R.drawable.icon_common_square_selected);
                }
                break;
            case R.id.tv_register_attendant_detail:
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;
            case R.id.btn_my_commit:
                submitVerification();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters the receiver and closes the dialog, so neither is used after the activity is
        // gone.
        super.onDestroy();
        if (verifyInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyInfoReceiver);
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending capture targets are saved. If the activity is recreated while the
        // camera is in front, the capture result can still find its file path.
        outState.putString("homePhotoCapturePath", homePhotoCapturePath);
        outState.putString("attachPhotoCapturePath", attachPhotoCapturePath);
        outState.putString("appendixCapturePath", appendixCapturePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture targets before onActivityResult delivers the camera result to a
        // capture handler.
        homePhotoCapturePath = savedInstanceState.getString("homePhotoCapturePath");
        attachPhotoCapturePath = savedInstanceState.getString("attachPhotoCapturePath");
        appendixCapturePath = savedInstanceState.getString("appendixCapturePath");
    }

    public final void submitVerification() {
        String name = nameInput.getText().toString();
        String gender ;
        // Sends gender as M or F. No selection gives an empty string, which the check below
        // rejects when base info is shown.
        if (maleRadio.isChecked()) {
            gender = "M" ;
        } else if (femaleRadio.isChecked()) {
            gender = "F" ;
        } else {
            gender = "" ;
        }
        String age = ageInput.getText().toString();
        String country = countryText.getText().toString();
        String credentialType = credentialTypeText.getText().toString();
        String credentialNumber = credentialNumberInput.getText().toString();

        // Checks run in a fixed order and stop at the first failure, showing exactly one toast for
        // it.
        if(getResources().getBoolean(R.bool.account_ui_verify_base_info)){//显示用户信息
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.verify_input_name));
                return;
            }
            if (TextUtils.isEmpty(gender)) {
                ToastUtils.show(getString(R.string.verify_select_gender));
                return;
            }
            if (TextUtils.isEmpty(age)) {
                ToastUtils.show(getString(R.string.verify_input_age));
                return;
            }
        }else{
            // Hidden base info is replaced by placeholders so the request still carries every
            // field: age 0, and an underscore for name and gender.
            age = "0" ;
            name = "_" ;
            gender = "_" ;
        }
        if (TextUtils.isEmpty(country)) {
            ToastUtils.show(getString(R.string.verify_select_country));
            return;
        }
        if (TextUtils.isEmpty(credentialType)) {
            ToastUtils.show(getString(R.string.verify_select_credential_type));
            return;
        }
        if (TextUtils.isEmpty(credentialNumber)) {
            ToastUtils.show(getString(R.string.verify_input_credential_number));
            return;
        }
        // Only the length is checked, so any 18 characters pass. For example, 17 digits get the
        // length toast.
        if (credentialNumber.length() != 18) {
            ToastUtils.show(getString(R.string.credential_number_length_wrong));
            return;
        }
        // Both credential photos must have been picked or captured before anything is sent.
        if (TextUtils.isEmpty(homePhotoPath) || TextUtils.isEmpty(attachPhotoPath)) {
            ToastUtils.show(getString(R.string.verify_select_picture));
            return;
        }
        // The toast text depends on which self-upload layout is shown: video when the flag is
        // true, picture otherwise.
        if (TextUtils.isEmpty(selfMediaPath)) {
            if(getResources().getBoolean(R.bool.account_ui_verify_video_pirture)){//显示视频
                ToastUtils.show(getString(R.string.verify_select_video));
            }else{
                ToastUtils.show(getString(R.string.verify_select_picture));
            }
            return;
        }
        if(!agreeProtocolChecked){
            //是否同意协议
            ToastUtils.show(getString(R.string.need_agree_protocal));
            return;
        }
        // Files are uploaded in a fixed order: front photo, second photo, then self media.
        List<File> fileList = new ArrayList<>();
        fileList.add(new File(homePhotoPath));
        fileList.add(new File(attachPhotoPath));
        if (!TextUtils.isEmpty(selfMediaPath)) {
            fileList.add(new File(selfMediaPath));
        }
        // progressDialog comes from initViewState. Progress and the final outcome arrive later
        // through VerifyInfoReceiver, not from this call.
        progressDialog.show();
        RemoteRequests requests = new RemoteRequests();
        requests.submitRealNameInfo(phoneNumber, password, name, gender, age, country, credentialType,
                credentialNumber, fileList);
        // The button stays disabled until a failure broadcast re-enables it. On success the
        // activity finishes instead.
        commitButton.setSelected(false);
        commitButton.setEnabled(false);
    }

    /**
     * The chosen country returns under REQUEST_COUNTRY and is applied in onActivityResult.
     */
    public final void openCountryList() {
        Intent intent = new Intent(this, CountriesListActivity.class);
        startActivityForResult(intent, REQUEST_COUNTRY);
    }

    /**
     * Offers a single credential type. The text changes only if its radio is checked when the
     * positive button is pressed; otherwise it keeps its earlier value.
     */
    public final void showCredentialTypeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_credential_type, null);
        final RadioButton chinaIdRadio = view.findViewById(R.id.rb_credential_china_id_card);
        chinaIdRadio.setText(R.string.china_identity_card);
        dialog.setView(view);
        dialog.setTitle(R.string.select_credential_type);
        dialog.setPositiveButton(getString(R.string.activity_setpassword_contain),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (chinaIdRadio.isChecked()) {
                            credentialTypeText.setText(R.string.china_identity_card);
                        }
                    }
                });
        dialog.create().show();
    }

    public final void showHomePhotoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Reuses the gender selection layout, relabelling its two radios as gallery and camera.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton fromGalleryRadio = view.findViewById(R.id.rb_gender_male);
        final RadioButton takePictureRadio = view.findViewById(R.id.rb_gender_female);
        fromGalleryRadio.setText(R.string.select_from_gallery);
        takePictureRadio.setText(R.string.take_picture);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.activity_setpassword_contain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // If neither radio is checked, the else branch runs, so confirming with no choice
                // takes the camera path.
                if (fromGalleryRadio.isChecked()) {
                    // The storage permission is requested, but the picker is started at once
                    // either way.
                    if (!Permissions.hasExternalStoragePermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                    }
                    IntentUtils.pickImage(VerifyNameActivity.this, REQUEST_HOME_PHOTO);
                } else if (CameraUtils.hasCamera()) {
                    // Without camera permission, the request is made and the method returns. The
                    // user must confirm the dialog again after granting.
                    if (!Permissions.hasCameraPermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.CAMERA"});
                        return;
                    }
                    // Each capture gets a fresh timestamped file name, so a retake never reuses an
                    // earlier one. This field is saved in onSaveInstanceState.
                    homePhotoCapturePath = StoragePaths.imageDir + "homePhoto_" +
                            System.currentTimeMillis() + ".jpg";
                    // The camera writes to this path through the brand file provider.
                    // handleHomePhotoCaptured later checks whether the file exists.
                    IntentUtils.captureImage(VerifyNameActivity.this, homePhotoCapturePath,
                            BrandConfig.fileProviderAuthority, REQUEST_HOME_PHOTO_CAPTURE);
                } else {
                    ToastUtils.show(getString(R.string.no_camera_detected));
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Same flow as showHomePhotoDialog, but for the second credential photo, with its own request
     * codes and capture field.
     */
    public final void showAttachPhotoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton fromGalleryRadio = view.findViewById(R.id.rb_gender_male);
        final RadioButton takePictureRadio = view.findViewById(R.id.rb_gender_female);
        fromGalleryRadio.setText(R.string.select_from_gallery);
        takePictureRadio.setText(R.string.take_picture);
        dialog.setView(view);
        dialog.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (fromGalleryRadio.isChecked()) {
                    if (!Permissions.hasExternalStoragePermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                    }
                    IntentUtils.pickImage(VerifyNameActivity.this, REQUEST_ATTACH_PHOTO);
                } else if (CameraUtils.hasCamera()) {
                    if (!Permissions.hasCameraPermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.CAMERA"});
                        return;
                    }
                    attachPhotoCapturePath = StoragePaths.imageDir + "attachPhoto_" +
                            System.currentTimeMillis() + ".jpg";
                    IntentUtils.captureImage(VerifyNameActivity.this, attachPhotoCapturePath,
                            BrandConfig.fileProviderAuthority, REQUEST_ATTACH_PHOTO_CAPTURE);
                } else {
                    ToastUtils.show(getString(R.string.no_camera_detected));
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Message-only dialog with no buttons; it closes through back or a touch outside.
     */
    public final void showIdentityCardTip() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.upload_identity_card);
        dialog.create().show();
    }

    /**
     * Video variant of the chooser: pick a local video or record one with the camera.
     */
    public final void showSelfVideoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton fromLocalRadio = view.findViewById(R.id.rb_gender_male);
        final RadioButton takeVideoRadio = view.findViewById(R.id.rb_gender_female);
        fromLocalRadio.setText(R.string.select_from_local);
        takeVideoRadio.setText(R.string.take_video);
        dialog.setView(view);
        dialog.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (fromLocalRadio.isChecked()) {
                    if (!Permissions.hasExternalStoragePermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                    }
                    IntentUtils.pickVideo(VerifyNameActivity.this, REQUEST_VIDEO);
                } else if (CameraUtils.hasCamera()) {
                    if (!Permissions.hasCameraPermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.CAMERA"});
                        return;
                    }
                    // Video capture shares appendixCapturePath with the self photo. The .mp4
                    // target is checked later by handleVideoCaptured.
                    appendixCapturePath = StoragePaths.imageDir + "video_" +
                            System.currentTimeMillis() + ".mp4";
                    IntentUtils.captureVideo(VerifyNameActivity.this, appendixCapturePath,
                            BrandConfig.fileProviderAuthority, 1, 100, 10,
                            REQUEST_VIDEO_CAPTURE);
                } else {
                    ToastUtils.show(getString(R.string.no_camera_detected));
                }
            }
        });
        dialog.create().show();
    }

    public final void showSelfVideoTip() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.upload_self_video);
        dialog.create().show();
    }

    /**
     * Self-photo chooser, used when the photo layout replaces the video layout. Its results also
     * fill selfMediaPath.
     */
    public final void showAppendixPhotoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton fromGalleryRadio = view.findViewById(R.id.rb_gender_male);
        final RadioButton takePictureRadio = view.findViewById(R.id.rb_gender_female);
        fromGalleryRadio.setText(R.string.select_from_gallery);
        takePictureRadio.setText(R.string.take_picture);
        dialog.setView(view);
        dialog.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (fromGalleryRadio.isChecked()) {
                    if (!Permissions.hasExternalStoragePermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                    }
                    IntentUtils.pickImage(VerifyNameActivity.this, REQUEST_APPENDIX_PHOTO);
                } else if (CameraUtils.hasCamera()) {
                    if (!Permissions.hasCameraPermission()) {
                        Permissions.requestPermissions(VerifyNameActivity.this,
                                new String[]{"android.permission.CAMERA"});
                        return;
                    }
                    // A .jpg target in appendixCapturePath, checked later by
                    // handleAppendixPhotoCaptured.
                    appendixCapturePath = StoragePaths.imageDir + "video_" +
                            System.currentTimeMillis() + ".jpg";
                    IntentUtils.captureImage(VerifyNameActivity.this, appendixCapturePath,
                            BrandConfig.fileProviderAuthority, REQUEST_APPENDIX_PHOTO_CAPTURE);
                } else {
                    ToastUtils.show(getString(R.string.no_camera_detected));
                }
            }
        });
        dialog.create().show();

    }

    public final void showSelfPictureTip() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.upload_self_picture);
        dialog.create().show();
    }

    /**
     * Copies the gallery image into the app image directory and adopts the copy as homePhotoPath,
     * then shows a 35 dp thumbnail of it.
     */
    public final void handleHomePhotoPicked(Intent intent) {
        if (intent == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        String selectPath = IntentUtils.getImagePathFromIntent(this, intent);
        Logger.getInstance().debug("home photo path ->" + selectPath);
        // A path of -1 from the helper means the selection could not be resolved, and it is
        // treated like no selection.
        if (selectPath.equals("-1")) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        // The source extension is kept before the added .jpg. For example, source a.png at time
        // 12345 gives homePhoto_12345.png.jpg.
        String destPath = StoragePaths.imageDir + "homePhoto_" +
                System.currentTimeMillis() + sourceExtension(selectPath) + ".jpg";
        // homePhotoPath changes only after a successful copy, so a failed copy keeps any earlier
        // photo and its thumbnail.
        if (FileUtil.copy(selectPath, destPath)) {
            homePhotoPath = destPath;
            uploadPicImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(homePhotoPath, DisplayUtils.dpToPx(35.0F), DisplayUtils.dpToPx(35.0F)));
        } else {
            ToastUtils.show(getString(R.string.re_select_photo));
        }
    }

    /**
     * The intent is ignored. A file existing at the capture target is the only sign of success.
     */
    public final void handleHomePhotoCaptured(Intent intent) {
        File file = new File(homePhotoCapturePath);
        if (!file.exists()) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        homePhotoPath = homePhotoCapturePath;
        uploadPicImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(homePhotoPath,
                DisplayUtils.dpToPx(35.0F), DisplayUtils.dpToPx(35.0F)));
    }

    /**
     * Same copy-and-adopt flow as handleHomePhotoPicked, for the second credential photo.
     */
    public final void handleAttachPhotoPicked(Intent intent) {
        if (intent == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        String selectPath = IntentUtils.getImagePathFromIntent(this, intent);
        Logger.getInstance().debug("appendix photo path ->" + selectPath);
        if (selectPath.equals("-1")) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        String destPath = StoragePaths.imageDir + "attachPhoto_" +
                System.currentTimeMillis() + sourceExtension(selectPath) + ".jpg";
        if (FileUtil.copy(selectPath, destPath)) {
            attachPhotoPath = destPath;
            uploadSecondPicImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(attachPhotoPath,
                    DisplayUtils.dpToPx(35.0F), DisplayUtils.dpToPx(35.0F)));
        } else {
            ToastUtils.show(getString(R.string.re_select_photo));
        }
    }

    /**
     * Adopts the camera file as the second credential photo only if the camera actually wrote it.
     */
    public final void handleAttachPhotoCaptured(Intent intent) {
        File file = new File(attachPhotoCapturePath);
        if (!file.exists()) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        attachPhotoPath = attachPhotoCapturePath;
        uploadSecondPicImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(attachPhotoPath,
                DisplayUtils.dpToPx(35.0F), DisplayUtils.dpToPx(35.0F)));
    }

    /**
     * Copies a local video and sets selfMediaPath. The preview is a micro-kind MediaStore
     * thumbnail of the copy.
     */
    public final void handleVideoPicked(Intent intent) {
        if (intent == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_vedio));
            return;
        }
        String selectPath = IntentUtils.getVideoPathFromIntent(this, intent);
        Logger.getInstance().debug("onActivityResult: video path -> " + selectPath);
        if (selectPath.equals("-1")) {
            ToastUtils.show(getString(R.string.toast_not_selected_vedio));
            return;
        }
        // For example, clip.3gp at time 12345 becomes video_12345.3gp.mp4.
        String destPath = StoragePaths.imageDir + "video_" +
                System.currentTimeMillis() + sourceExtension(selectPath)+".mp4";
        if (FileUtil.copy(selectPath, destPath)) {
            selfMediaPath = destPath;
            selfVideoImage.setImageBitmap(BitmapUtils.createVideoThumbnail(selfMediaPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND));
        } else {
            ToastUtils.show(getString(R.string.re_select_video));
        }
    }

    /**
     * Adopts the recorded video only if a file exists at appendixCapturePath.
     */
    public final void handleVideoCaptured(Intent intent) {
        File file = new File(appendixCapturePath);
        if (!file.exists()) {
            ToastUtils.show(getString(R.string.toast_not_selected_vedio));
            return;
        }
        selfMediaPath = appendixCapturePath;
        selfVideoImage.setImageBitmap(BitmapUtils.createVideoThumbnail(selfMediaPath,
                MediaStore.Video.Thumbnails.MICRO_KIND));
    }

    /**
     * A picked self photo also lands in selfMediaPath and replaces any self video chosen before
     * it.
     */
    public final void handleAppendixPhotoPicked(Intent intent) {
        if (intent == null) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        String selectPath = IntentUtils.getImagePathFromIntent(this, intent);
        Logger.getInstance().debug("appendix photo path ->" + selectPath);
        if (selectPath.equals("-1")) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        String destPath = StoragePaths.imageDir + "video_" +
                System.currentTimeMillis() + sourceExtension(selectPath) + ".jpg";
        if (FileUtil.copy(selectPath, destPath)) {
            selfMediaPath = destPath;
            selfPictureImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(selfMediaPath,
                    DisplayUtils.dpToPx(35.0F), DisplayUtils.dpToPx(35.0F)));
        } else {
            ToastUtils.show(getString(R.string.re_select_photo));
        }
    }

    /**
     * Adopts the captured self photo from the shared appendixCapturePath only if the file exists.
     */
    public final void handleAppendixPhotoCaptured(Intent intent) {
        File file = new File(appendixCapturePath);
        if (!file.exists()) {
            ToastUtils.show(getString(R.string.toast_not_selected_image));
            return;
        }
        selfMediaPath = appendixCapturePath;
        selfPictureImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(selfMediaPath,
                DisplayUtils.dpToPx(35.0F), DisplayUtils.dpToPx(35.0F)));
    }

    /**
     * Returns everything from the last dot, dot included, or an empty string when there is no dot.
     * For example, a.b.jpg gives .jpg and noext gives an empty string.
     */
    private static String sourceExtension(String path) {
        int dot = path.lastIndexOf(".");
        return dot < 0 ? "" : path.substring(dot);
    }

    /**
     * Inner class so it can reach the progress dialog, the commit button and finish on the
     * enclosing activity.
     */
    public class VerifyInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getInstance().debug(intent.getAction());
            // Actions other than these three fall through without any effect.
            switch (intent.getAction()) {
                case "ACTION_VERIFY_INFO_PROCESS":
                    if (IntentUtils.hasExtras(intent, "KEY_VERIFY_INFO")) {
                        // Progress is read on the 0 to 100 scale set by setMax. Reaching exactly
                        // 100 closes the dialog, even before the success broadcast.
                        int progress = intent.getIntExtra("KEY_VERIFY_INFO", 0);
                        progressDialog.setProgress(progress);
                        if (progress == 100) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case "ACTION_VERIFY_INFO_SUCCESS":
                    // The dismiss is guarded because a progress update of 100 may already have
                    // closed the dialog.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(VerifyNameActivity.this);
                    dialog.setMessage(R.string.verify_has_commit);
                    dialog.setPositiveButton(VerifyNameActivity.this
                                    .getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming the success message finishes the activity, so a
                                    // submitted form cannot be sent twice from this screen.
                                    VerifyNameActivity.this.finish();
                                }
                            });
                    dialog.create().show();
                    break;
                case "ACTION_VERIFY_INFO_FAIL":
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the commit button is re-enabled and reselected, so the user can
                    // correct the form and submit again.
                    ToastUtils.show(getString(R.string.verify_fail_to_commit));
                    commitButton.setEnabled(true);
                    commitButton.setSelected(true);
            }
        }
    }

}
