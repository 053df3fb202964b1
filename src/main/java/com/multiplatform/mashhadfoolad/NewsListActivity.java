/*
 * Lists news fetched from the webservice with request num 19 in a background task. The task fills
 * its own list off the main thread, merges it into the adapter's list in onPostExecute, then shows
 * a message for a connection error, bad JSON or an empty list. A tapped row opens PostActivity
 * with that row's title and post_id.
 */
package com.multiplatform.mashhadfoolad;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.multiplatform.adapter.NewsAdapter;
import com.multiplatform.helper.MultiplatformHelper;
import com.multiplatform.helper.Parser;
import com.multiplatform.model.PostObject;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news list from the webservice; a tapped row opens its post.
 */
public class NewsListActivity extends AppCompatActivity {

    // request num of the news list
    static final String NEWS_NUM = "19";

    Context ctx;
    /**
     * Backing list shared with the adapter; it changes only on the main thread, followed by
     * notifyDataSetChanged.
     */
    LinkedList<PostObject> mlist = new LinkedList<>();
    NewsAdapter adapter;
    View loading;
    TextView error_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        ctx = this;
        MultiplatformHelper.set_toolbar(this, getString(R.string.news));
        loading = findViewById(R.id.loading);
        error_msg = findViewById(R.id.error_msg);
        ListView list = findViewById(R.id.list);
        adapter = new NewsAdapter(mlist, ctx);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ctx, PostActivity.class);
                // position indexes mlist directly, as the list view is given no other rows than
                // this adapter's.
                intent.putExtra("title", mlist.get(position).title);
                intent.putExtra("post_id", mlist.get(position).post_id);
                startActivity(intent);
            }
        });
        // Started last, after loading, error_msg and adapter are set, because onPreExecute and
        // onPostExecute use them.
        new asynctask_client().execute();
    }


    /**
     * error: 1 no or empty answer, 2 result not "true", 3 bad JSON.
     */
    public class asynctask_client extends AsyncTask<Boolean, Boolean, Boolean> {
        int error = 0;
        /**
         * Filled in doInBackground and copied into mlist only in onPostExecute, so the adapter
         * never sees its list change off the main thread.
         */
        LinkedList<PostObject> temp_list = new LinkedList<>();

        @Override
        protected void onPreExecute() {
            error_msg.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... param) {
            String respond = MultiplatformHelper.postRequest(ctx, "num", NEWS_NUM);
            // A failed request and a blank body both count as error 1.
            if (respond == null || respond.trim().equals("")) {
                error = 1;
                return false;
            }
            try {
                JSONObject respond_json = new JSONObject(Parser.get_json(respond));
                // Any result other than "true", after trimming, stops here with error 2 and no
                // rows.
                if (!respond_json.getString("result").trim().equals("true")) {
                    error = 2;
                    return false;
                }
                Parser.get_news_array(ctx, respond_json.getJSONArray("news"), temp_list);
            } catch (JSONException ex) {
                error = 3;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loading.setVisibility(View.GONE);
            // Runs on failure too; the temp list then holds whatever the parser added before the
            // failure, often nothing.
            mlist.addAll(temp_list);
            adapter.notifyDataSetChanged();
            // Error 2 has no message of its own: with no rows it falls through to the no_news
            // text.
            if (error == 1)
                show_msg(getString(R.string.connection_error));
            else if (error == 3)
                show_msg(getString(R.string.programm_error));
            else if (mlist.size() == 0)
                show_msg(getString(R.string.no_news));
        }
    }

    public void show_msg(String msg) {
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText(msg);
    }
}
