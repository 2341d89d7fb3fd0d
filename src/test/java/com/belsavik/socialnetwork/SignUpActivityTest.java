/*
 * Fills the sign-up form with three faults and checks that one press marks every bad field at
 * once. It then corrects the fields, picks the country from the picker dialog and submits. It
 * expects the screen to finish into the posts screen, with the new profile kept in SharedData.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belsavik.socialnetwork.controller.SharedData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignUpActivityTest extends SocialTestBase {

    @Test
    public void signUpChecksTheFormThenCreatesTheAccountAndOpensThePosts() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView password = activity.findViewById(R.id.signup_password_editText);
        // The email set below adds System.nanoTime(), so each run signs up with a different
        // address.
        TextView country = activity.findViewById(R.id.signup_country_editText);
        ((TextView) activity.findViewById(R.id.signup_fname_editText)).setText("Zaid2");
        ((TextView) activity.findViewById(R.id.signup_lname_editText)).setText("Malik");
        ((TextView) activity.findViewById(R.id.signup_city_editText)).setText("Lahore");
        ((TextView) activity.findViewById(R.id.signup_email_editText)).setText("zaid." + System.nanoTime() + "@example.com");
        // The repeat field gets a different value, so the match check fails on this first press.
        password.setText("secret1");
        ((TextView) activity.findViewById(R.id.signup_repeat_password_editText)).setText("secret2");

        // A digit in the first name, unmatched passwords and an empty country each set their own
        // error in this single press.
        activity.findViewById(R.id.singup_sign_up).performClick();
        assertEquals(activity.getString(R.string.error_invalid_first_name),
                ((TextView) activity.findViewById(R.id.signup_fname_editText)).getError().toString());
        assertEquals(activity.getString(R.string.password_do_not_match), password.getError().toString());
        assertEquals(activity.getString(R.string.error_invalid_country), country.getError().toString());

        ((TextView) activity.findViewById(R.id.signup_fname_editText)).setText("Zaid");
        ((TextView) activity.findViewById(R.id.signup_repeat_password_editText)).setText("secret1");
        // The country is picked from a list dialog rather than typed, and waitUntil waits for that
        // dialog to appear.
        country.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The loop steps through the picker's items until it finds "Pakistan"; if the item were
        // missing, getItem would go past the end.
        int pakistan = 0;
        while (!"Pakistan".equals(picker.getListView().getAdapter().getItem(pakistan))) {
            pakistan++;
        }
        // The click passes a null view, with the position used as the id as well.
        picker.getListView().performItemClick(null, pakistan, pakistan);
        assertEquals("Pakistan", country.getText().toString());

        // With every field now valid, the account is created and the screen finishes.
        activity.findViewById(R.id.singup_sign_up).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(PostsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pakistan", SharedData.createInstance().profile.getCountry());
        // The name joins the first and last names: "Zaid" and "Malik" give "Zaid Malik".
        assertEquals("Zaid Malik", SharedData.createInstance().profile.getName());
    }
}
