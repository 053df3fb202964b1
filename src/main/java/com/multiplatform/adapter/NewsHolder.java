package com.multiplatform.adapter;

import android.view.View;
import android.widget.TextView;

import com.multiplatform.helper.CircleImageView;
import com.multiplatform.mashhadfoolad.R;

/**
 * Holds the row_news views; title and content are looked up with library resource ids, so the
 * layout must use those ids.
 */
class NewsHolder {

    public CircleImageView circle_image;
    public TextView title, content, date;
    public View divider;
    
    public NewsHolder(View row) {
        
        date = row.findViewById(R.id.date);
        title = row.findViewById(androidx.media.R.id.title);
        content = row.findViewById(com.google.android.material.R.id.content);
        divider = row.findViewById(R.id.divider);
        circle_image = row.findViewById(R.id.circle_image);

    }

}
