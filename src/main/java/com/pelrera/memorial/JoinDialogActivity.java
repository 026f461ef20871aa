/*
 * Dialog-styled screen for a join request: it shows a title and a message taken from the launching
 * intent. Choosing no just closes it, while choosing yes forwards the request's user and memorial
 * extras to UserDetailActivity and then closes.
 */
package com.pelrera.memorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class JoinDialogActivity extends Activity{
    String user_id, uid, status, memorial_id, memorial_name, msg, position;
    TextView txtTitle, txtBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_request);
        initUI();
        // Defaults of empty strings, so when these extras are absent the yes path forwards empty
        // text instead of null.
        memorial_name = "";
        msg = "";
        getDataFromIntent(getIntent());
    }

    private void initUI() {
        txtTitle = (TextView) findViewById(R.id.txtDialogTitle);
        txtBody = (TextView) findViewById(R.id.txtDialogBody);
        txtTitle.setText("Join Request");
    }

    private void getDataFromIntent(Intent intent) {
        // Each field is overwritten only when its extra is present; others stay null except
        // memorial_name and msg.
        if (intent.hasExtra("user_id"))
            user_id = intent.getStringExtra("user_id");
        if (intent.hasExtra("uid"))
            uid = intent.getStringExtra("uid");
        if(intent.hasExtra("position"))
            position = intent.getStringExtra("position");
        if(intent.hasExtra("status"))
            status = intent.getStringExtra("status");
        if(intent.hasExtra("memorial_id"))
            memorial_id = intent.getStringExtra("memorial_id");
        if(intent.hasExtra("memorial_name"))
            memorial_name = intent.getStringExtra("memorial_name");
        if(intent.hasExtra("msg")) {
            msg = intent.getStringExtra("msg");
            // The body text is set only when a msg extra exists; otherwise it keeps whatever the
            // layout defines.
            txtBody.setText(msg);
        }
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onClickNo(View v) {
        finish();
    }

    public void onClickYes(View v) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("uid", uid);
        // The received position extra is stored but not forwarded.
        intent.putExtra("position", "0");        //manually pass 0 first
        intent.putExtra("status", status);
        intent.putExtra("memorial_id", memorial_id);
        intent.putExtra("memorial_name", memorial_name);
        startActivity(intent);
        // Finishing after starting the detail screen removes this dialog from the back stack, so
        // pressing back does not return to it.
        finish();
    }
}
