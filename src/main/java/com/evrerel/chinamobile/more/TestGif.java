/*
 * Shows the test_gif layout and keeps a reference to its GifImageView, which nothing else uses.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;

import com.evrerel.chinamobile.R;

import pl.droidsonroids.gif.GifImageView;

public class TestGif extends Activity {
    pl.droidsonroids.gif.GifImageView gifImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gif);

        gifImageView = (GifImageView) findViewById(R.id.iv_thumb_outgoing);
   
    }
}
