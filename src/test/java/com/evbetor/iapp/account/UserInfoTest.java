/*
 * Exercises the user info screen with a freshly signed-up user: choosing, cropping and uploading
 * an avatar, and changing the nickname. Robolectric records activities started for a result but
 * does not return their results, so the avatar test peeks each request, builds the started screen
 * with next(), acts on it and passes its result back to the user info screen by hand. Native
 * graphics mode lets the test write a real JPEG, have it cropped and decode the stored image. The
 * nickname tests check the saved value through the screen and through the repository.
 */
package com.evbetor.iapp.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.ui.accountcenter.userinfo.ImageBoxingActivity;
import com.evbetor.iapp.ui.accountcenter.userinfo.ImageUCopActivity;
import com.evbetor.iapp.ui.accountcenter.userinfo.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.account.Screens.next;
import static com.evbetor.iapp.account.Screens.settle;
import static com.evbetor.iapp.account.Screens.text;
import static com.evbetor.iapp.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User info: the avatar picked, cropped and uploaded; the nickname changed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
        // A signed-up user gives the screen someone whose avatar and nickname can be changed; the
        // nickname starts as "新书友".
        TestSupport.signUpNewPhone(repository);
    }

    @Test
    public void anAvatarPickedFromTheAlbumIsCroppedAndTheServerStoresIt() throws IOException {
        // A 640 by 480 red JPEG in the public DCIM folder, where the album picker finds it as its
        // first entry.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg");
        photo.getParentFile().mkdirs();
        Bitmap source = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UserInfoActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        settle();

        userInfo.findViewById(R.id.user_info_avatar).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the chooser's second entry, at position 1.
        chooser.getListView().performItemClick(null, 1, 1);
        // Peek leaves the request queued so next() can still take it; the intent is kept to pair
        // the result with the request.
        Intent pickRequest = shadowOf(userInfo).peekNextStartedActivityForResult().intent;
        ActivityController<ImageBoxingActivity> picker = next(userInfo);
        // The picker's grid is the first child of its content view.
        GridView grid = (GridView) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        // The picker's result code and data are delivered to the user info screen as the answer to
        // the pick request.
        shadowOf(userInfo).receiveResult(pickRequest, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());

        // Receiving the picked photo starts the crop screen for a result, read the same way as the
        // pick.
        Intent cropRequest = shadowOf(userInfo).peekNextStartedActivityForResult().intent;
        ActivityController<ImageUCopActivity> crop = next(userInfo);
        // uCrop's crop screen: once the photo is shown, its crop action in the toolbar is tapped.
        assertTrue(waitUntil(() -> crop.get().findViewById(com.yalantis.ucrop.R.id.menu_crop) != null
                && crop.get().findViewById(com.yalantis.ucrop.R.id.menu_crop).isShown()));
        crop.get().findViewById(com.yalantis.ucrop.R.id.menu_crop).performClick();
        assertTrue(waitUntil(crop.get()::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        shadowOf(userInfo).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());

        assertTrue(waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        String avatar = TestSupport.first(repository.getUserInfo()).avatar;
        assertNotNull(avatar);
        Bitmap stored;
        // The avatar is a URL on the server, so the stored image is fetched and decoded.
        try (InputStream in = new URL(avatar).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        // The source was 640 by 480, so a 200 by 200 image shows the server stored the cropped
        // output, not the original photo.
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());
    }

    @Test
    public void aNewNicknameShowsAfterSaving() {
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity userInfo = controller.get();
        settle();

        userInfo.findViewById(R.id.user_info_nick_name).performClick();
        // Pausing and stopping the user info screen as another screen covers it lets
        // restart().resume() later bring it back, as on return from the nickname screen.
        controller.pause().stop();
        Activity nick = next(userInfo).get();
        type(nick, R.id.nick_name_input, "  夜行书生 ");
        nick.findViewById(R.id.nick_name_save).performClick();

        assertTrue(waitUntil(nick::isFinishing));
        controller.restart().resume();
        assertTrue(waitUntil(() -> "夜行书生".equals(text(userInfo, R.id.user_info_nick_name))));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        Activity nick = Robolectric.buildActivity(
                com.evbetor.iapp.ui.accountcenter.nickname.NickNameActivity.class).setup().get();
        settle();

        // A nickname made only of spaces counts as empty.
        type(nick, R.id.nick_name_input, "   ");
        nick.findViewById(R.id.nick_name_save).performClick();

        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        // The same toast half a second later shows that no request reply replaced it.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        // The nickname from sign-up is still on the server.
        assertEquals("新书友", TestSupport.first(repository.getUserInfo()).nick);
    }
}
