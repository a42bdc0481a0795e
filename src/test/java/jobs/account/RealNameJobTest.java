/*
 * Drives the real-name verification job end to end against the stub cloud. A logged-in account
 * opens VerifyNameActivity from the account tab and fills the form. The screen refuses to submit
 * until the camera has supplied two photos and a video; then it submits. shoot stands in for the
 * camera app: it writes a file where the screen asked and returns RESULT_OK, so the screen finds
 * real files when it builds the upload. The test then reads the server-side account for state 1,
 * the fields and three files, and refreshes the tab to see the new status.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.RadioButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.Md5Utils;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.CloudServer;

/**
 * Real-name verification: account tab → VerifyNameActivity (name, gender, age, country, ID type and
 * number, two ID photos and a self video from the camera) → multipart v2/account → state "verifying".
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest {
    /** The camera app: writes what it shot to the path the screen asked for, and hands RESULT_OK back. */
    private static void shoot(AppHost host, VerifyNameActivity v, int pickerId, String action) throws Exception {
        // Each picker opens a choice dialog first; the capture that receiveResult answers below is
        // launched only after this dialog's positive button.
        v.findViewById(pickerId).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(R.id.rb_gender_female)).setChecked(true); // take one now
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(500);
        // The screen keeps a separate target path per capture: the video goes to
        // appendixCapturePath, the first photo picker (iv_upload_pic) to homePhotoCapturePath, and
        // any other picker to attachPhotoCapturePath.
        String path = action.equals(MediaStore.ACTION_VIDEO_CAPTURE) ? v.appendixCapturePath
                : pickerId == R.id.iv_upload_pic ? v.homePhotoCapturePath : v.attachPhotoCapturePath;
        // The parent folder may not exist yet, so it is made before the write.
        new File(path).getParentFile().mkdirs();
        // The content is "shot " plus the path, so each of the three files is non-empty and
        // differs from the others.
        Files.write(new File(path).toPath(), ("shot " + path).getBytes(StandardCharsets.UTF_8));
        // Robolectric matches this intent against the activities the screen started to find the
        // request code, so the action must equal the one the screen launched; with null result
        // data the screen has to read the file from its own path.
        shadowOf(v).receiveResult(new Intent(action), Activity.RESULT_OK, null);
        // Lets the screen handle the result before the next picker is clicked.
        host.settle(500);
    }

    @Test
    public void detailsAndPhotosAreUploadedAndTheAccountIsUnderReview() throws Exception {
        // The stored password is the MD5 of the plain one, the same value startLoggedIn is given
        // below.
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139080", Md5Utils.md5("pass1234"), 0);
        // The camera feature is reported before the screen opens, so its camera checks see one.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppHost host = Account.host();
        MainActivity main = Account.startLoggedIn(host, "8613900139080", Md5Utils.md5("pass1234"));
        AccountFragment tab = Account.accountTab(host, main);
        // Before verification the tab shows the not-verified text, and tapping that text is the
        // way into the form.
        assertEquals(main.getString(R.string.not_verified_name), tab.verifiedNameText.getText().toString());
        tab.verifiedNameText.performClick();
        VerifyNameActivity v = host.until(VerifyNameActivity.class);

        Account.type(v, R.id.et_my_name, "李雷");
        ((RadioButton) v.findViewById(R.id.rb_gender_male)).setChecked(true);
        Account.type(v, R.id.et_my_age, "30");
        Account.click(host, v, R.id.tv_my_country);
        CountriesListActivity c = host.until(CountriesListActivity.class);
        // Confirmed with no row picked; the country field then reads 中国.
        Account.click(host, c, R.id.btn_ensure);
        host.settle(500);
        assertEquals("中国", Account.text(v, R.id.tv_my_country));
        Account.click(host, v, R.id.tv_my_credential_type);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) types.findViewById(R.id.rb_credential_china_id_card)).setChecked(true);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(500);
        Account.type(v, R.id.et_my_credential_number, "11010519491231002X");

        // the screen wants the photos before it sends anything
        Account.click(host, v, R.id.btn_my_commit);
        assertEquals(v.getString(R.string.verify_select_picture), Account.toast());
        // The three captures run in order: first photo, second photo, then the video.
        shoot(host, v, R.id.iv_upload_pic, MediaStore.ACTION_IMAGE_CAPTURE);
        shoot(host, v, R.id.iv_upload_second_pic, MediaStore.ACTION_IMAGE_CAPTURE);
        shoot(host, v, R.id.iv_my_upload_video, MediaStore.ACTION_VIDEO_CAPTURE);
        // The host's log of started intents must show the video capture action.
        assertTrue(Account.printed().contains("act=android.media.action.VIDEO_CAPTURE"));

        Account.click(host, v, R.id.btn_my_commit);
        // Polls the stub server until the upload has set realauthState to 1; the settle after it
        // gives the screen time to show its reply dialog.
        host.until(() -> cloud.account("8613900139080").realauthState == 1, "the details under review");
        host.settle(2000);
        CloudServer.Account a = cloud.account("8613900139080");
        assertEquals(1, a.realauthState);
        assertEquals("李雷", a.realName.get("name"));
        assertEquals("11010519491231002X", a.realName.get("identityId"));
        // Two photos and one video make three files.
        assertEquals(3, a.idFiles.size());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(v.getString(R.string.verify_has_commit), shadowOf(done).getMessage().toString());
        // Dismissing the reply closes the form and returns to MainActivity.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        assertTrue(host.top() instanceof MainActivity);

        // Pull-to-refresh reloads the account, and for state 1 the tab then shows the is_verifing
        // text.
        tab.refreshLayout.startRefresh();
        host.settle(3000);
        assertEquals(main.getString(R.string.is_verifing), tab.verifiedNameText.getText().toString());
    }
}
