/*
 * Offers three ways to give a memorial its location: use the current position (FetchLocation),
 * search by address (SerchLocationByAddress), or postpone and go straight to
 * CreateMemorialActivity. A help link is also offered. When opened with extra "from" equal to
 * "ViewMultipleLocationActivity", the next screen starts with FLAG_ACTIVITY_FORWARD_RESULT and
 * this one finishes, so the result goes back to the original caller, and "remind later" just
 * closes. BaseActivity.currActivity names this screen on create and resume and is cleared before
 * leaving. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AtSpecialLocation extends BaseActivityWithoutMenu {

    Button btnSpecialMemLoc, btnRemindLater, btnSearch;
    TextView txtWhatDoesThisMean;
    /**
     * Decided once in onCreate from the launching Intent and read by every button handler.
     */
    boolean isStartedForResultFromViewMultipleLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.currActivity = "AtSpecialLocation";
        setContentView(R.layout.activity_at_special_location);
        initUI();
        registerBaseActivityReceiver();
        BaseActivity.currActivity = "AtSpecialLocation";
        // hasExtra is checked first so equals is never called on a null extra.
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("ViewMultipleLocationActivity")) {
            isStartedForResultFromViewMultipleLocation = true;
        }

        btnSpecialMemLoc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.currActivity = "";
                if (isStartedForResultFromViewMultipleLocation) {
                    Intent i = new Intent(AtSpecialLocation.this, FetchLocation.class);
                    // With FORWARD_RESULT, whatever FetchLocation returns goes to the activity
                    // that started this one for a result; finishing removes this screen from the
                    // path back.
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    i.putExtra("from", "ViewMultipleLocationActivity");
                    startActivity(i);
                    finish();
                } else {
                    startActivity(new Intent(AtSpecialLocation.this, FetchLocation.class));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, which rebuilds the custom back-button action bar each time.
        setTitle("Special Location");
        BaseActivity.currActivity = "AtSpecialLocation";
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText(title);
    }

    private void initUI() {
        btnSpecialMemLoc = (Button) findViewById(R.id.btnSpecialMemLoc);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnRemindLater = (Button) findViewById(R.id.btnRemindLater);
        txtWhatDoesThisMean = (TextView) findViewById(R.id.txtWhatDoesThisMean);
        txtWhatDoesThisMean.setPaintFlags(txtWhatDoesThisMean.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Acts once a tap, on its release; keeping the touch brings the release here.
        txtWhatDoesThisMean.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    onClickWhatDoesThisMean(v);
                // Returning true consumes every touch event, so the view's ordinary click handling
                // never runs and only ACTION_UP opens help.
                return true;
            }
        });
    }

    public void onClickRemindMeLater(View v) {
        if (isStartedForResultFromViewMultipleLocation) {
            // Closes without setting a result, so the forwarding caller receives none from this
            // screen.
            finish();
        } else {
            BaseActivity.currActivity = "";
            Intent i = new Intent(this, CreateMemorialActivity.class);
            i.putExtra("address", "");
            startActivity(i);
        }
    }

    public void onClickSearchForAddress(View v) {
        BaseActivity.currActivity = "";
        if (isStartedForResultFromViewMultipleLocation) {
            Intent i = new Intent(this, SerchLocationByAddress.class);
            i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            i.putExtra("from", "ViewMultipleLocationActivity");
            startActivity(i);
            finish();
        } else {
            startActivity(new Intent(this, SerchLocationByAddress.class));
        }
    }

    public void onClickWhatDoesThisMean(View v) {
        // Cleared before leaving so currActivity no longer names this screen while help is open;
        // onResume sets it again on return.
        BaseActivity.currActivity = "";
        startActivity(new Intent(this, HelpAndFaqActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate so the receiver does not outlive the
        // activity.
        unRegisterBaseActivityReceiver();
    }
}
