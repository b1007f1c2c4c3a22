/*
 * Supplies a fixed set of drawable images to a gallery-style view, building one new image view for
 * each position.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class GalleryImageAdapter extends BaseAdapter {
    private Context context;
    private Integer[] images = { R.drawable.quatetro_antitheftalarm_free };

    public GalleryImageAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return images.length;
    }

    @Override
    public final Object getItem(final int position) {
        // The item is just the position index; callers map it to images or URLs by index.
        return position;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // convertView is ignored, so each call creates a fresh ImageView scaled to fit while
        // keeping its aspect ratio.
        final ImageView imageView = new ImageView(context);
        imageView.setImageResource(images[position]);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }
}
