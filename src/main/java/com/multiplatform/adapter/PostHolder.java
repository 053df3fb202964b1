/*
 * Caches a row's child views after one lookup so an adapter can rebind them; MenuAdapter keeps it
 * in the row tag and sets title and image.
 */
package com.multiplatform.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.multiplatform.mashhadfoolad.R;

import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator;

public class PostHolder{

	public TextView title,desc;
    public ImageView image;
    ViewPager pager;
    ViewPagerIndicator indicator;
    View loading,main_cnt,image_cnt;
    
    /**
     * Each id absent from the given row leaves its field null, so the holder also fits layouts
     * that lack the pager or containers.
     */
    public PostHolder(View row) {
        title = row.findViewById(R.id.title_tv);
		desc = row.findViewById(R.id.desc_tv);
		image = row.findViewById(R.id.img);
		loading = row.findViewById(R.id.loading);
		main_cnt = row.findViewById(R.id.main_cnt);
		image_cnt = row.findViewById(R.id.image_cnt);

		pager = row.findViewById(R.id.pager);
		indicator = row.findViewById(R.id.indicator);
	}


}
