/*
 * Single-method callback interface that receives an Android Handler together with an
 * ImageContener.
 */
package com.belsavik.pray.library.flickr;

import android.os.Handler;

public interface IThumb {
	public void onSaveThumbURL(Handler handler, ImageContener container);

}
