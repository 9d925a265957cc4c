/*
 * Robolectric tests that edit account 2's profile and check the server's user row after each save.
 * setUp copies the server's data before signing in as account 2, and tearDown writes that copy
 * back, so edits do not carry over to later tests. `field` reads one value from account 2's server
 * row as a string. The first test starts from the home screen's personal tab and goes through
 * avatar upload, the hobbies screen, and the nickname check before saving. The second test opens
 * the screens directly, first with empty cached hobbies and then with no cached account.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProfileTest {

    private StubServer server;
    private JsonObject before;

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        // The snapshot is taken before any step of the test, so tearDown's restore also undoes
        // what sign-in and the test write to the server.
        before = PersonalTesting.snapshot(server);
        AppTesting.signIn(2);
    }

    @After
    public void tearDown() {
        PersonalTesting.restore(server, before);
    }

    /**
     * Reads account 2's current server value for key; a key missing from the row makes Gson return
     * null here and the call throw.
     */
    private String field(String key) {
        return server.user(2).get(key).getAsString();
    }

    @Test
    public void avatarProfileAndHobbiesAreSaved() throws Exception {
        HomeActivity home = PersonalTesting.personalTab();
        // Waits for the nickname to arrive from the server before opening the profile entry.
        await(() -> "小鹿".equals(PersonalTesting.text(home, R.id.tv_nickname)));
        PersonalTesting.tapEntry(home, "个人信息");
        ProfileActivity profile = AppTesting.next(home, ProfileActivity.class);

        // a picked avatar is uploaded, then becomes the account's
        String oldAvatar = field("avatarUrl");
        profile.findViewById(R.id.cl_modify_avatar).performClick();
        // Taking the picker's intent off the queue gives the request that receiveResult must be
        // paired with below.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // Writes a real 30×30 PNG to the cache directory so the upload has an actual file to send.
        File picked = new File(profile.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picked.getAbsolutePath());
        // Hands back one chosen path under the picker's result key, as the photo picker itself
        // would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
        // the uploaded avatar is saved on the server and in the cached account
        await(() -> !oldAvatar.equals(field("avatarUrl")) && field("avatarUrl").equals(
                ((UserAccountBean) SpUtil.getInstance(profile).getObject("user_account")).getAvatarUrl()));

        // a hobby added on the hobbies screen comes back as a tag
        profile.findViewById(R.id.rl_md_hobby).performClick();
        // Peek leaves the intent queued for AppTesting.next to open the hobbies screen, while
        // keeping it to route the hobbies result back to the profile.
        Intent toHobbies = shadowOf(profile).peekNextStartedActivity();
        MdPersonalHobbiesActivity hobbies = AppTesting.next(profile, MdPersonalHobbiesActivity.class);
        ViewGroup cloud = hobbies.findViewById(R.id.tag_flow_layout_hobbies);
        await(() -> cloud.getChildCount() > 0);
        // Taps every tag whose text is #徒步#. The check below expects exactly one more tag on the
        // profile afterwards.
        for (int i = 0; i < cloud.getChildCount(); i++) {
            if ("#徒步#".equals(((TextView) cloud.getChildAt(i)).getText().toString())) {
                cloud.getChildAt(i).performClick();
            }
        }
        // Pressing back makes the hobbies screen set its result intent. No real activity stack
        // exists, so the next line delivers that result to the profile by hand.
        hobbies.onBackPressed();
        shadowOf(profile).receiveResult(toHobbies, Activity.RESULT_OK, shadowOf(hobbies).getResultIntent());
        // Two tags: the one the account already had plus #徒步#. The final saved value shows the
        // order is #露营# and then #徒步#.
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.tag_flow_layout_hobbies)).getChildCount());

        EditText nickname = profile.findViewById(R.id.et_nickname);
        // A single space counts as empty: save shows the empty-nickname toast and the screen stays
        // open.
        nickname.setText(" ");
        profile.findViewById(R.id.tv_save).performClick();
        assertEquals("昵称不能为空", PersonalTesting.toast());
        assertFalse(profile.isFinishing());

        nickname.setText("小鹿鹿");
        ((EditText) profile.findViewById(R.id.et_signature)).setText("慢慢走");
        ((RadioButton) profile.findViewById(R.id.rt_man)).setChecked(true);
        profile.findViewById(R.id.tv_save).performClick();
        await(profile::isFinishing);
        // Save finishes the screen with RESULT_OK only after the server accepted the edit; the
        // four values below are read back from the server row.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("小鹿鹿", field("nickName"));
        assertEquals("慢慢走", field("personalSign"));
        // The rt_man radio is stored on the server as sex "1".
        assertEquals("1", field("sex"));
        assertEquals("#露营#,#徒步#", field("hobbies"));
    }

    @Test
    public void noHobbiesShowNoTagAndNoCachedAccountStillSaves() throws Exception {
        // Blanks the cached account's hobbies before either screen is created, so both build their
        // tags from an empty string.
        SpUtil cache = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        UserAccountBean account = (UserAccountBean) cache.getObject("user_account");
        account.setHobbies("");
        cache.putObject("user_account", account);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // An empty hobbies string yields no tag at all, not one empty tag.
        assertEquals(0, ((ViewGroup) profile.findViewById(R.id.tag_flow_layout_hobbies)).getChildCount());
        MdPersonalHobbiesActivity hobbies = Robolectric.buildActivity(MdPersonalHobbiesActivity.class).setup().get();
        // The hobbies screen's own list is empty for the same cached account.
        assertEquals(0, ((RecyclerView) hobbies.findViewById(R.id.rv_my_hobbies)).getAdapter().getItemCount());

        // With no cached account at all, the profile screen still opens, and save still sends the
        // nickname to the server.
        cache.putObject("user_account", null);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("小鹿鹿");
        profile.findViewById(R.id.tv_save).performClick();
        await(profile::isFinishing);
        assertEquals("小鹿鹿", field("nickName"));
    }
}
