package com.belsavik.pray.library.flickr;

import android.graphics.Bitmap;

/**
 * One Flickr photo found by FlickrManager: its id, its owner's id, the parts of its file URL, and
 * the bitmap once downloaded.
 */
public class ImageContener {
    private final String id;
    private final String owner;
    private final String secret;
    private final String server;
    private final String farm;
    private Bitmap photo;

    public ImageContener(String id, String owner, String secret, String server, String farm) {
        this.id = id;
        this.owner = owner;
        this.secret = secret;
        this.server = server;
        this.farm = farm;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * The URL of the large (1024 px) size of the photo.
     */
    public String getLargeUrl() {
        return "https://farm" + farm + ".staticflickr.com/" + server + "/" + id + "_" + secret + "_b.jpg";
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
