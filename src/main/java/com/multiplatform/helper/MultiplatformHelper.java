package com.multiplatform.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.multiplatform.mashhadfoolad.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MultiplatformHelper {

    /**
     * Opens a share chooser whose text is the title, then the link followed by the package name
     * (the link is a store address ending in "?id=").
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

    /**
     * Posts the given name/value pairs and the stored user_id to the webservice. Returns the
     * answer's text, or null when there is none.
     */
    public static String postRequest(Context ctx, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2)
            form.add(fields[i], fields[i + 1]);
        form.add("user_id", ctx.getSharedPreferences("init", Context.MODE_PRIVATE).getString("user_id", ""));
        try {
            Request request = new Request.Builder().url(ctx.getString(R.string.webservice)).post(form.build()).build();
            return new OkHttpClient().newCall(request).execute().body().string();
        } catch (Exception ex) {
            return null;
        }
    }
}
