/*
 * Loads one post by id with a background task that posts the request num and post_id to the
 * webservice, stores the parsed post in the offline cache, and shows its title, date, text and
 * images. When the request gets no answer it falls back to the cached copy. Subclasses change only
 * the request num.
 */
package com.multiplatform.mashhadfoolad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.multiplatform.helper.MultiplatformHelper;
import com.multiplatform.helper.OfflineHelper;
import com.multiplatform.helper.Parser;
import com.multiplatform.model.PostObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the post whose id comes in the extra "post_id", from the webservice, or from the offline
 * cache when there is no answer.
 */
public class PostActivity extends AppCompatActivity {

    Context ctx;
    /**
     * Overwritten from the intent in onCreate before the task reads it.
     */
    String post_id = "";
    View loading;
    TextView error_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_layout);
        ctx = this;
        // Null when the starting intent has no "post_id" extra.
        post_id = getIntent().getStringExtra("post_id");
        MultiplatformHelper.set_toolbar(this, getIntent().getStringExtra("title"));
        loading = findViewById(R.id.loading);
        error_msg = findViewById(R.id.error_msg);
        // sets up the image loader the images are shown with
        new OfflineHelper(ctx);
        // Started after the views and the image loader are ready, since onPostExecute uses both.
        new asynctask_client().execute();
    }

    /**
     * The request num this screen asks the webservice with.
     */
    protected String request_num() {
        // PageActivity returns "21" instead; the rest of the flow is shared.
        return "20";
    }


    /**
     * error: 1 no or empty answer (the cached copy is shown if there is one), 2 result not "true"
     * or no such post, 3 bad JSON.
     */
    public class asynctask_client extends AsyncTask<Boolean, Boolean, Boolean> {
        int error = 0;
        /**
         * Stays null unless a post came from the server or the cache; onPostExecute checks it
         * before any error code.
         */
        PostObject post;

        @Override
        protected void onPreExecute() {
            error_msg.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... param) {
            String respond = MultiplatformHelper.postRequest(ctx, "num", request_num(), "post_id", post_id);
            if (respond == null || respond.trim().equals("")) {
                error = 1;
                // Offline fallback: a cached post still sets post, so the screen shows it even
                // though error stays 1.
                LinkedList<PostObject> cached = OfflineHelper.get_post(ctx, post_id);
                if (cached.size() > 0)
                    post = cached.getFirst();
                return false;
            }
            try {
                JSONObject respond_json = new JSONObject(Parser.get_json(respond));
                LinkedList<PostObject> temp_list = new LinkedList<>();
                // A result other than "true" leaves temp_list empty, so it ends as error 2 just
                // like an empty post array.
                if (respond_json.getString("result").trim().equals("true"))
                    Parser.get_post_array(ctx, respond_json.getJSONArray("post"), temp_list);
                if (temp_list.size() == 0) {
                    error = 2;
                    return false;
                }
                // Only the first post of the array is used.
                post = temp_list.getFirst();
                // Replacing mode, so the cache keeps one row per post id, as HelperRulesTest
                // checks.
                OfflineHelper.insert_post(ctx, post, true);
            } catch (JSONException ex) {
                error = 3;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loading.setVisibility(View.GONE);
            // A post wins over every error code, so a cached copy hides the connection error.
            if (post != null)
                show_post(post);
            else if (error == 1)
                show_msg(getString(R.string.connection_error));
            else if (error == 3)
                show_msg(getString(R.string.programm_error));
            else
                show_msg(getString(R.string.no_post));
        }
    }

    public void show_post(PostObject post) {
        ((TextView) findViewById(R.id.title_tv)).setText(post.title);
        ((TextView) findViewById(R.id.date)).setText(post.date_str);
        ((TextView) findViewById(R.id.content)).setText(post.desc);
        LinearLayout images = findViewById(R.id.image_cnt);
        // Cleared first so calling show_post again does not pile up images.
        images.removeAllViews();
        for (String image : post.image_list) {
            ImageView image_view = new ImageView(ctx);
            image_view.setAdjustViewBounds(true);
            // Full width with wrap_content height; adjustViewBounds lets the height follow the
            // image's aspect ratio.
            images.addView(image_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each entry of image_list gets its own view, including an empty string the cache may
            // put there.
            ImageLoader.getInstance().displayImage(image, image_view);
        }
    }

    public void show_msg(String msg) {
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText(msg);
    }
}
