/*
 * Binds a linked list of PostObject entries to row_news rows, each showing a title, a date turned
 * from Gregorian into Jalali form, and a circular thumbnail. The constructor reads the webservice
 * string, opens the private "init" preferences, builds fade-in display options and initialises the
 * shared ImageLoader singleton held in static fields. getView reuses a NewsHolder stored in each
 * row's tag. When the date cannot be parsed, the raw date string is shown unchanged.
 */
package com.multiplatform.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.multiplatform.helper.JalaliCalendar;
import com.multiplatform.mashhadfoolad.R;
import com.multiplatform.model.PostObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedList;

public class NewsAdapter extends BaseAdapter {

    public Context ctx;

    static ImageLoaderConfiguration config;
    static ImageLoader imageLoader;
    static DisplayImageOptions imgDisplayOptions;

    public LinkedList<PostObject> mList;

    SharedPreferences sp;
    SharedPreferences.Editor spe;

    int lastposition = 0;

    private Filter Filter;

    String webservice = "";

    public NewsAdapter(LinkedList<PostObject> list, Context mainactivity) {

        this.ctx = mainactivity;
        // Read once from resources when the adapter is built.
        webservice = ctx.getString(R.string.webservice);
        this.mList = list;

        sp = ctx.getSharedPreferences("init", Context.MODE_PRIVATE);
        spe = sp.edit();

        // New bitmaps fade in over 800 ms; logo_def is shown while loading, on failure and for an
        // empty URI.
        FadeInBitmapDisplayer fdi = new FadeInBitmapDisplayer(800);
        imgDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(fdi).showImageOnFail(R.drawable.logo_def)
                .showImageOnLoading(R.drawable.logo_def).showImageForEmptyUri(R.drawable.logo_def).build();
        // 40 MB memory cache, 100 MB disc cache, 10 loader threads.
        config = new ImageLoaderConfiguration.Builder(ctx).memoryCacheSize(40 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).threadPoolSize(10).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

   
    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NewsHolder ph = null;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.row_news, null);

            ph = new NewsHolder(convertView);

            convertView.setTag(ph);
        } else {
            ph = (NewsHolder) convertView.getTag();
        }

        // Holds the raw value so the catch block can fall back to it.
        String date = mList.get(position).date;
        try {
            // Expects "yyyy-MM-dd HH:mm:ss"; a value with no space makes index 1 throw and keeps
            // the raw date.
            String ad = mList.get(position).date.split(" ")[0];
            String t = mList.get(position).date.split(" ")[1];

            // Date parts are split on "-"; for "2020-03-21", y=2020, m=3, d=21.
            int d = Integer.valueOf(ad.split("-")[2].trim());
            int m = Integer.valueOf(ad.split("-")[1].trim());
            int y = Integer.valueOf(ad.split("-")[0].trim());

            // Hour and minute are parsed, so a non-numeric time throws and the raw date stays.
            int h = Integer.valueOf(t.split(":")[0].trim());
            int min = Integer.valueOf(t.split(":")[1].trim());

            // Month is passed zero-based (m - 1), and the result's month is zero-based too, hence
            // the + 1 below.
            JalaliCalendar.YearMonthDate jm = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(y, m - 1, d));

            int month = jm.getMonth() + 1;
            y = jm.getYear();

            // Month and day are zero-padded; if the conversion gives year 1399, month index 0 and
            // day 2, with t "14:05:30", the text is "1399/01/02" plus six spaces and "14:05", the
            // last three characters being cut.
            String dd = "" + y + "/" + ((month < 10) ? ("0" + month) : month) + "/" + ((jm.getDate() < 10) ? ("0" + jm.getDate()) : jm.getDate()) + "      " + t.substring(0, t.length() - 3);

           date=dd;
        } catch (Exception e) {

        }
        
        

        //set post title to textview
        ph.title.setText(mList.get(position).title);
        //set post date to textview
        ph.date.setText(date);

        // Loads the thumbnail into the circular image with the fade-in options.
        imageLoader.displayImage(mList.get(position).thumbnail, ph.circle_image, imgDisplayOptions);
        // The divider is hidden only on the last row; with 5 items, position 4 hides it.
        if ((mList.size() - 1) == position) ph.divider.setVisibility(View.GONE);
        else ph.divider.setVisibility(View.VISIBLE);

        return convertView;
    }
}
