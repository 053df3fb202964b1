/*
 * Builds a home screen that shows a grid of menu items fetched from a web service, caches them in
 * OfflineHelper, and lets the user walk them as a tree of submenus. onCreate binds the views and
 * listeners, then starts asynctask_client to load the menu with num "18" and update_asynctask to
 * compare the server's version number with the installed versionCode using num "17". Both tasks
 * call the blocking postRequest on a background thread and update the UI in onPostExecute.
 * parent_list is a stack of menu ids whose last entry is the level on screen. Tapping a parent
 * item pushes its id and runs enter_gridview_animation, and back pops it and runs
 * exit_gridview_animation; both paths are gated by is_animating. At the root, a second back press
 * before exit_handler resets exit_try leaves the screen.
 */
package com.multiplatform.mashhadfoolad;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.multiplatform.adapter.MenuAdapter;
import com.multiplatform.helper.FireBaseTokenSender;
import com.multiplatform.helper.MultiplatformHelper;
import com.multiplatform.helper.MyDrawerToggle;
import com.multiplatform.helper.OfflineHelper;
import com.multiplatform.helper.Parser;
import com.multiplatform.helper.RegisterLoginHelper;
import com.multiplatform.model.PostObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.LinkedList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity123 extends AppCompatActivity {

    /**
     * Preferences file "init"; postRequest reads "user_id" from it for every call.
     */
    SharedPreferences sp;
    SharedPreferences.Editor spe;
    /**
     * Opens the register dialog when register_cnt is tapped.
     */
    RegisterLoginHelper register_helper;

    /**
     * Main grid bound to adapter; it shows the rows in mlist.
     */
    GridView gridview;
    /**
     * Overlay grid that fades in with the next level's rows during a transition. When the
     * transition ends its alpha is set back to 0, so it stays VISIBLE but transparent.
     */
    GridView animation_gridview;
    Context ctx;
    EditText name_et;
    EditText mobile_et;
    EditText pass_et;
    View loading;
    TextView error_msg;
    SwipyRefreshLayout refresh_layout;
    TextView register_error_msg;
    View register_loading;
    Toolbar toolbar;
    /**
     * Rows on screen, shared with the adapter through adapter.mList. A full reload clears it, a
     * bottom pull appends to it, and the animations replace it with a different list object.
     */
    LinkedList<PostObject> mlist;
    /**
     * Stack of menu ids from the root "0" down to the current level. Size 1 means the root is
     * shown, and the last entry is the level whose rows are on screen.
     */
    LinkedList<String> parent_list;
    MenuAdapter adapter;
    /**
     * Endpoint that every postRequest posts its form to, read from R.string.webservice.
     */
    String webservice = "";
    Dialog dialog;
    boolean refreshing = false;
    /**
     * True from update_asynctask.onPreExecute until its onPostExecute, so the update button and
     * the startup check do not start a second check while one runs.
     */
    boolean update_refreshing = false;
    /**
     * Back presses counted at the root level; exit_handler resets it to 0.
     */
    int exit_try = 0;
    /**
     * Any message delivered here resets exit_try. onBackPressed posts one with a 3000 ms delay
     * after the first press.
     */
    Handler exit_handler;
    /**
     * Set while a level transition's fade runs. Item taps and back presses that would change the
     * level return early while it is true.
     */
    public boolean is_animating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        ctx = this;
        // The stored "user_id" is sent with every request.
        sp = this.getSharedPreferences("init", Context.MODE_PRIVATE);
        spe = sp.edit();
        // Read once here; postRequest uses it for both the menu and the update calls.
        webservice = getString(R.string.webservice);

        /* **************************************************************************************************************
         *                                            Intilalize toolbar
         * **************************************************************************************************************
         */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button and its Snackbar action are wired, but the button is hidden, so that action
        // is never reachable.
        fab.setVisibility(View.GONE); // Hiding Floating Action Button
        /* **************************************************************************************************************/


        /* **************************************************************************************************************
         *                                            Intilalize drawer layout
         * **************************************************************************************************************
         */
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is attached to the toolbar and registered as the drawer listener before
        // syncState is called.
        MyDrawerToggle mDrawerToggle = new MyDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        /* **************************************************************************************************************/


        /* **************************************************************************************************************
         *                                            Intilalize navigation drawer view
         * **************************************************************************************************************
         */
        NavigationView navigationView = findViewById(R.id.nav_view);
        /* *************************************************************************************************************
                                                        Initilaize onBackPressed Handler
         * *************************************************************************************************************
         */
        toolbar.setNavigationIcon(R.drawable.drawer_icon);


        // Created on the UI thread, so handleMessage runs there and touches exit_try on the same
        // thread as onBackPressed.
        exit_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                exit_try = 0;
            }
        };
         /* **************************************************************************************************************
         *                                            Iniialize UI element
         * **************************************************************************************************************
         */
        TextView title = findViewById(R.id.title);
        // The font is loaded from the app assets and applied only to the title view.
        Typeface yekan = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        title.setTypeface(yekan);
        register_helper = new RegisterLoginHelper(ctx);
        loading = findViewById(R.id.loading);
        error_msg = findViewById(R.id.error_msg);
        refresh_layout = findViewById(R.id.swipyrefreshlayout);
        gridview = findViewById(R.id.gridview);
        animation_gridview = findViewById(R.id.animation_gridview);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter starts out holding the same list object as mlist. The animations later
        // re-point adapter.mList whenever mlist is replaced.
        mlist = new LinkedList<>();
        parent_list = new LinkedList<>();
        // "0" is the root menu id; OfflineHelper.get_menu is called with it for the top level.
        parent_list.add("0");
        adapter = new MenuAdapter(mlist,this);
        gridview.setAdapter(adapter);
        // Tapping the inline message starts a full reload from index 0.
        error_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refreshing == false)
                    new asynctask_client(0).execute();
            }
        });

        /* *************************************************************************************************************
                                                    Initialize actions
         * *************************************************************************************************************
         */
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped item's children in the offline store. A non-empty result
                // means the item opens a submenu; otherwise the item is handled as a leaf by its
                // url and tags.
                LinkedList<PostObject> temp = OfflineHelper.get_menu(ctx,mlist.get(position).menu_id);
                if(temp.size() > 0)
                {
                    // Without this check, a tap during a transition would push a second id onto
                    // parent_list while mlist still holds the old rows.
                    if(is_animating == true)
                        return;
                    findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
                    // The child id is pushed before the animation starts, so a later back press
                    // pops back to the current level.
                    parent_list.add(mlist.get(position).menu_id);
                    enter_gridview_animation(temp);
                }
                else
                {
                    // A url of "#" or an empty string means the item has no target, so a red
                    // Snackbar shows the no_menu text instead.
                    if(mlist.get(position).url.equals("#") || mlist.get(position).url.equals(""))
                    {
                        show_msg(getString(R.string.no_menu),"red");
                    }
                    else
                    {
                        // Only "page", "post" and "custom" tags open something; any other tag
                        // leaves the tap without effect. For "page" and "post" the url value is
                        // passed on as post_id.
                        if(mlist.get(position).tags.equals("page"))
                        {
                            Intent intent = new Intent(ctx,PageActivity.class);
                            intent.putExtra("title",mlist.get(position).title);
                            intent.putExtra("post_id",mlist.get(position).url);
                            startActivity(intent);
                        }
                        else if(mlist.get(position).tags.equals("post"))
                        {
                            Intent intent = new Intent(ctx,PostActivity.class);
                            intent.putExtra("title",mlist.get(position).title);
                            intent.putExtra("post_id",mlist.get(position).url);
                            startActivity(intent);
                        }
                        else if(mlist.get(position).tags.equals("custom"))
                        {
                            // The url is opened with ACTION_VIEW. Any exception, such as no app
                            // handling the URI, is caught and the tap does nothing.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(mlist.get(position).url));
                                startActivity(intent);
                            }
                            catch(Exception ex){}
                        }
                    }
                }
            }
        });
        // A pull is ignored unless refreshing is false.
        refresh_layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if(refreshing == false)
                {
                    // A pull from the top reloads from index 0 and replaces the list. A pull from
                    // the bottom passes the current size so only the items past it are appended.
                    if(direction == SwipyRefreshLayoutDirection.TOP)
                        new asynctask_client(0).execute();
                    else
                        new asynctask_client(mlist.size()).execute();
                }
            }
        });
        isGooglePlayServicesAvailable();
        // Stays hidden until update_asynctask finds a newer version.
        findViewById(R.id.update_icon_tv).setVisibility(View.GONE);

        FireBaseTokenSender fireBaseTokenSender = new FireBaseTokenSender(ctx);
        findViewById(R.id.register_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(register_helper != null)
                    register_helper.show_register_dialog();
            }
        });
        // Manual check: show_toast is true, so an up-to-date result is also reported with a toast.
        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(update_refreshing == false)
                    new update_asynctask(true).execute();
            }
        });
        findViewById(R.id.news_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,NewsListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiplatformHelper.share_app(getString(R.string.title_share_app),getString(R.string.share_link),"com.multiplatform.mashhadfoolad",ctx);
            }
        });
        findViewById(R.id.about_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,AboutActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,ContactActivity.class);
                startActivity(intent);            }
        });
        findViewById(R.id.developer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,DeveloperActivity.class);
                startActivity(intent);
                }
        });
        // Asks for confirmation before closing the app through finishAffinity.
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_logout_dialog();
            }
        });
        // First load of the menu. index 0 clears the grid and resets the stack to the root.
        new asynctask_client(0).execute();

        // Silent check on start: show_toast is false, so an up-to-date result shows nothing.
        if(update_refreshing == false)
            new update_asynctask(false).execute();
    }

    // Loading menu in background

    public class asynctask_client extends AsyncTask<Boolean,Boolean,Boolean>
    {
        /**
         * Outcome code set in doInBackground and read in onPostExecute: 0 success, 1 no reply or
         * empty content, 2 no menu or a result that is not "true", 3 parse failure.
         */
        int error = 0;
        /**
         * Number of rows already shown. 0 means a full reload; a larger value keeps those rows and
         * appends only the rows past that position.
         */
        int index = 0;
        /**
         * Rows produced on the background thread. In most failure branches it holds the cached
         * root menu, so the grid can still show earlier data.
         */
        LinkedList<PostObject> temp_list;

        public asynctask_client(int index)
        {
            this.index = index;
        }

        @Override
        protected Boolean doInBackground(Boolean... param) {
            temp_list = new LinkedList<>();
            // Blocks until the reply arrives; postRequest returns null on any exception.
            String respond = postRequest("18");
            JSONObject responnd_json = null;
            String content = null;
            if(respond == null)
            {
                temp_list.clear();
                // Falls back to the cached root menu and marks a connection error.
                temp_list = OfflineHelper.get_menu(ctx,"0");
                error = 1;
                return false;
            }
            // A null or blank result from Parser.get_json is handled the same way as no reply.
            content = Parser.get_json(respond);
            if(content == null || content.trim().equals(""))
            {
                temp_list.clear();
                temp_list = OfflineHelper.get_menu(ctx,"0");
                error = 1;
                return false;
            }
            try{
                responnd_json = new JSONObject(content);
                // The menu is read only when "result" is "true" after trimming.
                if(responnd_json.getString("result").trim().equals("true"))
                {
                    JSONArray menu = null;
                    try
                    {
                        // A missing "menu" key leaves menu null. That branch and an empty array
                        // return error 2 with temp_list still empty, not the cached rows.
                        menu = responnd_json.getJSONArray("menu");
                    }
                    catch(Exception ex){}
                    if(menu == null || menu.length() == 0)
                    {
                        error = 2;
                        return false;
                    }
                    try
                    {
                        // Fills temp_list from the JSON array. On failure the cached rows are
                        // still intact, because clear_db has not run yet.
                        Parser.get_menu_array(ctx,menu,temp_list);
                    }
                    catch(Exception ex)
                    {
                        temp_list = OfflineHelper.get_menu(ctx,"0");
                        error = 3;
                        return false;
                    }
                    // The cache is replaced only after parsing succeeded: it is cleared, each
                    // parsed row is inserted, and then the root level is read back. The grid
                    // therefore shows what the store returns for "0", not the parsed list
                    // directly.
                    OfflineHelper.clear_db(ctx);
                    for(int i = 0; i < temp_list.size() ; i++)
                    {
                        OfflineHelper.insert_post(ctx,temp_list.get(i),false);
                    }
                    temp_list.clear();
                    temp_list = OfflineHelper.get_menu(ctx,"0");
                    error = 0;
                    return true;
                }
                else
                {
                    temp_list.clear();
                    temp_list = OfflineHelper.get_menu(ctx,"0");
                    error = 2;
                    return false;
                }
            }
            catch(JSONException ex)
            {
                temp_list.clear();
                temp_list = OfflineHelper.get_menu(ctx,"0");
                error = 3;
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full reload empties the grid first so the loading view appears, because it is
            // shown only for an empty list, and leaves any submenu for the root it loads.
            if(index == 0)
            {
                mlist.clear();
                adapter.notifyDataSetChanged();
                while(parent_list.size() > 1)
                    parent_list.removeLast();
                findViewById(R.id.back_btn).setVisibility(View.GONE);
            }
            // This also covers an append started while the grid is empty, so the spinner shows
            // whenever nothing is on screen.
            if(mlist.size() == 0)
                show_loading();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The spinner and the swipe indicator are cleared on every outcome.
            dismiss_loading();
            refresh_layout.setRefreshing(false);
            if(index == 0)
            {
                mlist.clear();
            }
            // Example: index 12 with 15 rows gives subList(12, 15) and appends 3 rows. With only
            // 10 rows, min(12, 10) = 10, so subList(10, 10) is empty and nothing is added.
            mlist.addAll(temp_list.subList(Math.min(index, temp_list.size()), temp_list.size()));
            // Re-points the adapter at the current mlist, since the animations may have swapped
            // the list object.
            adapter.mList = mlist;
            if(error == 1)     // connection error
            {
                // With no rows the message shows inline and is tappable for a retry. With cached
                // rows only a red Snackbar appears, and the rows stay visible.
                if(mlist.size() == 0)
                    show_msg(getString(R.string.connection_error));
                else
                    show_msg(getString(R.string.connection_error),"red");
            }
            else if(error == 2) // no menu
            {
                // Only a full reload reports no menu. A bottom pull that gets error 2 leaves the
                // rows as they are with no message.
                if(index == 0) {
                    if(mlist.size() == 0)
                        show_msg(getString(R.string.no_menu));
                }
            }
            else if(error == 3) // programm error
            {
                if(mlist.size() == 0)
                    show_msg(getString(R.string.programm_error));
            }
            else if(error == 0)
            {
                // The call succeeded but the root level in the store is empty.
                if(mlist.size() == 0)
                    show_msg(getString(R.string.no_menu));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when returning from a page, post or other screen.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /* **********************************************************************************************************
                                                Override functions
     **************************************************************************************************************
     */


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**************************************************************************************************************
                                        Communication function
     **************************************************************************************************************
     */

    public String postRequest(String num)
    {
        // Blocking call: OkHttp's execute waits for the reply, so this must run off the main
        // thread, as both AsyncTasks do. The form always carries child_of "0", the given num, an
        // imei value and the stored user_id.
        RequestBody requestBody = null;
        OkHttpClient client = null;
        Request request = null;
        Response respond = null;
        ResponseBody respond_body = null;
        String param1 = "";
        String respond_str = null;
        TelephonyManager telephonyManager;
        try{
            // getDeviceId may throw, for example without phone-state permission, or may return
            // null. Either way an empty string is sent.
            telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            param1 = telephonyManager.getDeviceId();
            if(param1 == null)
                param1 = "";
        }catch(Exception ex){param1 = "";}
         requestBody = new FormBody.Builder()
                .add("child_of", "0") // menu id when user try to get menu from home
                .add("num",num)
                .add("imei",param1)
                .add("user_id",sp.getString("user_id",""))
                .build();
        try{
            // A new client is built for each call.
            client = new OkHttpClient.Builder()
                    .build();
            request = new Request.Builder()
                    .url(webservice)
                    .post(requestBody)
                    .build();
            // Any HTTP status still returns its body text; only an exception, such as a network
            // failure, gives null.
            respond = client.newCall(request).execute();
            respond_body = respond.body();
            // string() reads the whole body into memory.
            respond_str = respond_body.string();
            return respond_str;
        }
        catch(Exception ex)
        {
            return  null;
        }
    }

    /**************************************************************************************************************
                                    UI controller functions
     **************************************************************************************************************
     */

    public void show_msg(String msg){
        // Makes the inline message visible; it stays until show_loading hides it.
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText(msg);
    }
    public void show_msg(String msg,String color)
    {
        // Updates the inline text without changing its visibility and shows a Snackbar anchored to
        // the grid. "red" and "green" tint it, and any other color leaves the default look.
        error_msg.setText(msg);
        Snackbar mysnackbar = Snackbar.make(findViewById(R.id.gridview),msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        if(color.equals("red"))
            mysnackbar.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.color_error));
        if(color.equals("green"))
            mysnackbar.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.color_green));
        mysnackbar.show();
    }
    public void show_loading()
    {
        // The inline message is hidden whenever loading starts, so the two never show at the same
        // time.
        error_msg.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }
    public void dismiss_loading()
    {
        loading.setVisibility(View.GONE);
    }

    public void show_logout_dialog()
    {
        // Yes calls finishAffinity, which finishes this activity and those below it in the task
        // with the same affinity. No only lets the dialog close.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        finishAffinity();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_desc))
                .setPositiveButton(getString(R.string.yes), listener)
                .setNegativeButton(getString(R.string.no), listener);
        Dialog dialog = builder.create();
        // Must be requested before show so the dialog is built without a title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Check if Google Play Services is available
     *
     * @return <code>true</code> if available, <code>false</code> otherwise
     */
    private boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS, such as missing or outdated services, gives false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Handle the stopping and releasing of resources
     *
     * @see android.app.Activity#onDestroy()
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending reset message so it is not delivered after the activity is gone.
        if(exit_handler != null)
            exit_handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reloads the menu when request 9090 returns successfully.
     */

     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A reload from index 0 also clears the grid and returns the stack to the root.
        if(resultCode == RESULT_OK && requestCode == 9090)
          new asynctask_client(0).execute(); // refreshing menu
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close an open drawer, then go up one menu level, and only
        // at the root count toward leaving.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(parent_list.size() > 1)
        {
            // Without this check a second pop could start before the first transition has swapped
            // mlist.
            if(is_animating == true)
                return;
            // Popping from size 2 returns to the root, so the back button is hidden.
            if(parent_list.size() == 2)
                findViewById(R.id.back_btn).setVisibility(View.GONE);
            parent_list.removeLast();
            // After the pop, the last entry is the parent level, and its rows are read from the
            // offline store.
            LinkedList<PostObject> temp = OfflineHelper.get_menu(ctx,parent_list.get(parent_list.size()-1));
            exit_gridview_animation(temp);
        }
        else  // doing double check to exit the app
        {
            // Example: the first press makes exit_try 1, shows a toast and schedules a reset in
            // 3000 ms. A second press before then makes it 2, cancels the reset and leaves. If the
            // 3000 ms pass first, the count returns to 0 and the next press counts as the first
            // again.
            exit_try++;
            if(exit_try <= 1)
            {
                exit_handler.sendEmptyMessageDelayed(0,3000);
                Toast.makeText(ctx,getString(R.string.exit_try),Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(exit_handler != null)
                    exit_handler.removeCallbacksAndMessages(null);
                super.onBackPressed();
            }
        }
    }

    /**
     * link is the "content" value from the update reply.
     */
    public void show_update_dialog(final String link) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // If the link cannot be opened, the dialog is dismissed and this activity
                        // finishes.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            startActivity(intent);
                        } catch (Exception ex) {
                            dialog.dismiss();
                            finish();
                        }
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.update_desc))
                .setPositiveButton(getString(R.string.yes), listener)
                .setNegativeButton(getString(R.string.no), listener);
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public class update_asynctask extends AsyncTask<Boolean,Boolean,Boolean>
    {
        /**
         * Outcome code: 0 up to date or version unreadable, 1 no reply or empty content, 3 bad
         * reply or a "false" result, 6 newer version available.
         */
        int error = 0;
        /**
         * Download link from the reply's "content" field; it is set only when the code becomes 6.
         */
        String update_link = "";
        /**
         * True for the manual button, which also shows a toast when no update is found.
         */
        boolean show_toast = false;

        public update_asynctask(boolean show_toast)
        {
            this.show_toast = show_toast;
        }

        @Override
        protected Boolean doInBackground(Boolean... param)
        {
            String respond = postRequest("17");
            JSONObject responnd_json = null;
            String content = null;
            if(respond == null)
            {
                error = 1;
                return false;
            }
            content = Parser.get_json(respond);
            if(content == null || content.trim().equals(""))
            {
                error = 1;
                return false;
            }
            try{
                responnd_json = new JSONObject(content);
                // Only a "false" result stops here; any other value goes on to the version check.
                // A parse error or a missing "result" key gives code 3.
                if(responnd_json.getString("result").trim().equals("false"))
                {
                    error = 3;
                    return false;
                }
            }
            catch(Exception ex)
            {
                error = 3;
                return false;
            }
            try
            {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The reply's "title" is parsed as an integer version and compared with the
                // installed versionCode. Example: installed 5 and title "7" gives 5 < 7, so code 6
                // with the link. A non-numeric title throws, is caught, and leaves code 0, which
                // is treated as up to date.
                int app_version = Integer.valueOf(responnd_json.getString("title"));
                if(pInfo.versionCode < app_version)
                {
                    update_link = responnd_json.getString("content");
                    error = 6;
                }
            }
            catch (Exception ex){}
            // Returns true whether or not an update was found; onPostExecute decides by error
            // alone.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner and the flag are set on the UI thread before the request starts.
            findViewById(R.id.update_loading).setVisibility(View.VISIBLE);
            update_refreshing = true;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The flag is cleared first so a new check can start on any outcome.
            update_refreshing = false;
            findViewById(R.id.update_loading).setVisibility(View.GONE);
            if(error == 1)     // connection error
            {
                // A connection failure shows both a red Snackbar and a long toast.
                show_msg(getString(R.string.connection_error),"red");
                Toast.makeText(ctx,getString(R.string.connection_error),Toast.LENGTH_LONG).show();
            }
            else if(error == 3)
            {
                Toast.makeText(ctx,getString(R.string.programm_error),Toast.LENGTH_LONG).show();
            }
            else if(error == 2)
            {
               Toast.makeText(ctx,getString(R.string.programm_error),Toast.LENGTH_LONG).show();
            }
            else if(error == 6) // update is available
            {
                // Shows the update icon and offers the download link in a dialog.
                findViewById(R.id.update_icon_tv).setVisibility(View.VISIBLE);
                show_update_dialog(update_link);
            }
            else if(error == 0) // everything is fine and no update available
            {
                findViewById(R.id.update_icon_tv).setVisibility(View.GONE);
                // The icon is hidden again, and the toast appears only for a manual check.
                if(show_toast)
                    Toast.makeText(ctx,getString(R.string.your_version_is_uptodate),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves into a submenu over 500 ms: the main grid fades out while growing to 1.1x, and the
     * overlay fades in with temp_list while shrinking from 0.9x to 1x. When the fade ends, the
     * main grid is restored to full size and opacity, takes temp_list, and the overlay becomes
     * transparent.
     */
    public void enter_gridview_animation(final LinkedList temp_list){
        // Pivots are set to the center so the scaling stays centered instead of growing from the
        // top-left corner.
        gridview.setPivotX(gridview.getWidth() / 2);
        gridview.setPivotY(gridview.getHeight() / 2);

        animation_gridview.setPivotX(animation_gridview.getWidth() / 2);
        animation_gridview.setPivotY(animation_gridview.getHeight() / 2);

        ObjectAnimator opaque_animator = ObjectAnimator.ofFloat(gridview, "alpha", 1f, 0f).setDuration(500);
        ObjectAnimator scaleX_animator = ObjectAnimator.ofFloat(gridview, "scaleX", 1f, 1.1f).setDuration(500);
        scaleX_animator.start();
        ObjectAnimator scaleY_animator = ObjectAnimator.ofFloat(gridview, "scaleY", 1f, 1.1f).setDuration(500);
        scaleY_animator.start();
        // Only the alpha animator has a listener. Its start and end bracket is_animating and
        // perform the swap, while the scale animators run alongside for the same 500 ms.
        opaque_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                is_animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Zero-duration animators reset the scale and alpha right away, so the main grid
                // is back to normal before it gets the new rows.
                ObjectAnimator scaleX_animator = ObjectAnimator.ofFloat(gridview, "scaleX", 1f).setDuration(0);
                scaleX_animator.start();
                ObjectAnimator scaleY_animator = ObjectAnimator.ofFloat(gridview, "scaleY", 1f).setDuration(0);
                scaleY_animator.start();
                ObjectAnimator opaque_animator = ObjectAnimator.ofFloat(gridview, "alpha", 1f).setDuration(0);
                opaque_animator.start();
                // mlist becomes the list object passed in, and the adapter is pointed at it and
                // told to redraw.
                mlist = temp_list;
                adapter.mList = mlist;
                adapter.notifyDataSetChanged();
                // The overlay stays VISIBLE but transparent, and the main grid now shows the same
                // rows beneath it.
                ObjectAnimator hide_gridview_animator = ObjectAnimator.ofFloat(animation_gridview, "alpha", 0f).setDuration(0);
                hide_gridview_animator.start();
                is_animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        opaque_animator.start();
        animation_gridview.setVisibility(View.VISIBLE);
        // The overlay gets its own adapter, so the main grid keeps its old rows until the fade
        // ends.
        MenuAdapter temp_adapter = new MenuAdapter(temp_list,ctx);
        animation_gridview.setAdapter(temp_adapter);
        ObjectAnimator show_gridview_opaque_animator = ObjectAnimator.ofFloat(animation_gridview, "alpha", 0f,1f).setDuration(500);
        show_gridview_opaque_animator.start();
        ObjectAnimator show_gridview_scaleX_animator = ObjectAnimator.ofFloat(animation_gridview, "scaleX", 0.9f, 1f).setDuration(500);
        show_gridview_scaleX_animator.start();
        ObjectAnimator show_gridview_scaleY_animator = ObjectAnimator.ofFloat(animation_gridview, "scaleY", 0.9f,1f).setDuration(500);
        show_gridview_scaleY_animator.start();
    }

    /**
     * Moves back up a level over 500 ms. It mirrors enter_gridview_animation but reverses the
     * scaling: the main grid shrinks to 0.9x and the overlay settles from 1.1x to 1x, and the swap
     * and reset happen the same way when the fade ends.
     */
    public void exit_gridview_animation(final LinkedList temp_list){
        gridview.setPivotX(gridview.getWidth() / 2);
        gridview.setPivotY(gridview.getHeight() / 2);

        animation_gridview.setPivotX(animation_gridview.getWidth() / 2);
        animation_gridview.setPivotY(animation_gridview.getHeight() / 2);

        ObjectAnimator opaque_animator = ObjectAnimator.ofFloat(gridview, "alpha", 1f, 0f).setDuration(500);
        ObjectAnimator scaleX_animator = ObjectAnimator.ofFloat(gridview, "scaleX", 1f, 0.9f).setDuration(500);
        scaleX_animator.start();
        ObjectAnimator scaleY_animator = ObjectAnimator.ofFloat(gridview, "scaleY", 1f, 0.9f).setDuration(500);
        scaleY_animator.start();
        opaque_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                is_animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator scaleX_animator = ObjectAnimator.ofFloat(gridview, "scaleX", 1f).setDuration(0);
                scaleX_animator.start();
                ObjectAnimator scaleY_animator = ObjectAnimator.ofFloat(gridview, "scaleY", 1f).setDuration(0);
                scaleY_animator.start();
                ObjectAnimator opaque_animator = ObjectAnimator.ofFloat(gridview, "alpha", 1f).setDuration(0);
                opaque_animator.start();
                // Parent-level rows from the offline store replace mlist at the end of the fade.
                mlist = temp_list;
                adapter.mList = mlist;
                adapter.notifyDataSetChanged();
                ObjectAnimator hide_gridview_animator = ObjectAnimator.ofFloat(animation_gridview, "alpha", 0f).setDuration(0);
                hide_gridview_animator.start();
                is_animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        opaque_animator.start();
        animation_gridview.setVisibility(View.VISIBLE);
        MenuAdapter temp_adapter = new MenuAdapter(temp_list,ctx);
        animation_gridview.setAdapter(temp_adapter);
        ObjectAnimator show_gridview_opaque_animator = ObjectAnimator.ofFloat(animation_gridview, "alpha", 0f,1f).setDuration(500);
        show_gridview_opaque_animator.start();
        ObjectAnimator show_gridview_scaleX_animator = ObjectAnimator.ofFloat(animation_gridview, "scaleX", 1.1f, 1f).setDuration(500);
        show_gridview_scaleX_animator.start();
        ObjectAnimator show_gridview_scaleY_animator = ObjectAnimator.ofFloat(animation_gridview, "scaleY", 1.1f,1f).setDuration(500);
        show_gridview_scaleY_animator.start();
    }
}
