/*
 * Edits the profile and checks that the changes reach the My page and the server. The avatar round
 * trip covers picking from the album, receiving the cropped bitmap, uploading it and loading the
 * avatar back at full size. The nickname and gender are saved, and the level rules page is opened.
 * A second test shows that a nickname of 17 characters leaves the stored one unchanged. Results
 * from the picker and the cropper are handed to the activity through Robolectric's receiveResult,
 * in the same order the app asks for them.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.AccountBalanceTest.await;
import static com.fenronix.unicorn.AccountBalanceTest.my;
import static com.fenronix.unicorn.AccountBalanceTest.tap;
import static com.fenronix.unicorn.AccountBalanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenronix.unicorn.view.ProgressedWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Edit the profile (nickname, gender, avatar to Qiniu) and read the level rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void nicknameGenderAndAvatarAreSavedAndShownOnMyPage() throws Exception {
        host = new AppHost(false);
        Activity home = my(host, "13800001404");
        Activity info = tap(host, home, R.id.rl_fragment_my_logined);
        // The profile loads from the server. The phone number showing is the sign it has arrived.
        assertTrue(await(host, () -> text(info, R.id.tv_activity_personal_info_phone).equals("13800001404")));

        tap(host, info, R.id.rl_activity_personal_info_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_modify_photo_album).performClick();
        // Lets the album button's pick request get issued before its result is delivered.
        host.run(100);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult needs an intent equal to the one the page started. That is why the action
        // and the images URI are rebuilt here.
        shadowOf(info).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(picked));
        host.run(100);
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Filling the bitmap with a solid color gives it content. The wait below compares by
        // identity, not by pixels.
        cropped.eraseColor(0xFF3366CC);
        shadowOf(info).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"), Activity.RESULT_OK,
                new Intent().putExtra("data", cropped));
        ImageView photo = (ImageView) info.findViewById(R.id.riv_activity_personal_info_photo);
        // The same bitmap object appearing in the photo view shows that the crop result was taken
        // up and the upload finished.
        assertTrue("uploaded", await(host, () -> bitmap(photo.getDrawable()) == cropped));

        ((EditText) info.findViewById(R.id.et_activity_personal_info_nickname)).setText("小鹿");
        info.findViewById(R.id.rb_activity_personal_info_woman).performClick();
        tap(host, info, R.id.tv_activity_personal_info_save);
        // Saving finishes the info page. The home page then shows the new nickname once it reloads
        // from the server.
        assertTrue(await(host, () -> host.top() == home && text(home, R.id.tv_fragment_my_username).equals("小鹿")));
        ImageView avatar = (ImageView) home.findViewById(R.id.riv_fragment_my_photo);
        // The avatar is downloaded afresh, so it is a different bitmap. A width of 100 matches the
        // cropped upload.
        assertTrue("avatar from Qiniu", await(host, () -> bitmap(avatar.getDrawable()) != null && bitmap(avatar.getDrawable()).getWidth() == 100));

        Activity again = tap(host, home, R.id.rl_fragment_my_logined);
        assertTrue(await(host, () -> text(again, R.id.tv_activity_personal_info_phone).equals("13800001404")));
        // The gender chosen earlier comes back checked when the profile is opened again.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_activity_personal_info_woman)).isChecked());
        Activity level = tap(host, again, R.id.bt_activity_personal_info_level_state);
        assertEquals("LevelStateActivity", level.getClass().getSimpleName());
        ProgressedWebView page = (ProgressedWebView) level.findViewById(R.id.pwv_activity_level_state_content);
        // The level rules are a web page. The URL ends with the level name parameter.
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("name=level"));
    }

    @Test
    public void aNicknameOver16CharactersIsNotSaved() throws Exception {
        host = new AppHost(false);
        Activity home = my(host, "13800001416");
        Activity info = tap(host, home, R.id.rl_fragment_my_logined);
        assertTrue(await(host, () -> text(info, R.id.tv_activity_personal_info_phone).equals("13800001416")));
        ((EditText) info.findViewById(R.id.et_activity_personal_info_nickname)).setText("一二三四五六七八九十一二三四五六七");
        tap(host, info, R.id.tv_activity_personal_info_save);
        // The save still returns to home, so the refusal is only visible in the stored data.
        assertTrue(await(host, () -> host.top() == home));
        Activity again = tap(host, home, R.id.rl_fragment_my_logined);
        assertTrue(await(host, () -> text(again, R.id.tv_activity_personal_info_phone).equals("13800001416")));
        // The stored nickname is unchanged. It is still the default, built from the phone's last
        // four digits: 13800001416 gives 独角兽1416.
        assertEquals("独角兽1416", text(again, R.id.et_activity_personal_info_nickname));
    }

    /**
     * Returns null for any drawable that is not a bitmap, or is missing. This lets the wait
     * conditions above poll safely before an image has loaded.
     */
    private static Bitmap bitmap(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
