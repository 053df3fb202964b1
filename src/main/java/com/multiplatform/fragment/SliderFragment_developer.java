/*
 * Shows a logo loaded from an image URL together with two text lines, and opens a web address in a
 * viewer activity when the logo is tapped. onCreateView reads the arguments "link", "txt1",
 * "txt2", "url" and "main", so the fragment needs an arguments bundle before it is shown. Both
 * texts start invisible; the host calls start_anim to reveal and slide them in, which happens only
 * when "main" is false. When the logo finishes loading on a non-main slide, the background turns
 * white and is_loaded is set.
 */
package com.multiplatform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.multiplatform.mashhadfoolad.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SliderFragment_developer extends Fragment {

    ImageView logo, bg;
    TextView text1, text2;
    ImageLoader imageLoader;
    ImageLoaderConfiguration config;
    /**
     * Image URL, the two texts and the tap target; all are replaced from the arguments in
     * onCreateView.
     */
    String link = "", txt1 = "", txt2 = "", url = "";
    DisplayImageOptions imgDisplayOptions;
    /**
     * Defaults to true when the "main" argument is absent; false enables the white background and
     * the text animation.
     */
    boolean is_main = true;
    /**
     * Set only in onLoadingComplete, after a non-main slide's image arrives.
     */
    boolean is_loaded = false;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_developer, container, false);

        logo = rootView.findViewById(R.id.logo);
        bg = rootView.findViewById(R.id.bg);
        text1 = rootView.findViewById(R.id.text1);
        text2 = rootView.findViewById(R.id.text2);
        // getArguments() must be non-null here, or this line throws.
        link = getArguments().getString("link");
        txt1 = getArguments().getString("txt1");
        txt2 = getArguments().getString("txt2");
        url = getArguments().getString("url");
        is_main = getArguments().getBoolean("main",true);
        text1.setText(txt1);
        text2.setText(txt2);
        // Kept hidden until start_anim shows them.
        text1.setVisibility(View.INVISIBLE);
        text2.setVisibility(View.INVISIBLE);

        // The mp drawable fills in while loading, on failure and for an empty URI;
        // ImageScaleType.NONE keeps the decoded size.
        imgDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .showImageOnFail(R.drawable.mp).showImageOnLoading(R.drawable.mp)
                .showImageForEmptyUri(R.drawable.mp).imageScaleType(ImageScaleType.NONE).build();
        config = new ImageLoaderConfiguration.Builder(getActivity()).memoryCacheSize(40 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).threadPoolSize(10).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The url argument is used only when it has non-blank text; for example "  "
                    // trims to length 0 and the fixed address is used.
                    if (url != null && url.trim().length() != 0) intent.setData(Uri.parse(url));
                    else {
                        intent.setData(Uri.parse("http://www.studio.example/fa"));
                    }
                    // If no activity can handle the intent or parsing fails, the exception is
                    // caught and the tap does nothing.
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        imageLoader.displayImage(link, logo, imgDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap is set again here, and only non-main slides switch to white_bg.
                if (loadedImage!=null) {
                    logo.setImageBitmap(loadedImage);
                    if (!is_main) {
                        bg.setImageResource(R.drawable.white_bg);
                        is_loaded = true;
                    }
                }
            }
        });
        return rootView;
    }
    /**
     * Before onCreateView the text views are null; the exception that follows is caught, so the
     * call does nothing.
     */
    public void start_anim(){
        try {

            if (!is_main){
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            // text1 takes mp_ltr and text2 takes mp_rtl, so the two lines enter from opposite
            // sides.
            Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.mp_ltr);
            Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.mp_rtl);
            text1.startAnimation(anim1);
            text2.startAnimation(anim2);
        } }catch (Exception e){

        }
    }


}
