/*
 * Shows one list of users (followers, followings or search results) picked by the fragment's
 * arguments, and offers a button to invite friends. onCreate reads the list type, user id and, for
 * search lists only, the page and query; onCreateView then starts the matching network task behind
 * a progress overlay. The swipe-to-refresh gesture repeats that same request. Both task kinds
 * report back through onSearchResultReceived, which swaps in a new adapter and keeps the list that
 * item clicks index into. The invite button either opens a plain-text share chooser or a Facebook
 * app invite, whose result is routed back through the callback manager in onActivityResult.
 */
package com.belsavik.socialnetwork.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsavik.socialnetwork.BaseActivity;
import com.belsavik.socialnetwork.ProfileActivity;
import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.adapters.UsersRecyclerAdapter;
import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.dialog.MessageDialogFragment;
import com.belsavik.socialnetwork.interfaces.OnAsyncSearchUsersListener;
import com.belsavik.socialnetwork.interfaces.OnProfileItemClickListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.User;
import com.belsavik.socialnetwork.utils.NetworkTasks;
import com.belsavik.socialnetwork.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class UsersFragment extends Fragment implements OnAsyncSearchUsersListener,
        OnProfileItemClickListener {

    /**
     * Argument keys used by the newInstance factories and read back in onCreate.
     */
    public static final String ARG_LIST_TYPE = "list_type";
    private static final String ARG_PAGE = "page";
    private static final String ARG_SEARCH_QUERY = "search_name";
    public static final String ARG_USER = "user";

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private static final int DATASET_COUNT = 60;

    /**
     * Values stored under ARG_LIST_TYPE; each selects one request in onCreateView and in the
     * refresh listener.
     */
    public static final int LIST_FOLLOWERS = 1;
    public static final int LIST_FOLLOWINGS = 2;
    public static final int LIST_SEARCH_RESULTS = 3;

    private AppCompatButton inviteButton;
    private CallbackManager callbackManager;
    private AppInviteDialog appInviteDialog;
    private int appId = 4;

    private View mProgressView;
    private View mContainerView;

    /**
     * Stays 0 when the arguments carry no list type; then no branch matches, so no load starts and
     * a swipe refresh does nothing.
     */
    private int listType = 0;
    /**
     * Sent with every request, whichever list type is shown.
     */
    private int userId;

    /**
     * Read only for search lists; a refresh reuses the same page and query rather than moving to
     * another page.
     */
    private int pageNumber;
    private String searchQuery;

    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced by each received result, so a click position always refers to the most recently
     * shown list.
     */
    private ArrayList<User> users;

    /**
     * References to the running request, cleared once a result arrives.
     */
    private NetworkTasks.SearchUsersTask mSearchTask;
    private NetworkTasks.FollowersListTask mFollowerTask;

    public UsersFragment() {
        // Required empty public constructor
    }

    /**
     * For follower or following lists; no page or query is stored, so a search type passed here
     * would read page 0 and a null query.
     */
    public static UsersFragment newInstance(int type, int userId) {
        UsersFragment fragment = new UsersFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LIST_TYPE, type);
        args.putInt(ARG_USER, userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A search-results list; the user id is sent with the search request.
     */
    public static UsersFragment newInstance(int page, int userId, String query) {
        UsersFragment fragment = new UsersFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LIST_TYPE, LIST_SEARCH_RESULTS);
        args.putInt(ARG_USER, userId);
        args.putString(ARG_SEARCH_QUERY, query);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No user id is stored, so onCreate reads 0 for it; the search runs with an empty query on
     * page 0.
     */
    public static UsersFragment newInstance() {
        UsersFragment fragment = new UsersFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LIST_TYPE, LIST_SEARCH_RESULTS);
        args.putString(ARG_SEARCH_QUERY, "");
        args.putInt(ARG_PAGE, 0);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Looks up the application entry for this package; if none exists, the method returns without
     * showing anything.
     */
    public void presentAppInviteDialog(){

        Application app = SharedData.createInstance().getAppForPackage(getActivity().getPackageName());
        if (app != null) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())
                    .setPreviewImageUrl(app.getBannerUrl())
                    .build();
            // When the invite dialog cannot be shown, an error message dialog is shown in its
            // place.
            if (AppInviteDialog.canShow()) {
                appInviteDialog.show(this, content);
            } else {

                MessageDialogFragment fragment = MessageDialogFragment.newInstance(getResources().getString(R.string.muslims_live),
                        "Error Occurred, try Again", null);
                fragment.show(getActivity().getSupportFragmentManager(), "message");
            }
        }

    }
    /**
     * Arguments are read without a null check, so the fragment must be created through one of the
     * newInstance factories.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments().containsKey(ARG_LIST_TYPE)) {
            listType = getArguments().getInt(ARG_LIST_TYPE);
            userId = getArguments().getInt(ARG_USER);
            if(listType == LIST_SEARCH_RESULTS){
                pageNumber = getArguments().getInt(ARG_PAGE);
                searchQuery = getArguments().getString(ARG_SEARCH_QUERY);
            }
        }

        // Must exist before any activity result arrives, because onActivityResult forwards into it
        // unconditionally.
        callbackManager = CallbackManager.Factory.create();
        // Each outcome of the invite dialog is only logged; no view or field changes.
        FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d("Invite", "Success!");
            }

            @Override
            public void onCancel() {
                Log.d("Invite", "Canceled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("Invite", String.format("Error: %s", e.toString()));
            }
        };

        // Bound to this fragment so the dialog's result returns to this fragment's
        // onActivityResult and then to the registered callback.
        appInviteDialog = new AppInviteDialog(this);
        appInviteDialog.registerCallback(callbackManager, appInviteCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is forwarded, including ones unrelated to the invite dialog; the callback
        // manager acts only on those it recognises.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_list, container, false);

        mProgressView = rootView.findViewById(R.id.progress_container);
        mContainerView = rootView.findViewById(R.id.container);

        inviteButton = (AppCompatButton) rootView.findViewById(R.id.invite_friends_buttton);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Local users get a share chooser with the invite text followed by the store link;
                // any other user type gets the Facebook invite dialog.
                if(SharedData.createInstance().profile.getUserType() == Utils.USER_TYPE_LOCAL) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message)
                            + "http://play.google.com/store/apps/details?id="
                            + getActivity().getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.invite_friends)));
                }else{
                    presentAppInviteDialog();
                }
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.users_recyclerView);
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.users_swipe_refresh);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Starts empty, so the list shows nothing until the first result replaces the adapter.
        users = new ArrayList<>();
        mAdapter = new UsersRecyclerAdapter(users, getActivity());
        mAdapter.setProfileItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);


        mSwipeRefresh.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);

        // Repeats the initial request for the current list type, but without the progress overlay,
        // since the swipe spinner already shows activity.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(listType == LIST_SEARCH_RESULTS) {
                    mSearchTask = new NetworkTasks.SearchUsersTask(getActivity(), userId,
                            searchQuery, pageNumber, UsersFragment.this);
                    mSearchTask.execute();
                }else if(listType == LIST_FOLLOWERS){
                    mFollowerTask = new NetworkTasks.FollowersListTask(getActivity(),
                            userId, "https://api.socialapp.example/list_followers.php",
                            UsersFragment.this);
                    mFollowerTask.execute();
                }else if(listType == LIST_FOLLOWINGS){
                    mFollowerTask = new NetworkTasks.FollowersListTask(getActivity(),
                            userId, "https://api.socialapp.example/list_followed.php",
                            UsersFragment.this);
                    mFollowerTask.execute();
                }
            }
        });

        // Initial load: the progress overlay stays up until onSearchResultReceived or
        // onSearchFailed hides it.
        if(listType == LIST_SEARCH_RESULTS) {
            mSearchTask = new NetworkTasks.SearchUsersTask(getActivity(), userId,
                                                           searchQuery, pageNumber, this);
            Utils.showProgress(getActivity(), mProgressView, mContainerView,true);
            mSearchTask.execute();
        }else if(listType == LIST_FOLLOWERS){
            mFollowerTask = new NetworkTasks.FollowersListTask(getActivity(), userId,
                                                               "https://api.socialapp.example/list_followers.php",
                                                               this);
            Utils.showProgress(getActivity(), mProgressView, mContainerView,true);
            mFollowerTask.execute();
        }else if(listType == LIST_FOLLOWINGS){
            mFollowerTask = new NetworkTasks.FollowersListTask(getActivity(), userId,
                                                               "https://api.socialapp.example/list_followed.php",
                                                               this);
            Utils.showProgress(getActivity(), mProgressView, mContainerView,true);
            mFollowerTask.execute();
        }

        return rootView;
    }

    /**
     * Builds a fresh adapter for the new list instead of updating the old one, so the click
     * listener has to be set again.
     */
    private void initiateRefresh(ArrayList<User> users){

        mAdapter = new UsersRecyclerAdapter(users, getActivity());
        mAdapter.setProfileItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onProfileItemClick(View v, View name, int position) {
        // Position indexes this.users, which holds the same list given to the current adapter;
        // position 2 opens the third user of the latest result.
        User user = users.get(position);
        // The user goes to ProfileActivity.start as a JSON string; the host activity must be a
        // BaseActivity or the cast throws.
        Gson gson = new GsonBuilder().create();
        String arg = gson.toJson(user);
        ProfileActivity.start((BaseActivity)getActivity(),
                              v,
                              name, arg);
    }

    @Override
    public void onSearchResultReceived(ArrayList<User> users) {
        initiateRefresh(users);
        Utils.showProgress(getActivity(), mProgressView, mContainerView,false);
        mSwipeRefresh.setRefreshing(false);
        this.users = users;
        mSearchTask = null;
        mFollowerTask = null;
    }

    @Override
    public void onSearchFailed(String message) {
        Utils.showProgress(getActivity(), mProgressView, mContainerView,false);
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * Cancellation changes no view or field.
     */
    @Override
    public void onSearchCanceled() {

    }
}
