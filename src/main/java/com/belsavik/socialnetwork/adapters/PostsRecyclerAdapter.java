/*
 * Binds a list of posts to feed rows. Each row shows the author's round picture and name, a button
 * coloured by whether the post's app is installed, a title in a bundled font, like and share
 * counts, a like checkbox and an optional post image. The owner sets the data and any listeners
 * through the setters. Row taps are forwarded to those listeners with the row's current layout
 * position, so the owner maps that position back to the list it supplied.
 */
package com.belsavik.socialnetwork.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belsavik.socialnetwork.R;
import com.belsavik.socialnetwork.SocialNetwork;
import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.interfaces.OnItemClickListener;
import com.belsavik.socialnetwork.interfaces.OnLikeCheckListener;
import com.belsavik.socialnetwork.interfaces.OnOpenAppClickListener;
import com.belsavik.socialnetwork.interfaces.OnPostImageClickListener;
import com.belsavik.socialnetwork.interfaces.OnProfileItemClickListener;
import com.belsavik.socialnetwork.interfaces.OnShareClickListener;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.model.Post;
import com.belsavik.socialnetwork.utils.Utils;
import com.belsavik.socialnetwork.views.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PostsRecyclerAdapter extends RecyclerView.Adapter<PostsRecyclerAdapter.ViewHolder> {
    private static final String TAG = "CustomAdapter";
    /**
     * Rows read this list by position. Clicks report only a layout position, so listeners must
     * index this same list to find the tapped post.
     */
    private ArrayList<Post> mDataSet;
    /**
     * The listener fields are read when a click happens, not when a row is bound, so a listener
     * set or replaced later also affects rows already on screen.
     */
    private OnProfileItemClickListener profileItemClickListener;
    private OnItemClickListener clickListener;
    private OnLikeCheckListener likeListener;

    private Context context;

    public void setClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public void setLikeListener(OnLikeCheckListener onLikeCheckListener) {
        this.likeListener = onLikeCheckListener;
    }

    public void setProfileItemClickListener(OnProfileItemClickListener profileItemClickListener) {
        this.profileItemClickListener = profileItemClickListener;
    }

    public void setShareListener(OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setPostImageClickListener(OnPostImageClickListener postImageClickListener) {
        this.postImageClickListener = postImageClickListener;
    }

    public void setOpenAppClickListener(OnOpenAppClickListener openAppClickListener) {
        this.appOpenListener = openAppClickListener;
    }

    private OnPostImageClickListener postImageClickListener;
    private OnOpenAppClickListener appOpenListener;


    /**
     * Replaces the whole list and redraws every row, since no finer-grained change is reported.
     */
    public void setDataSet(ArrayList<Post> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Loaded once in the constructor and applied to every shown title.
     */
    private final Typeface arabicFont;

    private OnShareClickListener shareListener;

    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     */
    public PostsRecyclerAdapter(ArrayList dataSet, Context context) {
        mDataSet = dataSet;
        // Holds the application context rather than the caller's, so the adapter keeps no
        // reference to an activity. This context serves resources, Picasso loads and the
        // installed-app check.
        this.context = context.getApplicationContext();
        // A missing font asset makes createFromAsset throw here, at construction, rather than
        // later while binding.
        this.arabicFont = Typeface.createFromAsset(context.getAssets(), "fonts/me_quran22.ttf");
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_post_item, viewGroup, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Log.d(TAG, "Element " + position + " set.");
        Post post = mDataSet.get(position);
        // Looks up the app this post belongs to. If that app is installed, the button offers to
        // view the post in it on green; otherwise it offers to install the app on red.
        Application app = SharedData.createInstance().getAppForId(post.getAppId());
        if (app != null) {
            if (SocialNetwork.checkAppInstalled(context, app.getPkgName())) {
                viewHolder.getOpenAppTextView().setText(context.getString(R.string.view_in_app));
                viewHolder.getOpenAppTextView().setBackgroundColor(context.getResources().getColor(R.color.green_700));
            } else {
                viewHolder.getOpenAppTextView().setText(context.getString(R.string.install_app));
                viewHolder.getOpenAppTextView().setBackgroundColor(context.getResources().getColor(R.color.red_700));
            }
        }

        // A null or empty picture URL skips the load: a recycled row drops the previous user's
        // picture and its unfinished load, and shows the default one.
        if (!TextUtils.isEmpty(post.getUser().getPicUrl())) {
            // The circle transform crops the loaded picture round, and the default profile
            // drawable shows while loading and if the load fails.
            Picasso.with(context).load(Utils.getPicPath(post.getUser().getPicUrl(), post.getUser().getUserType()))
                    .centerInside()
                    .fit()
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .transform(new CircleTransform())
                    .into(viewHolder.getUserPic());
        } else {
            Picasso.with(context).cancelRequest(viewHolder.getUserPic());
            viewHolder.getUserPic().setImageResource(R.drawable.profile_default);
        }
        viewHolder.getUserNameTextView().setText(post.getUser().getName());
        // The title appears in the bundled font only when it is non-empty. A null or empty title
        // collapses the view so it takes no space in the row.
        if (post.getTitle() != null && !post.getTitle().isEmpty()) {
            viewHolder.getPostTitleTextView().setText(post.getTitle());
            viewHolder.getPostTitleTextView().setVisibility(View.VISIBLE);
            viewHolder.getPostTitleTextView().setTypeface(this.arabicFont);
        } else {
            viewHolder.getPostTitleTextView().setVisibility(View.GONE);
        }
        // The description view is collapsed on every bind, so this list never shows post
        // descriptions.
        viewHolder.getPostDescriptionTextView().setVisibility(View.GONE);
        // The count both selects the plural form and fills the number into the string; for
        // example, in English 1 selects the "one" form and 5 the "other" form.
        String likesCount = context.getResources().getQuantityString(R.plurals.numberOfLikes, post.getLikesCounter(), post.getLikesCounter());
        viewHolder.getLikesCountTextView().setText(likesCount);
        String sharesCount = context.getResources().getQuantityString(R.plurals.numberOfShares, post.getSharesCounter(), post.getSharesCounter());
        viewHolder.getSharesCountTextView().setText(sharesCount);
        // Set from the post on every bind, so a recycled row never keeps the previous post's like
        // state.
        viewHolder.getLikeCheckbox().setChecked(post.isLiked());
        // A post with an image loads it, with the test drawable as both placeholder and error
        // image; a post without one collapses the image view.
        if (post.getImage() != null && !post.getImage().isEmpty()) {
            Picasso.with(context).load(Utils.getPostPicPath(post.getImage())).centerInside().error(R.drawable.test).fit().placeholder(R.drawable.test).into(viewHolder.getPostImageView());
            viewHolder.getPostImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getPostImageView().setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Finds each child view once per inflated row and wires its click handlers. Holders are reused
     * for other positions, so the handlers call getLayoutPosition at click time instead of
     * capturing a position when the holder is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final AppCompatTextView userNameTextView;
        private final ImageView userPic;

        private final AppCompatTextView openAppTextView;
        private final AppCompatTextView postTitleTextView;
        private final AppCompatTextView postDescriptionTextView;
        private ImageView postImageView;
        private final AppCompatTextView likesCountTextView;
        private final AppCompatTextView sharesCountTextView;
        private final AppCompatCheckBox likeCheckbox;
        private final ImageButton shareButton;

        public ViewHolder(View v) {
            super(v);
            view = v;

            userNameTextView = (AppCompatTextView) v.findViewById(R.id.post_item_user_name);
            userPic = (ImageView) v.findViewById(R.id.post_item_user_pic);

            openAppTextView = (AppCompatTextView) v.findViewById(R.id.post_item_open_app);
            postTitleTextView = (AppCompatTextView) v.findViewById(R.id.post_item_content_title);
            postDescriptionTextView = (AppCompatTextView) v.findViewById(R.id.post_item_content_description);
            postImageView = (ImageView) v.findViewById(R.id.post_item_content_pic);
            likesCountTextView = (AppCompatTextView) v.findViewById(R.id.post_item_likes_count);
            sharesCountTextView = (AppCompatTextView) v.findViewById(R.id.post_item_share_count);

            likeCheckbox = (AppCompatCheckBox) v.findViewById(R.id.post_item_action_like);

            shareButton = (ImageButton) v.findViewById(R.id.post_item_action_share);

            userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profileItemClickListener != null) {
                        // Passes the picture and name views in the same order as the name-click
                        // handler does, so the listener always receives (picture, name), whichever
                        // of the two was tapped.
                        profileItemClickListener.onProfileItemClick(view, userNameTextView, getLayoutPosition());
                    }
                }
            });

            userNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profileItemClickListener != null) {
                        profileItemClickListener.onProfileItemClick(userPic, view, getLayoutPosition());
                    }
                }
            });

            postImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postImageClickListener != null) {
                        // The tapped image view is handed over along with the position.
                        postImageClickListener.onPostImageClick(view, getLayoutPosition());
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shareListener != null) {
                        shareListener.onShareClick(view, getLayoutPosition());
                    }
                }
            });

            likeCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already reflects the toggle this click caused, so true means the
                    // user has just liked the post.
                    likeListener.onLikeClicked(likeCheckbox, likeCheckbox.isChecked(), getLayoutPosition());
                }
            });

            openAppTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appOpenListener != null) {
                        // The position tells the listener which post's app the button refers to;
                        // the text shown, view or install, was chosen at bind time.
                        appOpenListener.onOpenAppClick(view, getLayoutPosition());
                    }
                }
            });

        }

        public AppCompatTextView getOpenAppTextView() {
            return openAppTextView;
        }

        public AppCompatTextView getPostTitleTextView() {
            return postTitleTextView;
        }

        public AppCompatTextView getPostDescriptionTextView() {
            return postDescriptionTextView;
        }

        public AppCompatTextView getUserNameTextView() {
            return userNameTextView;
        }

        public AppCompatTextView getLikesCountTextView() {
            return likesCountTextView;
        }

        public AppCompatTextView getSharesCountTextView() {
            return sharesCountTextView;
        }

        public ImageButton getShareButton() {
            return shareButton;
        }

        public AppCompatCheckBox getLikeCheckbox() {
            return likeCheckbox;
        }

        public ImageView getUserPic() {
            return userPic;
        }

        public ImageView getPostImageView() {
            return postImageView;
        }
    }
}
