package com.multiplatform.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.multiplatform.mashhadfoolad.R;

public class MultiplatformHelper {

    /**
     * Opens a share chooser whose text is the link followed by the package name, e.g. a store
     * address ending in "?id=".
     */
    public static void share_app(String title, String link, String package_name, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link + package_name);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Sets up a screen's toolbar (layout toolbar): the title in the app's font and an Up button
     * that goes back.
     */
    public static void set_toolbar(final Activity activity, CharSequence title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        TextView title_tv = activity.findViewById(R.id.title);
        title_tv.setTypeface(Typeface.createFromAsset(activity.getAssets(), "yekan.ttf"));
        title_tv.setText(title);
    }
}
