/*
 * Looks up the row_news child views once per inflated row so NewsAdapter can bind them again
 * through the row's tag.
 */
package com.multiplatform.adapter;

import android.view.View;
import android.widget.TextView;

import com.multiplatform.helper.CircleImageView;
import com.multiplatform.mashhadfoolad.R;

/**
 * Holds the row_news views.
 */
class NewsHolder {

    public CircleImageView circle_image;
    public TextView title, content, date;
    public View divider;
    
    /**
     * An id missing from the row leaves its field null.
     */
    public NewsHolder(View row) {
        
        date = row.findViewById(R.id.date);
        title = row.findViewById(R.id.title);
        content = row.findViewById(R.id.content);
        divider = row.findViewById(R.id.divider);
        circle_image = row.findViewById(R.id.circle_image);

    }

}
