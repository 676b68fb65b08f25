package com.dalvotro.boxing;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a drawable resource into an image view.
 */
final class ImageLoader {

	static void load(final ImageView _view, final Resources _resources, final int _drawableRes) {
		// The resource id must name a drawable, or the lookup throws.
		_view.setImageDrawable(_resources.getDrawable(_drawableRes));
	}
}
