/*
 * Shows one help entry's question and answer as passed in the intent extras "question" and "ans",
 * with a custom action bar whose back image closes the screen.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.model.HelpAndFaq;

public class HelpAndFaqDetailActivity extends BaseActivityWithoutMenu {
    HelpAndFaq helpAndFaq;
    TextView txtQuestion, txtAns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_faq_detail);
        // initUI must come before getDataFromIntent, which writes into txtQuestion and txtAns.
        initUI();
        setTitle("Help and FAQ");
        getDataFromIntent(getIntent());
    }

    private void initUI() {
        txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        txtAns = (TextView) findViewById(R.id.txtAns);
        txtAns.setLinkTextColor(getResources().getColor(R.color.link_color));
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Uses the back-arrow variant of the action bar row, unlike the list screen's drawer row.
        getSupportActionBar().setCustomView(R.layout.row_action_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText(title);
    }

    private void getDataFromIntent(Intent intent) {
        // Keys match those written by HelpAndFaqActivity; a missing extra sets the view text from
        // a null string.
        txtQuestion.setText(intent.getStringExtra("question"));
        txtAns.setText(intent.getStringExtra("ans"));
    }
}
