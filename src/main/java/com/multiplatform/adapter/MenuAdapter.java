/*
 * Binds a linked list of PostObject entries to list rows inflated from row_menu, showing each
 * entry's title and image. The constructor builds the image display options and a loader
 * configuration, then initialises the shared ImageLoader singleton, so it must run before any
 * getView call. The loader and options sit in static fields shared by every MenuAdapter instance.
 * getView keeps a PostHolder in each row's tag so recycled rows skip the child-view lookups.
 */
package com.multiplatform.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.multiplatform.mashhadfoolad.R;
import com.multiplatform.model.PostObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;

public class MenuAdapter extends BaseAdapter {

    public Context ctx;

    static ImageLoaderConfiguration config;
    static ImageLoader imageLoader;
    static DisplayImageOptions imgDisplayOptions,imgDisplayOptions2;

    public LinkedList<PostObject> mList;

    int textsize;

    private LayoutInflater mLayoutInflater = null;

    MenuAdapter adapter;
    SharedPreferences sp;
    SharedPreferences.Editor spe;

    int h = 0;

    /**
     * The list is stored, not copied, so changes the caller makes to it appear after the list view
     * refreshes.
     */
    public MenuAdapter(LinkedList<PostObject> list, Context mainactivity) {

        this.ctx = mainactivity;
        this.mList = list;

        mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Both option sets cache in memory and on disc and show blank_img while loading, on
        // failure and for an empty URI.
        imgDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showImageOnFail(R.drawable.blank_img)
                .showImageOnLoading(R.drawable.blank_img).showImageForEmptyUri(R.drawable.blank_img).build();
        imgDisplayOptions2 = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showImageOnFail(R.drawable.blank_img)
                .showImageOnLoading(R.drawable.blank_img).showImageForEmptyUri(R.drawable.blank_img).build();
        // The memory cache is 40 * 1024 * 1024 = 41,943,040 bytes, the disc cache 100 MB, and up
        // to 10 threads load images.
        config = new ImageLoaderConfiguration.Builder(ctx).memoryCacheSize(40 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).threadPoolSize(10).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        

        adapter = this;
        // Opens the private "init" preferences and keeps an editor for writes to them.
        sp = ctx.getSharedPreferences("init", Context.MODE_PRIVATE);
        spe = sp.edit();

    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is just the row position, so ids do not follow an item when the list changes order.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PostHolder ph = null;

        // A null convertView means a new row; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.row_menu, null);

            ph = new PostHolder(convertView);

            convertView.setTag(ph);
        } else {
            ph = (PostHolder) convertView.getTag();
        }

        ph.title.setText(mList.get(position).title);

        // A null or empty image URL hides the image view; for example image "" gives GONE.
        if (mList.get(position).image!=null && !mList.get(position).image.equals("")) ph.image.setVisibility(View.VISIBLE);
        else ph.image.setVisibility(View.GONE);

        // Runs for every row so a recycled view's old bitmap is replaced; an empty URI gets the
        // blank_img placeholder.
        imageLoader.displayImage(mList.get(position).image, ph.image, imgDisplayOptions);
        
        return convertView;
    }
}
