/*
 * Loads the help and FAQ entries from the server and shows their questions in a list; tapping one
 * opens HelpAndFaqDetailActivity with that entry's question and answer. onCreate binds an adapter
 * to arrHelpAndFaq and, only if a network connection is available, starts GetHelpAndFaqTask. The
 * task fetches the raw JSON on a background thread, and parses and refills the same list on the UI
 * thread. currActivity is cleared when the detail screen opens and restored in onResume, and the
 * base receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.HelpAndFaqAdapter;
import com.pelrera.memorial.model.HelpAndFaq;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndFaqActivity extends BaseActivity {
    ListView listHelp;
    /**
     * Backing list for the adapter; the task refills this same instance in place rather than
     * replacing it, so the adapter created in onCreate stays bound to it.
     */
    ArrayList<HelpAndFaq> arrHelpAndFaq;
    HelpAndFaqAdapter helpAndFaqAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this screen as current in the shared currActivity field; onResume sets the same
        // value again after returning from another screen.
        currActivity = "HelpAndFaqActivity";
        setContentView(R.layout.activity_help_and_faq);
        setTitle("Help and FAQ");
        // Must run before the adapter and click listener are set, because it assigns listHelp.
        initUI();
        registerBaseActivityReceiver();
        
        arrHelpAndFaq = new ArrayList<HelpAndFaq>();
        helpAndFaqAdapter = new HelpAndFaqAdapter(this, arrHelpAndFaq);
        listHelp.setAdapter(helpAndFaqAdapter);
        listHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrHelpAndFaq directly, so the list contents must match what
                // the adapter was last told about via notifyDataSetChanged.
                HelpAndFaq helpAndFaq = arrHelpAndFaq.get(position);
                Intent i = new Intent(HelpAndFaqActivity.this, HelpAndFaqDetailActivity.class);
                i.putExtra("question", helpAndFaq.question);
                i.putExtra("ans", helpAndFaq.answer);
                // Cleared before leaving for the detail screen; onResume puts the name back when
                // the user comes back.
                currActivity = "";
                startActivity(i);
            }
        });

        // With no connection the list stays empty and only the network error dialog is shown;
        // nothing retries later.
        if (General.isConnectingToInternet(this)) {
            new GetHelpAndFaqTask().execute();
        } else {                   
            (new AlertDialog.Builder(this)).setTitle(R.string.err_network_title)
                    .setMessage(R.string.err_network_)
                    .setPositiveButton(getString(R.string.ok), null).show();
        }
    }

    private class GetHelpAndFaqTask extends AsyncTask<Void, Void, Void> {
        ErrorMgmt errorMgmt;
        String res;
        boolean error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fields are reset in onPreExecute so the result of an earlier run cannot leak into
            // this one.
            res = "";
            error = false;
            errorMgmt = new ErrorMgmt(HelpAndFaqActivity.this);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; only stores the raw response, and all list and view changes
            // wait for onPostExecute.
            res = Soap.apiGetHelpAndFaq();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // The list is cleared even when the fetch failed, so the screen then shows no entries.
            arrHelpAndFaq.clear();
            if (!error && res != null) {
                try {
                    JSONArray arrRes = new JSONArray(res);
                    for (int i  = 0; i < arrRes.length(); i++) {
                        JSONObject c = arrRes.getJSONObject(i);
                        HelpAndFaq helpAndFaq = new HelpAndFaq();
                        // Each key is read only when present and not JSON null; otherwise that
                        // field keeps the HelpAndFaq default, so an entry with no answer still
                        // appears.
                        if(!c.isNull("faq_id")) {
                        	helpAndFaq.faq_id = c.getString("faq_id");
                        }   
                        if(!c.isNull("question")) {
                        	helpAndFaq.question = c.getString("question");
                        }    
                        if(!c.isNull("answer")) {
                        	helpAndFaq.answer = c.getString("answer");
                        }                                     
                        arrHelpAndFaq.add(helpAndFaq);
                    }
                    // If a JSONException occurs partway through, the entries added so far stay in
                    // the list but this notify is skipped, so the view may not reflect them until
                    // the next change.
                    helpAndFaqAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (errorMgmt.getMessage() != null && !errorMgmt.getMessage().equals("")) {
                (new AlertDialog.Builder(HelpAndFaqActivity.this)).setMessage(errorMgmt.getMessage())
                            .setPositiveButton(getString(R.string.ok), null).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currActivity = "HelpAndFaqActivity";
    }

    private void initUI() {
        listHelp = (ListView) findViewById(R.id.listHelpAndFaq);
    }

    /**
     * Replaces the standard action bar with a custom row showing the title and a drawer icon that
     * calls onClickDrawer; the done button is hidden.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.row_action_bar);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgBack = (ImageView) findViewById(R.id.imgDrawer);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDrawer();
            }
        });
        txtTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate so the receiver is not left
        // registered after the activity is gone.
        unRegisterBaseActivityReceiver();
    }
}
