/*
 * Shows a dialog that collects mobile, phone, name and message text, sends them as a form POST to
 * the webservice URL from resources, and reports the outcome inside the dialog.
 * show_register_dialog must run first: it inflates the layout and assigns the EditText and status
 * fields that the click handler, postRequest and asynctask_register then read. A click with a
 * non-empty mobile and name starts asynctask_register, whose background step posts the form and
 * reads the JSON result. Its UI step turns an error code into a message or, on success, closes the
 * dialog and drawer and shows a toast.
 */
package com.multiplatform.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.multiplatform.mashhadfoolad.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginHelper {
    Context ctx;
    Dialog dialog;
    SharedPreferences sp;
    SharedPreferences.Editor spe;
    String webservice = "";
    EditText mobile_et, phone_et, name_et, content_et;
    View register_loading;
    TextView register_error_msg;

    public RegisterLoginHelper(Context c) {
        ctx = c;
        sp = ctx.getSharedPreferences("init", Context.MODE_PRIVATE);
        spe = sp.edit();

        webservice = ctx.getString(R.string.webservice);
    }

    public void show_register_dialog() {
        View vi = View.inflate(ctx, R.layout.dialog_report, null);

        vi.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both checks use trimmed text, so input of only spaces counts as empty; phone and
                // message are optional.
                if (mobile_et.getText().toString().trim().equals("")) {
                    register_error_msg.setText(ctx.getString(R.string.error_mobile));
                } else if (name_et.getText().toString().trim().equals("")) {
                    register_error_msg.setText(ctx.getString(R.string.error_name));
                } else {
                    new asynctask_register().execute();
                }
            }
        });
        vi.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mobile_et = vi.findViewById(R.id.mobile_et);
        phone_et = vi.findViewById(R.id.phone_et);
        name_et = vi.findViewById(R.id.name_et);
        content_et = vi.findViewById(R.id.content_et);
        // The font from assets is applied to the mobile, phone and name fields only.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
                "enfont.ttf");
        mobile_et.setTypeface(tf);
        phone_et.setTypeface(tf);
        name_et.setTypeface(tf);
        register_error_msg = vi.findViewById(R.id.register_error_msg);
        register_loading = vi.findViewById(R.id.register_loading);
        mobile_et.setText("");
        phone_et.setText("");
        name_et.setText("");
        Button btn = vi.findViewById(R.id.send_btn);
        btn.setText(ctx.getString(R.string.send));
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        b.setView(vi);
        dialog = b.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Blocking network call, so it must run off the main thread, as asynctask_register does. Field
     * values are trimmed, and if reading one throws, it and the fields after it are left out of
     * the form. Returns the response body text even for a non-2xx status, or null on any exception
     * such as a network failure.
     */
    public String postRequest(String num) {
        FormBody.Builder builder = new FormBody.Builder();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        builder.add("num", num);
        try {
            builder.add("mobile", mobile_et.getText().toString().trim());
            builder.add("phone", phone_et.getText().toString().trim());
            builder.add("name_app", name_et.getText().toString().trim());
            builder.add("content_app", content_et.getText().toString().trim());
        } catch (Exception e) {
        }
        RequestBody formBody = builder.build();
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(webservice)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            return responseBody.string();
        } catch (Exception ex) {
            return null;
        }
    }

    public class asynctask_register extends AsyncTask<Boolean, Boolean, Boolean> {

        /**
         * Outcome code read by onPostExecute: 0 success, 1 no or empty response, 2 a result other
         * than "true", 3 a body that is not JSON or has no result field.
         */
        int error = 0;

        @Override
        protected Boolean doInBackground(Boolean... params) {

            String res = postRequest("22");

            if (res == null) {
                error = 1;
                return false;
            }
            if (res.trim().equals("")) {
                error = 1;
                return false;
            }

            res = Parser.get_json(res);
            if (res == null || res.trim().equals("")) {
                error = 1;
                return false;
            }
            JSONObject json;
            try {
                json = new JSONObject(res);
            } catch (Exception e) {
                error = 3;
                return false;
            }
            String result;
            try {
                result = json.getString("result").trim();
                if (result.trim().equals("true")) {
                    return true;
                } else {
                    error = 2;
                    return false;
                }
            } catch (JSONException e) {
                error = 3;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                register_error_msg.setText("");
                register_loading.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(Boolean s) {
            // The message is chosen from error, set in doInBackground, rather than from the
            // Boolean passed in.
            register_loading.setVisibility(View.GONE);
            if (error == 1) {
                register_error_msg.setText(ctx.getString(R.string.connection_error));
            } else if (error == 3) {
                register_error_msg.setText(ctx.getString(R.string.user_exist_error));
            } else if (error == 2) {
                register_error_msg.setText(ctx.getString(R.string.error_login));
            } else if (error == 0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // ctx must be an Activity here or the cast throws; a layout without drawer_layout
                // simply skips closing the drawer.
                DrawerLayout drawer = ((Activity) ctx).findViewById(R.id.drawer_layout);
                if (drawer != null) {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
                Toast.makeText(ctx, ctx.getString(R.string.register_complete), Toast.LENGTH_LONG).show();
            }
        }
    }
}
