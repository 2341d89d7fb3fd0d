/*
 * Runs one account through editing its profile, changing its password and logging out, against the
 * server reached through the SocialTestBase helpers. The picked picture comes from a content URI
 * backed by an in-memory PNG. Once the edit screen finishes, the server's view_user answer and the
 * profile screen confirm the saved name and picture. The password change is tried first with a
 * wrong and then with the right current password, the second while the screen is stopped, and a
 * final sign-in uses the new password.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class EditProfileActivityTest extends SocialTestBase {

    @Test
    public void editProfileUploadsTheNewPictureAndSavesTheFormThenChangePasswordShowsTheServersAnswerThenLogOut() throws Exception {
        String email = newAccount();
        signIn(email, PASSWORD);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.profile_fname_editText)).setText("Maryam");

        // The picture button starts a picker for a result, and its intent is kept so that exact
        // request can be answered.
        activity.findViewById(R.id.edit_profile_pic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 60 PNG is registered under the URI, so reading it through the content resolver
        // yields real image bytes.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        // The test treats the screen's finishing as the end of the upload and save requests.
        waitUntil(activity::isFinishing);

        JSONObject saved = new JSONObject(call("view_user.php", new JSONObject().put("user_id", userId())));
        assertEquals("Maryam", saved.getString("fname"));
        // Uploaded names start with USER_, the user id and an underscore, for example USER_42_ for
        // user 42.
        assertTrue(saved.getString("pic_url").startsWith("USER_" + userId() + "_"));
        // The picture, like every request to the server, goes over TLS.
        HttpsURLConnection image = (HttpsURLConnection) new URL(
                Utils.getPicPath(saved.getString("pic_url"), Utils.USER_TYPE_LOCAL)).openConnection();
        // The cast to HttpsURLConnection fails for a plain http address, and the 200 response
        // shows the stored picture can be fetched.
        assertEquals(200, image.getResponseCode());
        // The own profile shows the new name.
        Intent own = new Intent(activity, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER, "{\"user_id\":" + userId() + "}");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, own).setup().get();
        assertEquals("Maryam User", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

        ActivityController<ChangePasswordActivity> changing = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ChangePasswordActivity change = changing.get();
        TextView current = change.findViewById(R.id.change_password_current_password_editText);
        ((TextView) change.findViewById(R.id.change_password_password_editText)).setText("newsecret");
        ((TextView) change.findViewById(R.id.change_password_repeat_password_editText)).setText("newsecret");
        current.setText("wrong-one");
        change.findViewById(R.id.change_password_button).performClick();
        // With a wrong current password, the server's refusal appears in the dialog fragment
        // tagged change_results.
        assertEquals("The current password is wrong", dialogMessage(change, "change_results"));
        current.setText(PASSWORD);
        change.findViewById(R.id.change_password_button).performClick();
        // Sent to the background while the request runs: the answer waits for the screen's return.
        changing.pause().stop().saveInstanceState(new Bundle());
        waitUntil(() -> change.getSupportFragmentManager().findFragmentByTag("change_results") != null);
        changing.start().resume();
        assertEquals(change.getString(R.string.password_changed), dialogMessage(change, "change_results"));

        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        shadowOf(posts).clickMenuItem(R.id.action_logout);
        assertTrue(posts.isFinishing());
        // Logging out from the posts menu closes the screen and clears the saved sign-in.
        assertFalse(SharedData.createInstance().isLoggedIn(posts));

        // A finished sign-in screen with the new password shows that the change took effect on the
        // server.
        assertTrue(signIn(email, "newsecret").isFinishing());
    }
}
