/*
 * Checks the posts screen's tabs against the server through the SocialTestBase helpers. It covers
 * paged loading and refresh, the own-posts tab, offline errors, recycled rows with user pictures,
 * and the like, unlike, share, open-app and picture actions. Each test signs in with a new account
 * and creates posts with create_post.php, then polls the RecyclerView with waitUntil because loads
 * and taps complete asynchronously. Helpers build multi-pointer touch events for a pinch and read
 * the newest own post back from list_posts.php.
 */
package com.belsavik.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belsavik.socialnetwork.controller.SharedData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PostsActivityTest extends SocialTestBase {

    /**
     * The list lives in the tab fragment's view, so the tab must already be created when this is
     * called.
     */
    private static RecyclerView list(PostsActivity activity, int tab) {
        return tab(activity, tab).getView().findViewById(R.id.posts_recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // A holder exists only once its position is laid out, so this waits before reading it, and
        // each call fetches the current holder again.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabsListEveryonesAndOwnPostsAndTheNextPageOnScroll() throws Exception {
        signIn(newAccount(), PASSWORD);
        // Eleven posts, one more than the first page of ten, so a second page exists.
        for (int i = 1; i <= 11; i++) {
            call("create_post.php", new JSONObject().put("user_id", userId()).put("app_id", 4).put("title", "Post " + i));
        }
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());

        RecyclerView everyone = list(activity, 0);
        waitUntil(() -> everyone.getAdapter().getItemCount() == 10);
        // Showing position 9, the end of the first page, makes the list load the next page.
        everyone.scrollToPosition(9);
        waitUntil(() -> everyone.getAdapter().getItemCount() > 10);
        // Pulled to refresh at the top, the list is back to its first page, and its end loads page 1 again.
        everyone.scrollToPosition(0);
        // Waits until the first visible child is position 0 before pulling.
        waitUntil(() -> everyone.getChildAdapterPosition(everyone.getChildAt(0)) == 0);
        pullToRefresh(tab(activity, 0).getView().findViewById(R.id.posts_swipe_refresh));
        // After the refresh only the first page of ten remains, and reaching its end loads more
        // again, so paging started over.
        waitUntil(() -> everyone.getAdapter().getItemCount() == 10);
        everyone.scrollToPosition(9);
        waitUntil(() -> everyone.getAdapter().getItemCount() > 10);

        ((ViewPager) activity.findViewById(R.id.sliding_tabs_pager)).setCurrentItem(2);
        // Tab 2 holds the signed-in user's own posts, newest first, so Post 11 leads.
        RecyclerView mine = list(activity, 2);
        waitUntil(() -> mine.getAdapter().getItemCount() == 10);
        assertEquals("Post 11", text(row(mine, 0), R.id.post_item_content_title));
        assertEquals("Test User", text(row(mine, 0), R.id.post_item_user_name));
    }

    @Test
    public void aFailedLoadOrRefreshShowsTheErrorAndStopsLoading() throws Exception {
        signIn(newAccount(), PASSWORD);
        // With the network down, the first load fails.
        goOffline();
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        View page = tab(activity, 0).getView();
        // Even after the failure, the spinner hides and the content container shows, and
        // dialogMessage reads the posts_results dialog.
        waitUntil(() -> page.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.container).getVisibility());
        dialogMessage(activity, "posts_results");
        SwipeRefreshLayout swipe = page.findViewById(R.id.posts_swipe_refresh);
        pullToRefresh(swipe);
        // A failed refresh must still stop the spinner.
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void aRowForAUserWithoutAPictureShowsNoOtherUsersPicture() throws Exception {
        signIn(newAccount(), PASSWORD);
        // The first user's picture is cleared on the server, so that user's rows must show no
        // loaded picture.
        call("cu_user.php", new JSONObject().put("user_id", userId()).put("pic_url", ""));
        for (int i = 1; i <= 9; i++) {
            call("create_post.php", new JSONObject().put("user_id", userId()).put("app_id", 4).put("title", "Post " + i));
        }
        // Still signed in, the sign-in screen would go on to the posts as this user: log out first.
        SharedData.createInstance().logout(RuntimeEnvironment.getApplication());
        // A second account adds one post last, making it the newest at row 0 with a picture. The
        // other nine belong to the first user, ten in all.
        signIn(newAccount(), PASSWORD);
        call("create_post.php", new JSONObject().put("user_id", userId()).put("app_id", 4).put("title", "With a picture"));
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        RecyclerView everyone = list(activity, 0);
        // Waits until row 0's picture has loaded, so a view holding a picture exists before rows
        // are reused.
        waitUntil(() -> everyone.getAdapter().getItemCount() == 10 && loadedPicture(row(everyone, 0)));
        // Scrolled down, the rows are used again for the posts of the user without a picture.
        while (everyone.findViewHolderForAdapterPosition(9) == null) {
            // Scrolls in 100-pixel steps until position 9 is bound. At each step every row except
            // position 0 must lack a loaded picture, which fails if a reused row kept the previous
            // picture.
            everyone.scrollBy(0, 100);
            for (int i = 0; i < everyone.getChildCount(); i++) {
                View child = everyone.getChildAt(i);
                assertTrue(everyone.getChildAdapterPosition(child) == 0 || !loadedPicture(child));
            }
        }
    }

    /** Whether the row's user picture is one Picasso loaded, not a placeholder or default. */
    private static boolean loadedPicture(View row) {
        return ((ImageView) row.findViewById(R.id.post_item_user_pic)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void likeUnlikeShareOpenTheAppAndThePicture() throws Exception {
        signIn(newAccount(), PASSWORD);
        // A post with a picture, shared as the app's own share action does.
        PostsActivity sharing = Robolectric.buildActivity(PostsActivity.class).setup().get();
        // share is called only after the apps list has arrived from the initialised network.
        SocialNetwork.initializeNetwork(sharing);
        waitUntil(() -> SharedData.createInstance().getAppsList() != null);
        SocialNetwork.share(sharing, "Look at this", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "1");
        // The request names this user, with post_types 1 and page 0, and serverPost takes the
        // first post of the answer.
        JSONObject own = new JSONObject().put("user_id", userId()).put("post_types", 1).put("page_no", 0);
        waitUntil(() -> call("list_posts.php", own).contains("Look at this"));

        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        RecyclerView everyone = list(activity, 0);
        waitUntil(() -> everyone.getAdapter().getItemCount() > 0
                && text(row(everyone, 0), R.id.post_item_content_title).equals("Look at this"));
        View row = row(everyone, 0);
        // A like makes the row show 1 like and the server count 1, and a second tap takes both
        // back to 0.
        row.findViewById(R.id.post_item_action_like).performClick();
        waitUntil(() -> text(row(everyone, 0), R.id.post_item_likes_count).equals("1 like"));
        waitUntil(() -> serverPost(own).optInt("likes_counter") == 1);
        row(everyone, 0).findViewById(R.id.post_item_action_like).performClick();
        waitUntil(() -> serverPost(own).optInt("likes_counter") == 0);
        // Counts are worded as singular or plural: 1 like, 0 likes, 1 share.
        assertEquals("0 likes", text(row(everyone, 0), R.id.post_item_likes_count));
        row(everyone, 0).findViewById(R.id.post_item_action_share).performClick();
        waitUntil(() -> serverPost(own).optInt("shares_counter") == 1);
        assertEquals("1 share", text(row(everyone, 0), R.id.post_item_share_count));

        row(everyone, 0).findViewById(R.id.post_item_open_app).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The open-app action starts an intent whose action names an activity and whose param1
        // carries the "1" passed to share.
        assertEquals("com.obnorel.ramadan.sehrIftaar.MainActivity", open.getAction());
        assertEquals("1", open.getStringExtra("param1"));

        row(everyone, 0).findViewById(R.id.post_item_content_pic).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), picture.getComponent().getClassName());
        // The picture screen gets an image address ending in /images/ and the file name the server
        // stored.
        assertTrue(picture.getStringExtra(PictureDetailActivity.EXTRA_IMAGE)
                .endsWith("/images/" + serverPost(own).optString("image")));

        // The picture zooms with a pinch.
        ImageView image = Robolectric.buildActivity(PictureDetailActivity.class, picture).setup().get().findViewById(R.id.image);
        // The scale before the pinch, read from the image matrix.
        float before = scale(image);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Second finger down: pointer index 1 is shifted into the action bits, giving (1 << 8) |
        // ACTION_POINTER_DOWN.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
        // The fingers spread from about 141 pixels apart, (100,100) to (200,200), to about 424,
        // (0,0) to (300,300), which must enlarge the image.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 300, 300));
        assertTrue(scale(image) > before);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X picks the horizontal scale out of the 3x3 matrix's nine values.
        return values[Matrix.MSCALE_X];
    }

    /** A touch event with one pointer for each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Two floats make one pointer, and an odd trailing value is dropped by the integer
        // division.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0, 1 and so on follow the order of the pairs, so the first pair stays
            // pointer 0 across events.
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time is 0 and event time is the current uptime. Meta and button state are 0, both
        // precisions are 1, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pointers.length, pointers, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The newest of the user's posts as the server has it. */
    private static JSONObject serverPost(JSONObject request) {
        try {
            // The first element of the returned array is taken as the newest post.
            return new JSONArray(call("list_posts.php", request)).getJSONObject(0);
        } catch (JSONException e) {
            // The checked JSONException becomes an AssertionError, so callers, including waitUntil
            // conditions, need not declare it.
            throw new AssertionError(e);
        }
    }
}
