/*
 * List adapter that shows each File in a list as a square thumbnail loaded by Picasso, capped at
 * 36 items. getView reuses a recycled ImageView when one is passed in. Otherwise it creates one
 * with square layout params and center-crop scaling. Either way, it then asks Picasso to load the
 * file into it.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public class FileThumbnailAdapter extends BaseAdapter {
    private Context context;
    private List files;

    public FileThumbnailAdapter(Context context, List files) {
        this.context = context;
        this.files = files;
    }

    public int getCount() {
        // With 50 files only the first 36 are shown; with 10, all 10 are.
        return Math.min(36, files.size());
    }

    public Object getItem(int i) {
        return files.get(i);
    }

    public long getItemId(int i) {
        // Every item reports id 0, so ids do not distinguish items.
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        ImageView imageview;
label0:
        {
            if (view != null) {
                imageview = (ImageView)view;
            } else {
                imageview = new ImageView(context);
                // Width and height share this value, giving a square cell.
                int j = (int)TypedValue.applyDimension(1, 24F, context.getResources().getDisplayMetrics());
                imageview.setLayoutParams(new android.widget.AbsListView.LayoutParams(j, j));
                imageview.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                break label0;
            }
        }
        // The list must hold File objects or the cast fails; Picasso shows the placeholder until
        // the load completes.
        com.squareup.picasso.Picasso.with(context).load((File)files.get(i)).placeholder(0x106000d).into(imageview);
        return imageview;
    }
}
