/*
 * Shows a developer "about" screen. Cached about text is read from a local SQLite table into one
 * WebView. A background task then posts to a web service, parses its JSON array, writes the about
 * fields back to the database and collects slides for a fragment pager. A Handler advances the
 * pager every 4 seconds, and two buttons open a dialog that dials, emails or opens
 * ContactActivity. The static mListItem is shared by the activity, the adapter and the task: index
 * 0 holds the about record, put there in onCreate before the adapter or HTML reads it, and later
 * entries are slides.
 */
package com.multiplatform.mashhadfoolad;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.multiplatform.fragment.SliderFragment_developer;
import com.multiplatform.helper.DataBaseHelper;
import com.multiplatform.model.MultiPlatformObject;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.io.IOException;
import java.util.LinkedList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperActivity extends AppCompatActivity {

    WebView webview,webview2;
    Context ctx;
    /**
     * Static so the static SliderAdapter can read it; each onCreate replaces it with a new list
     * whose first entry comes from get_about.
     */
    static LinkedList<MultiPlatformObject> mListItem;
    /**
     * Hold the fragments most recently created by getItem for pages 0 to 5; onPageSelected uses
     * entries 1 to 5 to restart their animations.
     */
    static SliderFragment_developer sliderFragment0,sliderFragment1, sliderFragment2 , sliderFragment3 , sliderFragment4 , sliderFragment5;


    Button email_btn,tel_btn;
    /**
     * Set true in the task's onPreExecute and false at the end of onPostExecute; onCreate checks
     * it before starting a refresh.
     */
    boolean refreshing=false;

    SharedPreferences sp;
    SharedPreferences.Editor spe;

    SliderAdapter adapter;
    ViewPager pager ;
    Handler handler;
    /**
     * Page index the auto-advance handler last moved to; it starts at 0 and manual swipes do not
     * change it.
     */
    int view_num=0;


    String webservice,head1="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_layout);
        setTitle(null);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "font1.ttf"));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ctx=this;
        webservice="http://example-co.example/server/example-co/example-co.php";

        sp=getSharedPreferences("init", Context.MODE_PRIVATE);
        spe=sp.edit();
        // The list must exist and hold the about record at index 0 before the HTML below and the
        // adapter call get(0). If the database can't be opened, get_about returns an item with
        // null fields, and string concatenation then inserts the text "null".
        mListItem=new LinkedList<MultiPlatformObject>();
        mListItem.add(get_about());


        webview = findViewById(R.id.content);
        webview2 = findViewById(R.id.content2);
        head1 = "<head><style>@font-face {font-family: 'font1';src: url('file:///android_asset/font1.ttf');}body {font-family: 'font1';}</style></head>";

        String t1="<html>"+head1+"<body dir=RTL style=\"text-align:justify;color: #000000;direction:rtl\" ><p dir=RTL align=\"justify\">"+mListItem.get(0).content+"</p> </body></html>";

        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.loadDataWithBaseURL(null, t1, "text/html", "UTF-8", null);

        email_btn=findViewById(R.id.email_btn);
        tel_btn=findViewById(R.id.tel_btn);


        email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                show_contact_dialog("email");
            }
        });

        tel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                show_contact_dialog("call");
            }
        });


        adapter = new SliderAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        InkPageIndicator inkPageIndicator = findViewById(R.id.indicator);
        inkPageIndicator.setViewPager(pager);


        // Starts the network refresh; its results appear only in webview2 and the pager once
        // onPostExecute runs.
        if(!refreshing){
            new asynctask().execute();
        }


        // auto-advances the slider every 4 seconds
        handler=new Handler(){

            @Override
            public void dispatchMessage(Message msg) {
                // The counter wraps at the smaller of the list size and six, matching getCount.
                // With the about item plus two slides it goes 1, 2, then 3 reaches the size and
                // resets to 0.
                view_num++;
                if(view_num>=mListItem.size() || view_num>=6){
                    view_num=0;
                }
                pager.setCurrentItem(view_num,true);
                // Reposts itself, so the loop keeps running until onDestroy clears the queue.
                handler.sendEmptyMessageDelayed(0,4000);
            }
        };
        handler.sendEmptyMessageDelayed(0,4000);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting any page restarts the animation on every created fragment for pages 1
                // to 5, and the catch swallows any failure. Page 0's fragment is not animated
                // here.
                try{

                    if(sliderFragment1!=null)sliderFragment1.start_anim();
                    if(sliderFragment2!=null)sliderFragment2.start_anim();
                    if(sliderFragment3!=null)sliderFragment3.start_anim();
                    if(sliderFragment4!=null)sliderFragment4.start_anim();
                    if(sliderFragment5!=null)sliderFragment5.start_anim();
                } catch (Exception e){}


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Blocking OkHttp POST with a single form field "num". It is called from doInBackground
     * because Android rejects network calls on the main thread. Any exception, including I/O
     * errors, makes it return null.
     */
    public String postRequest(String num) {
        RequestBody formBody = new FormBody.Builder()
                .add("num", num)
                .build();

        try {
            OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(webservice).post(formBody).build();
            okhttp3.Call call=client.newCall(request);
            Response response = call.execute();
            String result = response.body().string();
            if(result != null)result=convertStandardJSONString(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Removes the quotes around objects that arrive as quoted strings so they parse as nested
     * JSON. For example, {"x":"{"a":1}"} becomes {"x":{"a":1}"} after the first replace and
     * {"x":{"a":1}} after the third. Any literal "{ or }" inside text values is altered the same
     * way.
     */
    public String convertStandardJSONString(String data_json){
        data_json=data_json.replace("\"{", "{");
        data_json=data_json.replace("}\",", "},");
        data_json=data_json.replace("}\"", "}");
        return data_json;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Persists the fetched about fields to row id=1 of the about table so the next launch shows
     * them through get_about. It returns silently if the database can't be created or opened, and
     * if no row has id 1 the update changes nothing.
     */
    public void set_data(MultiPlatformObject item){
        DataBaseHelper myDbHelper = new DataBaseHelper(ctx);
        try {
            myDbHelper.createDataBase();
        } catch (IOException error1) {
            return;
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException error2) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("content", item.content);
        values.put("tel", item.tel );
        values.put("email", item.email);
        values.put("logo", item.logo);

        SQLiteDatabase mdb = myDbHelper.getWritableDatabase();
        mdb.update("about", values,"id=1",null);
        mdb.close();
        myDbHelper.close();
    }


    /**
     * Reads every row of the about table into one item. Each loop pass overwrites the fields, so
     * with several rows the last one wins. An empty table or a failed open returns a new item with
     * unset fields.
     */
    public MultiPlatformObject get_about(){
        MultiPlatformObject item=new MultiPlatformObject();
        DataBaseHelper myDbHelper = new DataBaseHelper(ctx);
        try {
            myDbHelper.createDataBase();
        } catch (IOException error1) {
            return item;
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException error2) {
            return item;
        }

        SQLiteDatabase mdb = myDbHelper.getWritableDatabase();
        Cursor cr = mdb.rawQuery("SELECT  content , tel , logo , email   FROM   about", null);
        // This result is discarded; the if below calls moveToFirst again and tests it.
        cr.moveToFirst();
        if (cr.moveToFirst()) {
            do {
                item.content=cr.getString(0);
                item.tel=cr.getString(1);
                item.logo=cr.getString(2);
                item.email=cr.getString(3);
            } while (cr.moveToNext());
        }
        cr.close();
        mdb.close();
        myDbHelper.close();
        return item;
    }


    /**
     * Static nested adapter, so it reaches the activity's data only through the static list and
     * fragment fields.
     */
    public static class SliderAdapter extends FragmentPagerAdapter {

        public SliderAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            // Caps the pages at six: nine list entries give 6 pages, four give 4.
            return mListItem.size()>6?6 : mListItem.size();
        }


        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putString("txt1", mListItem.get(position).txt1);
            args.putString("txt2", mListItem.get(position).txt2);
            args.putString("url", mListItem.get(position).url);


            // Page 0 is the about page and shows the logo with "main" true; the other pages show
            // their slide's image.
            if(position==0){
                args.putBoolean("main", true);
                args.putString("link", mListItem.get(0).logo);

            }
            else{
                args.putBoolean("main", false);
                args.putString("link", mListItem.get(position).image);
            }

            // Keeps each new fragment in the static field for its position so the page listener
            // can animate it later.
            if (position == 0) {
                sliderFragment0 = new SliderFragment_developer();
                sliderFragment0.setArguments(args);
                return sliderFragment0;
            }else if (position == 1) {
                sliderFragment1 = new SliderFragment_developer();
                sliderFragment1.setArguments(args);
                return sliderFragment1;
            }else if (position == 2) {
                sliderFragment2 = new SliderFragment_developer();
                sliderFragment2.setArguments(args);
                return sliderFragment2;
            }else if (position == 3) {
                sliderFragment3 = new SliderFragment_developer();
                sliderFragment3.setArguments(args);
                return sliderFragment3;
            }else if (position == 4) {
                sliderFragment4 = new SliderFragment_developer();
                sliderFragment4.setArguments(args);
                return sliderFragment4;
            }else if (position == 5) {
                sliderFragment5 = new SliderFragment_developer();
                sliderFragment5.setArguments(args);
                return sliderFragment5;
            }
            else {
                SliderFragment_developer sliderFragment = new SliderFragment_developer();
                sliderFragment.setArguments(args);
                return sliderFragment;
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Drops pending auto-advance messages so the handler stops posting to this activity's
        // pager after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The positive button dials when mode is "call" and composes an email for any other mode,
     * using the tel and email of list item 0. Negative dismisses, and neutral dismisses and opens
     * ContactActivity.
     */
    public void show_contact_dialog(final String mode) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        if(mode.equals("call")) try {

                            // ACTION_DIAL opens the dialer with the number filled in without
                            // placing the call, so no call permission is needed.
                            Intent launchIntent = new Intent(Intent.ACTION_DIAL);
                            launchIntent.setData(Uri.parse("tel:" + mListItem.get(0).tel));
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        }catch (Exception e){}
                        else{
                            Intent email = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type asks the chooser for apps that handle email
                            // messages; if none exists, the catch shows a toast.
                            email.setType("message/rfc822");
                            email.putExtra(Intent.EXTRA_EMAIL  , new String[]{mListItem.get(0).email });
                            email.putExtra(Intent.EXTRA_SUBJECT, "ExampleCo_app");
                            email.putExtra(Intent.EXTRA_TEXT   , ""); //message text
                            try {
                                startActivity(Intent.createChooser(email, ""));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(ctx, getString(R.string.email_error1),Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        startActivity(new Intent(ctx, ContactActivity.class));
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setMessage(getString(R.string.call_developer))
                .setPositiveButton(getString(R.string.developer_continue), dialogClickListener)
                .setNegativeButton(getString(R.string.developer_cancel), dialogClickListener)
                .setNeutralButton(getString(R.string.developer_support), dialogClickListener);
        AlertDialog alert = builder.create();
        // Applied before show(), because window features can't be requested once the dialog's
        // content is set.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
        // The buttons are styled only after show(), since getButton returns null until the dialog
        // has been created.
        try {
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ctx, R.color.text_dark2));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, R.color.text_dark2));
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(ctx, R.color.text_dark2));
        }catch (Exception e){}
    }



    /**
     * Fetches the about record and slides off the main thread. error is set to 1 for no or empty
     * response, 2 when an element lacks an "image" array, and 3 for a JSON parse failure.
     */
    public class asynctask extends AsyncTask<Boolean, Boolean, Boolean> {
        int error=0;
        // slides read in the background; the pager's list takes them on the main thread
        LinkedList<MultiPlatformObject> slides=new LinkedList<MultiPlatformObject>();

        protected void onPreExecute() {
            super.onPreExecute();
            refreshing=true;
        }


        protected Boolean doInBackground(Boolean... obj) {


            // Requests with num "1".
            String result=postRequest("1");


            if(result==null) {
                error = 1;
                return false;
            }

            // A body that is only whitespace is treated as empty and falls to the else branch with
            // error 1.
            if(result!=null && !result.trim().equals("")){

                try {
                    JSONArray mJsonArray = new JSONArray(result.trim());
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        MultiPlatformObject item=new MultiPlatformObject();
                        JSONObject jobj = mJsonArray.getJSONObject(i);

                        // Turns the literal two-character sequences /n, /r and /t into newline,
                        // carriage return and tab. For example, "a/nb" becomes "a", a newline,
                        // then "b".
                        item.content = jobj.getString("content").replace("/n","\n").replace("/r","\r").replace("/t","\t");
                        item.email= jobj.getString("email");
                        item.tel= jobj.getString("tel");
                        item.logo= jobj.getString("logo");
                        // url takes the logo value as well.
                        item.url= jobj.getString("logo");

                        // Updates item 0 in place from the background thread; with several array
                        // elements, each one overwrites it and the last one remains.
                        mListItem.get(0).content=item.content;
                        mListItem.get(0).email=item.email;
                        mListItem.get(0).tel=item.tel;
                        mListItem.get(0).logo=item.logo;

                        set_data(item);

                        JSONArray mJsonArray2 = null;
                        try {
                            mJsonArray2 = jobj.getJSONArray("image");
                        } catch (Exception e) { }
                        // Each slide missing any of its four keys is skipped by the inner catch.
                        // An element with no "image" array instead ends the whole parse with error
                        // 2 but still returns true. Slides gathered before that point are then
                        // still added.
                        if (mJsonArray2 != null) for (int j = 0; j < mJsonArray2.length(); j++) try {
                            MultiPlatformObject slide = new MultiPlatformObject();
                            JSONObject jobji = mJsonArray2.getJSONObject(j);

                            slide.txt1 = jobji.getString("text1");
                            slide.txt2 = jobji.getString("text2");
                            slide.image = jobji.getString("link");
                            slide.url=jobji.getString("url");

                            slides.add(slide);

                        } catch (Exception e) {
                        } else {
                            error = 2;
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    error = 3;
                    return false;
                }

            }else {
                error=1;
                return false;
            }


            return true;
        }


        /**
         * Runs on the main thread and changes the screen only on success. It appends the slides,
         * refreshes the pager and renders the new content in webview2. It shows webview2 only
         * after that page finishes loading, so the cached text stays visible until then.
         */
        protected void onPostExecute(Boolean connected) {
            super.onPostExecute(connected);
            try {
                {
                    if (connected) {
                        mListItem.addAll(slides);
                        adapter.notifyDataSetChanged();
                        String t1 = "<html>" + head1 + "<body dir=RTL style=\"text-align:justify;direction:rtl;color: #000000\" ><p dir=RTL align=\"justify\">" + mListItem.get(0).content + "</p> </body></html>";
                        WebSettings settings = webview2.getSettings();
                        settings.setDefaultTextEncodingName("utf-8");
                        settings.setLoadWithOverviewMode(true);
                        webview2.loadDataWithBaseURL(null, t1, "text/html", "UTF-8", null);
                        webview2.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webview.setVisibility(View.GONE);
                                webview2.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }catch (Exception e){}
            // Cleared whether or not the refresh succeeded or threw.
            refreshing=false;
        }
    }

}
