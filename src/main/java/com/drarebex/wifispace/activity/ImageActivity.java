/*
 * Shows one image in a zoomable PhotoView. The extra "key" chooses how the path is loaded: 1 loads
 * it as a URL through Glide, and 2 loads it as a local file. In both cases err_image shows while
 * loading and default_pic shows on failure.
 */
package com.drarebex.wifispace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.view.PhotoView;

import java.io.File;

public class ImageActivity extends AppCompatActivity {
    private PhotoView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        imageView = (PhotoView)findViewById(R.id.image_set);

        Intent intent = getIntent();
        // A missing "key" gives 0, which matches no case and leaves the view empty.
        int which = intent.getIntExtra("key",0);

        // The "path" extra is always prefixed with Api.DEVICE_URL, and case 2 builds its File from
        // that same prefixed string.
        String path = Api.DEVICE_URL+intent.getStringExtra("path");
        switch (which){
            case 1:
                Glide.with(this).load(path).animate(R.anim.transition_in)
                        .placeholder(R.drawable.err_image)
                        .error(R.drawable.default_pic)
                        .into(imageView);
                break;
            case 2:
                Glide.with(this).load(new File(path)).animate(R.anim.transition_in)
                        .placeholder(R.drawable.err_image)
                        .error(R.drawable.default_pic)
                        .into(imageView);
                break;
            default:
                break;
        }
    }
}
