/*
 * Shows a scrolling list of posts for one post type and lets the user like, share, open a poster's
 * profile, view a picture or open the linked app. Lists are cached in SharedData.posts under the
 * post type, so a recreated view shows them at once. Pages come from NetworkTasks.GetListPostsTask
 * on first show, pull-to-refresh and scroll-to-end, and the results arrive in
 * onPostsReceivedSuccess or onPostsReceivedFailed. Like and share actions send a small JSON body
 * through NetworkTasks.SendJSONTask behind a progress dialog, which onCompleted or onFailed
 * dismisses. onDestroy dismisses any open dialog and cancels running tasks.
 */
package com.belsavik.socialnetwork.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.belsavik.socialnetwork.BaseActivity;
import com.belsavik.socialnetwork.PictureDetailActivity;
import com.belsavik.socialnetwork.ProfileActivity;
import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.SocialNetwork;
import com.belsavik.socialnetwork.adapters.PostsRecyclerAdapter;
import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncCompleteListener;
import com.belsavik.socialnetwork.interfaces.OnAsyncPostsFetchedListener;
import com.belsavik.socialnetwork.interfaces.OnLikeCheckListener;
import com.belsavik.socialnetwork.interfaces.OnOpenAppClickListener;
import com.belsavik.socialnetwork.interfaces.OnPostImageClickListener;
import com.belsavik.socialnetwork.interfaces.OnProfileItemClickListener;
import com.belsavik.socialnetwork.interfaces.OnShareClickListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.Post;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.Utils;
import com.belsavik.socialnetwork.views.EndlessRecyclerOnScrollListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostsFragment extends Fragment implements OnShareClickListener, OnOpenAppClickListener, OnLikeCheckListener, OnAsyncPostsFetchedListener, OnPostImageClickListener,
        OnAsyncCompleteListener, OnProfileItemClickListener {

    /**
     * Bundle key written by newInstance and read in onCreate; postType stays 0 when the key is
     * missing.
     */
    private static final String ARG_POST_TYPE = "post_type";
    private int postType = 0;
    private static final int SPAN_COUNT = 2;
    private static final int DATASET_COUNT = 60;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Set to 0 for first load and refresh. Load-more pages use the scroll listener's own counter
     * instead of this field.
     */
    private int pageNumber;
    private int appId = 4;
    /**
     * Backs every position-based click handler. After a page-0 result it is the same list object
     * as the cache entry for postType.
     */
    private ArrayList<Post> posts;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private PostsRecyclerAdapter mAdapter;

    private View mProgressView, mContainerView;
    /**
     * Kept so onDestroy can cancel the fetch; each posts callback clears it.
     */
    private NetworkTasks.GetListPostsTask mPostsTask;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * A single slot for the running JSON request and its dialog; each new action overwrites both.
     */
    private NetworkTasks.SendJSONTask mJSONTask;
    private Dialog progressDialog;

    /**
     * Request codes passed to SendJSONTask and handed back as the task argument of onCompleted and
     * onFailed, which currently handle every code the same way.
     */
    private final int TASK_SHARE = 1001;
    private final int TASK_UNSHARE = 1002;
    private final int TASK_LIKE = 1011;
    private final int TASK_UNLIKE = 1012;
    private final int TASK_DELETE_POST = 1021;
    private final int TASK_REPORT_POST = 1022;

    /**
     * Builds the fragment with its post type in the arguments; onCreate reads them without a null
     * check, so the fragment is expected to be created here.
     */
    public static PostsFragment newInstance(int postType) {
        PostsFragment fragment = new PostsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POST_TYPE, postType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(ARG_POST_TYPE)) {
            postType = getArguments().getInt(ARG_POST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_posts_list, container, false);
        mProgressView = rootView.findViewById(R.id.progress_container);
        mContainerView = rootView.findViewById(R.id.container);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.posts_recyclerView);
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.posts_swipe_refresh);
        mRecyclerView.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Reuses the cached list for this type so earlier posts show immediately. An empty list
        // made here is not cached until a page-0 result arrives.
        posts = SharedData.createInstance().posts.get(postType);
        if (posts == null) {
            posts = new ArrayList<>();
        }
        // The adapter starts with the same list object as posts, so in-place edits to posts appear
        // after a notify.
        mAdapter = new PostsRecyclerAdapter(posts, getActivity());
        mAdapter.setProfileItemClickListener(this);
        mAdapter.setPostImageClickListener(this);
        mAdapter.setLikeListener(this);
        mAdapter.setShareListener(this);
        mAdapter.setOpenAppClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        // Pull-to-refresh reloads page 0 without the full-screen progress view. The swipe spinner
        // stops in initiateRefresh or onPostsReceivedFailed.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 0;
                mPostsTask = new NetworkTasks.GetListPostsTask(getActivity(), SharedData.createInstance().getUserID(getActivity()),
                        postType, pageNumber, appId, PostsFragment.this);
                mPostsTask.execute();
            }
        });

        // Fetches page 0 when nothing is cached or the device is online. For example, 10 cached
        // posts while offline means no request, and the cached list stays as shown.
        if (posts.isEmpty() || Utils.isOnline(getActivity())) {
            pageNumber = 0;
            mPostsTask = new NetworkTasks.GetListPostsTask(getActivity(), SharedData.createInstance().getUserID(getActivity()),
                    postType, pageNumber, appId, PostsFragment.this);
            Utils.showProgress(getActivity(), mProgressView, mContainerView, true);
            mPostsTask.execute();
        }

        // Scrolling near the end requests the listener's current page. A non-zero page is appended
        // in onPostsReceivedSuccess instead of replacing the list.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                mPostsTask = new NetworkTasks.GetListPostsTask(getActivity(), SharedData.createInstance().getUserID(getActivity()),
                        postType, current_page, appId, PostsFragment.this);
                mPostsTask.execute();
            }
        });

        return rootView;
    }

    /**
     * Stops the swipe spinner and pushes the list into the adapter, building and wiring a new
     * adapter only if none exists yet.
     */
    private void initiateRefresh(ArrayList<Post> list) {
        mSwipeRefresh.setRefreshing(false);

        if (mAdapter != null) {
            mAdapter.setDataSet(list);
        } else {
            mAdapter = new PostsRecyclerAdapter(list, getActivity());
            mAdapter.setProfileItemClickListener(this);
            mAdapter.setPostImageClickListener(this);
            mAdapter.setLikeListener(this);
            mAdapter.setShareListener(this);
            mAdapter.setOpenAppClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onPostsReceivedSuccess(ArrayList<Post> list, int page) {
        mPostsTask = null;
        Utils.showProgress(getActivity(), mProgressView, mContainerView, false);

        // Page 0 replaces the list; any other page appends to it. For example, 20 shown posts plus
        // a 20-post page 1 become 40, and the cache entry for postType is set to that same list.
        if (page == 0) {
            posts = list;
            initiateRefresh(list);
            // From here on the fragment and the cache share one list object, so later appends
            // change the cached entry too.
            SharedData.createInstance().posts.put(postType, list);

        } else {
            posts.addAll(list);
            initiateRefresh(posts);
            SharedData.createInstance().posts.put(postType, posts);
        }
    }

    @Override
    public void onPostsReceivedFailed(String error) {
        // Clears the task, hides both progress indicators and shows the error text in a message
        // dialog.
        mPostsTask = null;
        Utils.showProgress(getActivity(), mProgressView, mContainerView, false);
        mSwipeRefresh.setRefreshing(false);
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.muslims_live), error, null);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "posts_results");
    }

    @Override
    public void onPostsCanceled() {
        mPostsTask = null;
    }

    /**
     * Like the other senders below, this shows a progress dialog and posts {post_id, user_id} to
     * its own endpoint under its own task code. A JSONException is only printed, and the request
     * still goes out with whatever fields were added.
     */
    private void sharePost(Context context, Post post) {
        progressDialog = Utils.getProgressDialog(getActivity());
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", post.getPostId());
            jsonObject.put("user_id", SharedData.createInstance().getUserID(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJSONTask = new NetworkTasks.SendJSONTask(getActivity(), TASK_SHARE, jsonObject, "https://api.socialapp.example/share.php", this);
        mJSONTask.execute();
    }

    private void unSharePost(Context context, Post post) {
        progressDialog = Utils.getProgressDialog(getActivity());
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", post.getPostId());
            jsonObject.put("user_id", SharedData.createInstance().getUserID(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJSONTask = new NetworkTasks.SendJSONTask(getActivity(), TASK_UNSHARE, jsonObject, "https://api.socialapp.example/delete_share.php", this);
        mJSONTask.execute();
    }

    private void likePost(Context context, Post post) {
        progressDialog = Utils.getProgressDialog(getActivity());
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", post.getPostId());
            jsonObject.put("user_id", SharedData.createInstance().getUserID(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJSONTask = new NetworkTasks.SendJSONTask(getActivity(), TASK_LIKE, jsonObject, "https://api.socialapp.example/like.php", this);
        mJSONTask.execute();
    }

    private void unLikePost(Context context, Post post) {
        progressDialog = Utils.getProgressDialog(getActivity());
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", post.getPostId());
            jsonObject.put("user_id", SharedData.createInstance().getUserID(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJSONTask = new NetworkTasks.SendJSONTask(getActivity(), TASK_UNLIKE, jsonObject, "https://api.socialapp.example/unlike.php", this);
        mJSONTask.execute();
    }

    private void deletePost(Context context, Post post) {
        progressDialog = Utils.getProgressDialog(getActivity());
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", post.getPostId());
            jsonObject.put("user_id", SharedData.createInstance().getUserID(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJSONTask = new NetworkTasks.SendJSONTask(getActivity(), TASK_DELETE_POST, jsonObject, "https://api.socialapp.example/delete_post.php", this);
        mJSONTask.execute();
    }

    /**
     * The server result is not read here; it only closes the dialog and frees the task slot.
     */
    @Override
    public void onCompleted(int task, String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        mJSONTask = null;
    }

    @Override
    public void onFailed(int task, String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        mJSONTask = null;
    }

    @Override
    public void onCanceled() {
        mJSONTask = null;
    }

    /**
     * Runs the cleanup before super.onDestroy so nothing stays on screen or keeps running for this
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mPostsTask != null) {
            mPostsTask.cancel(true);
        }
        if (mJSONTask != null) {
            mJSONTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onProfileItemClick(View v, View item, int position) {
        // The poster is serialized to JSON with Gson because ProfileActivity.start takes the user
        // as a string.
        Post post = posts.get(position);
        User user = post.getUser();
        Gson gson = new GsonBuilder().create();
        String userJson = gson.toJson(user);
        ProfileActivity.start((BaseActivity) getActivity(), v, item, userJson);
    }

    @Override
    public void onPostImageClick(View v, int position) {
        Post post = posts.get(position);
        // The post's stored image value goes through Utils.getPostPicPath to build the path the
        // picture screen loads.
        PictureDetailActivity.start((BaseActivity) getActivity(), v, Utils.getPostPicPath(post.getImage()));
    }

    /**
     * Sends like or unlike, then changes the counter and the liked flag locally without waiting
     * for the reply. For example, 5 likes and checked gives 6 and liked 1; unchecked gives 4 and
     * liked 0.
     */
    @Override
    public void onLikeClicked(CompoundButton compoundButton, boolean isChecked, int position) {
        Post post = posts.get(position);
        if (isChecked) {
            likePost(getActivity(), post);
            int count = posts.get(position).getLikesCounter();
            posts.get(position).setLikesCounter(count + 1);
            posts.get(position).setLiked(1);
        } else {
            unLikePost(getActivity(), post);
            int count = posts.get(position).getLikesCounter();
            posts.get(position).setLikesCounter(count - 1);
            posts.get(position).setLiked(0);
        }
        // notifyDataSetChanged redraws every row, not just the changed post.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Each tap sends a share request and adds 1 to the local shares counter at once.
     */
    @Override
    public void onShareClick(View v, int position) {
        Post post = posts.get(position);
        sharePost(getActivity(), post);
        int count = posts.get(position).getSharesCounter();
        posts.get(position).setSharesCounter(count + 1);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Finds the post's app by id in SharedData; nothing happens when the id is unknown or saveApps
     * has not run.
     */
    @Override
    public void onOpenAppClick(View v, int position) {
        Post post = posts.get(position);
        Application app = SharedData.createInstance().getAppForId(post.getAppId());
        if (app != null) {

            // If the package is installed, it fires an intent whose action is the app's
            // main-activity string and passes the post's first parameter as "param1". Otherwise it
            // opens the app's store details page for that package.
            if (SocialNetwork.checkAppInstalled(getActivity(), app.getPkgName())) {
                // Launch the intent
                Intent intent = new Intent();
                intent.setAction(app.getMainActivity());
                intent.putExtra("param1", post.getParameter1());
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPkgName())));
            }
        }
    }

}
