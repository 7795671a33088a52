/*
 * Shows a contact's avatar as a square as wide as the screen, inside a container forced to full
 * screen size, using the "photoUrl" and "name" extras. Touch handling drags the picture sideways
 * by changing its left margin, then animates it back on release. A plain tap closes the screen.
 * The fields firstX, lastX and animation carry state from the down branch to the move and up
 * branches, so a gesture depends on starting with a down event.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.view.photoview.RoundImageView;

public class InfoHead extends Activity {
    private Activity mContext;
    private RoundImageView imageView;
    private int screenWidth;
    private int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_head);
        Intent intent = getIntent();
        mContext = this;
        String photoUrl = intent.getStringExtra("photoUrl");
        String name = intent.getStringExtra("name");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        imageView = new RoundImageView(this);
        // The screen width is passed here and also used below as both width and height, so the
        // view is square.
        imageView.setRectAdius(screenWidth);
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.llayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        // The container's layout params are replaced with the full screen size in pixels.
        ll.setLayoutParams(lp);

        ll.addView(imageView, screenWidth, screenWidth);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The bundled default avatar is set first, then getAvatarBitmap is given the view, URL and
        // name.
        imageView.setImageResource(R.drawable.public_avatar_s);
        ContactInfo.getAvatarBitmap(imageView, photoUrl, name);
    }

    /**
     * firstX is the x where the press began; lastX is the x of the previous event in the gesture.
     */
    float firstX;
    float lastX;
    TranslateAnimation animation;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A new press cancels any snap-back still running, so the next drag starts over.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            firstX = lastX;
            if (animation != null) {
                animation.cancel();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each event's shift is truncated to whole pixels. Moving right by 30 px gives
            // distanceX -30 and adds 30 to leftMargin.
            int distanceX = (int) (lastX - event.getX());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.leftMargin -= distanceX;
            imageView.setLayoutParams(params);
            lastX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a release at exactly the pressed x counts as a tap and finishes the activity.
            if (event.getX() == firstX) {
                mContext.finish();
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                int leftMargin = params.leftMargin;
                // Translating by -leftMargin makes the picture look back at margin 0. A margin of
                // 120 slides 120 px left over 200 ms, and the fill flags hold it there until
                // onAnimationEnd.
                animation = new TranslateAnimation(0, -leftMargin, 0, 0);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setFillBefore(true);
                animation.setFillEnabled(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The held translation is cleared before the margin is zeroed; otherwise
                        // the picture would land another leftMargin away.
                        imageView.clearAnimation();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.leftMargin = 0;
                        imageView.setLayoutParams(params);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageView.startAnimation(animation);

            }
            return true;
        }
        return true;
    }

}
