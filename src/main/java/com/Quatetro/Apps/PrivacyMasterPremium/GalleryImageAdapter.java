package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class GalleryImageAdapter extends BaseAdapter {
    private Context context;
    private Integer[] images = { R.drawable.quatetro_antitheftalarm_free };

    public GalleryImageAdapter(final Context mContext) {
        context = mContext;
    }

    @Override
    public final int getCount() {
        return images.length;
    }

    @Override
    public final Object getItem(final int arg0) {
        return arg0;
    }

    @Override
    public final long getItemId(final int arg0) {
        return arg0;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        final ImageView mImageView = new ImageView(context);
        mImageView.setImageResource(images[position]);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setAdjustViewBounds(true);
        return mImageView;
    }
}
