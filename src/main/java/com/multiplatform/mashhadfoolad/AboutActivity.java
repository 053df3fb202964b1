/*
 * Shows one text resource under a toolbar titled by another, both picked from fields.
 */
package com.multiplatform.mashhadfoolad;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.multiplatform.helper.MultiplatformHelper;

/**
 * Shows the app's about text.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Subclasses overwrite both ids in their constructor, which runs before onCreate reads them.
     */
    int title_res = R.string.about;
    int text_res = R.string.about_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_layout);
        MultiplatformHelper.set_toolbar(this, getString(title_res));
        ((TextView) findViewById(R.id.content)).setText(text_res);
    }
}
