/*
 * Runs an Activity styled as a dialog: a background layer, a blank tap area and a content
 * container that subclasses fill through contentRl. After creation the background fades in; a tap
 * on the blank area closes the screen. finish() hides the background and sets the exit transition,
 * and onDestroy cancels the fade animator.
 */
package com.selsarix.miitee.dialog.act;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selsarix.miitee.R;

/**
 * @desc 使用Activity来做dialog
 */

public class DialogActivity extends AppCompatActivity {
    private ObjectAnimator fadeIn;
    /**
     * Protected so subclasses can add their own views into the dialog body.
     */
    protected RelativeLayout contentRl;
    private View backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter transition for this activity's appearance.
        overridePendingTransition(R.anim.dialog_enter,R.anim.dialog_out);
        setContentView(R.layout.dialog_activity);
        backgroundView = findViewById(R.id.dialog_activity_background);

        View blankView = findViewById(R.id.dialog_activity_blank_rl);
        contentRl = (RelativeLayout) findViewById(R.id.dialog_activity_content);
        backgroundView.setVisibility(View.VISIBLE);
        // Fades alpha from 0 to 1 over 300 ms; it is only started later by the delayed post.
        fadeIn = ObjectAnimator.ofFloat(backgroundView, "alpha", 0.0F, 1.0F).setDuration(300);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundView.setVisibility(View.GONE);
                finish();
            }
        });
        // The fade starts 200 ms after creation, so the background reaches full opacity about 500
        // ms in.
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn.start();
            }
        },200);
    }

    @Override
    public void finish() {
        super.finish();
        // Hidden right after finish so the dim layer does not stay visible during the exit
        // transition.
        backgroundView.setVisibility(View.GONE);
        overridePendingTransition(R.anim.push_left_in,R.anim.dialog_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fade if it is still running when the activity is destroyed.
        fadeIn.cancel();
    }
}
