/*
 * Shows the results of an advanced memorial search and offers two ways on when nothing matches.
 * onCreate binds MemorialAdapter to the shared arrMemorials list, then getDataFromIntent copies
 * the search terms from the launching Intent. If a network is available it starts
 * AdvanceSearchTask; otherwise it shows an alert and starts no request. The task calls
 * Soap.apiAdvanceSearch off the UI thread. On the UI thread it then either fills arrMemorials from
 * a JSON array or reads a JSON error object, switching to the no-result panel for "No List
 * Found.". The stored search terms are reused by the "create" link to prefill
 * CreateMemorialActivity.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.MemorialAdapter;
import com.pelrera.memorial.model.Memorial;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;
import com.pelrera.memorial.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceMemorialResultActivity extends BaseActivityWithoutMenu {

    /**
     * Backing list shared with memorialAdapter: it is cleared and refilled in onPostExecute and
     * indexed by position in the item click listener, so it must only change on the UI thread and
     * be followed by notifyDataSetChanged.
     */
    ArrayList<Memorial> arrMemorials;
    ListView listMemorials;
    LinearLayout llMemorials;
    LinearLayout llNoMemorialFound;
    MemorialAdapter memorialAdapter;
    TextView txtTryAnotherSearch, txtCreateFromSearch;
    /**
     * Search terms as received from the search form; the dates are in on-screen format and are
     * converted with Utils.getDateInAPIFormat only when sent to the API.
     */
    String first_name, middle_name, last_name, birth_date, death_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_memorial_result);
        initUI();
        // The overridden setTitle replaces the action bar content with a back-button layout, so it
        // runs after setContentView here.
        setTitle("Advance Search");
        arrMemorials = new ArrayList<Memorial>();
        // The adapter is bound before getDataFromIntent starts the task, so onPostExecute always
        // has a bound adapter to notify.
        memorialAdapter = new MemorialAdapter(this, arrMemorials);
        listMemorials.setAdapter(memorialAdapter);
        getDataFromIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * getStringExtra returns null for any key the caller did not put, and that null is passed on
     * to the request as is.
     */
    private void getDataFromIntent(Intent i) {
        first_name = i.getStringExtra("first_name");
        middle_name = i.getStringExtra("middle_name");
        last_name = i.getStringExtra("last_name");
        birth_date = i.getStringExtra("date_born");
        death_date = i.getStringExtra("date_died");
        // Only connectivity is checked here; when offline the task never runs, so the list stays
        // empty and neither result panel is switched.
        if (General.isConnectingToInternet(AdvanceMemorialResultActivity.this)) {
            new AdvanceSearchTask().execute();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.err_network_title)
                    .setMessage(R.string.err_network_)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show();
        }
    }

    private void initUI() {
        listMemorials = (ListView) findViewById(R.id.listMemorials);
        llMemorials = (LinearLayout) findViewById(R.id.llListMemorial);
        llNoMemorialFound = (LinearLayout) findViewById(R.id.llNoMemorialFound);
        txtTryAnotherSearch = (TextView) findViewById(R.id.txtTryAnotherSearch);
        txtCreateFromSearch = (TextView) findViewById(R.id.txtCreateFromSearch);
        txtTryAnotherSearch.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtCreateFromSearch.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtTryAnotherSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one so the user can search again.
                finish();
            }
        });
        txtCreateFromSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdvanceMemorialResultActivity.this, CreateMemorialActivity.class);
                // The address is sent empty while the search terms prefill the new memorial's name
                // and dates.
                i.putExtra("address", "");
                i.putExtra("first_name", first_name);
                i.putExtra("middle_name", middle_name);
                i.putExtra("last_name", last_name);
                i.putExtra("date_born", birth_date);
                i.putExtra("date_died", death_date);
                startActivity(i);
            }
        });
        listMemorials.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                Intent i = new Intent(AdvanceMemorialResultActivity.this, ViewSelctedMemorial.class);
                // pos indexes arrMemorials directly, which relies on the adapter showing the list
                // in the same order.
                i.putExtra("memorial_id", arrMemorials.get(pos).getMemorial_id());
                startActivity(i);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is also written into the custom view's txtTitle, and imgBack in that view
        // closes the activity.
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

    private class AdvanceSearchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response body; it stays null when the request throws, because both exceptions are
         * only printed.
         */
        String res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is inherited and shown here, then dismissed first thing in
            // onPostExecute on every path.
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(AdvanceMemorialResultActivity.this);
                // Both credentials default to an empty string when they were never stored, for
                // example for a user who is not logged in.
                String user_id = prefs.getString("user_id", "");
                String sec_token = prefs.getString("sec_token", "");
                // The return value is ignored; BaseActivity.regId is read right after on the next
                // line.
                BaseActivity.getDeviceId(AdvanceMemorialResultActivity.this);
                res = Soap.apiAdvanceSearch(user_id, BaseActivity.regId, sec_token, last_name, first_name, middle_name, Utils.getDateInAPIFormat(birth_date), Utils.getDateInAPIFormat(death_date));
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Clearing before any branch means a failed or empty response never leaves results
            // from an earlier run on screen.
            arrMemorials.clear();
            try {
                // The request failed, so there is nothing to parse
                if (res == null) {
                    memorialAdapter.notifyDataSetChanged();
                    return;
                }
                // Trimming keeps leading whitespace from defeating the startsWith("{") test below.
                res = res.trim();
                // An object with a non-null "error" is the error case. An object without it falls
                // to the array branch, where new JSONArray throws and the catch leaves the list
                // empty.
                if (res.startsWith("{") && !(new JSONObject(res).isNull("error"))) {
                    // Only the first entry of error.message is used for the toast and the
                    // comparison below.
                    String msg = new JSONObject(res).getJSONObject("error").getJSONArray("message").getString(0);
                    General.showToast(AdvanceMemorialResultActivity.this, msg);
                    // Only this exact text switches panels; any other error message only shows a
                    // toast and leaves the empty list visible.
                    if (msg.equals("No List Found.")) {
                        llMemorials.setVisibility(View.GONE);
                        llNoMemorialFound.setVisibility(View.VISIBLE);
                        prefs = PreferenceManager.getDefaultSharedPreferences(AdvanceMemorialResultActivity.this);
                        // The create link is shown only when is_logged_in is true, defaulting to
                        // hidden when the flag was never stored.
                        if (!prefs.getBoolean("is_logged_in", false)) {
                            txtCreateFromSearch.setVisibility(View.GONE);
                        } else {
                            txtCreateFromSearch.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Each array element becomes one Memorial. Each field is copied only when
                    // present and not JSON null, and getString turns numbers such as latitude into
                    // text.
                    JSONArray arrRes = new JSONArray(res);
                    for (int i = 0; i < arrRes.length(); i++) {
                        JSONObject c = arrRes.getJSONObject(i);
                        Memorial memorial = new Memorial();
                        if (!c.isNull("memorial_id")) {
                            memorial.setMemorial_id(c.getString("memorial_id"));
                        }
                        if (!c.isNull("user_id")) {
                            memorial.setUser_id(c.getString("user_id"));
                        }
                        if (!c.isNull("first_name")) {
                            memorial.setFirst_name(c.getString("first_name"));
                        }
                        if (!c.isNull("middle_name")) {
                            memorial.setMiddle_name(c.getString("middle_name"));
                        }
                        if (!c.isNull("last_name")) {
                            memorial.setLast_name(c.getString("last_name"));
                        }
                        if (!c.isNull("birth_date")) {
                            memorial.setBirth_date(c.getString("birth_date"));
                        }
                        if (!c.isNull("death_date")) {
                            memorial.setDeath_date(c.getString("death_date"));
                        }
                        if (!c.isNull("image")) {
                            memorial.setImage(c.getString("image"));
                        }
                        if (!c.isNull("cover_image")) {
                            memorial.setCover_image(c.getString("cover_image"));
                        }
                        if (!c.isNull("title")) {
                            memorial.setTitle(c.getString("title"));
                        }
                        if (!c.isNull("location")) {
                            memorial.setLocation(c.getString("location"));
                        }
                        if (!c.isNull("latitude")) {
                            memorial.setLatitude(c.getString("latitude"));
                        }
                        if (!c.isNull("longitude")) {
                            memorial.setLongitude(c.getString("longitude"));
                        }
                        if (!c.isNull("media_file")) {
                            memorial.setMedia_file(c.getString("media_file"));
                        }
                        if (!c.isNull("relationship")) {
                            memorial.setRelationship(c.getString("relationship"));
                        }
                        if (!c.isNull("is_person_famous")) {
                            memorial.setIs_person_famous(c.getString("is_person_famous"));
                        }
                        if (!c.isNull("is_join")) {
                            memorial.setIs_join(c.getString("is_join"));
                        }
                        // Memorials are added one at a time, so a malformed element later in the
                        // array leaves the earlier ones in the list.
                        arrMemorials.add(memorial);
                    }
                }
                memorialAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // Notifying in the catch shows whatever was parsed before the failure, for example
                // the first two memorials of a three-element array whose third element is not an
                // object.
                memorialAdapter.notifyDataSetChanged();
            }
        }
    }
}
