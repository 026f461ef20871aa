/*
 * Collects an advanced search form of names plus birth and death dates and hands it to
 * AdvanceMemorialResultActivity. Tapping a date field records that field in etFocusedEt and opens
 * DatePickerDialogFragment, seeded from the field's current text. The picker reports back through
 * onDateSet, which writes the chosen date into whichever field etFocusedEt names, so that field
 * must be set before the picker opens. Its view id is saved across recreation. onClickSearch
 * requires a non-blank last name and passes every field's text as typed.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.model.Memorial;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdvanceSearchMemorialActivity extends BaseActivityWithoutMenu implements DatePickerDialog.OnDateSetListener {

    /**
     * Date being picked: rebuilt in showDatePicker from the field's text and then set to the
     * chosen day in onDateSet.
     */
    Calendar myCalendar;
    Button btnSearch;
    ArrayList<Memorial> arrMemorials = new ArrayList<Memorial>();
    EditText etLastName, etMiddleName, etFirstName, etBirthDate, etDeathDate,
            etFocusedEt;
    /**
     * birthDate and deathDate get yyyy-MM-dd copies in onDateSet. date_born and date_died take the
     * fields' on-screen text in onClickSearch, and only the latter are sent.
     */
    String birthDate, deathDate, last_name, first_name, middle_name,
            date_born, date_died;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_search_memorial);
        setTitle("Advance Search");
        initUI();
        // A picker left open by a rotation still writes to the field that opened it.
        if (savedInstanceState != null)
            etFocusedEt = (EditText) findViewById(savedInstanceState.getInt("focused_field"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is stored rather than the view because views are recreated; nothing is stored if
        // no date field was tapped yet.
        if (etFocusedEt != null)
            outState.putInt("focused_field", etFocusedEt.getId());
    }

    private void initUI() {
        etLastName = (EditText) findViewById(R.id.etLastName);
        etMiddleName = (EditText) findViewById(R.id.etMiddleName);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etBirthDate = (EditText) findViewById(R.id.etBirthDate);
        etDeathDate = (EditText) findViewById(R.id.etDeatDate);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        // Listener for show the date picker for user birth date.
        etBirthDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the picker opens so onDateSet knows which field to fill.
                etFocusedEt = etBirthDate;
                String bornDate = etBirthDate.getText().toString();
                // The on-screen text is converted so showDatePicker can parse it with its
                // yyyy-MM-dd pattern.
                showDatePicker(Utils.getDateInAPIFormat(bornDate));
            }
        });

        // Listener for show the date picker for user death date.
        etDeathDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etFocusedEt = etDeathDate;

                String diedDate = etDeathDate.getText().toString();
                showDatePicker(Utils.getDateInAPIFormat(diedDate));
            }
        });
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

    /**
     * Reads all five fields, but only the last name is checked; the dates may be left empty.
     */
    public void onClickSearch(View v) {
        first_name = etFirstName.getText().toString();
        middle_name = etMiddleName.getText().toString();
        last_name = etLastName.getText().toString();
        date_born = etBirthDate.getText().toString();
        date_died = etDeathDate.getText().toString();
        // The trim applies only to this check, so "  " is rejected with a toast, while a valid
        // name is passed on untrimmed.
        if (etLastName.getText().toString().trim().equals("")) {
            General.showToast(AdvanceSearchMemorialActivity.this,
                    getString(R.string.val_last_name));
        } else {
            Intent i = new Intent(AdvanceSearchMemorialActivity.this,
                    AdvanceMemorialResultActivity.class);
            i.putExtra("first_name", first_name);
            i.putExtra("middle_name", middle_name);
            i.putExtra("last_name", last_name);
            i.putExtra("date_born", date_born);
            i.putExtra("date_died", date_died);
            startActivity(i);
        }
    }

    private void showDatePicker(String date) {
        // Null or empty text opens the picker at today, and text that fails to parse falls back to
        // today as well.
        if (date == null || date.equals("")) {
            myCalendar = Calendar.getInstance();
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date1 = format.parse(date);
                myCalendar = Calendar.getInstance();
                myCalendar.setTime(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                myCalendar = Calendar.getInstance();
            }
        }
        // For "1950-03-07" the bundle gets Year 1950, Month 2 and Day 7, because Calendar months
        // count from zero; the fragment reads these keys.
        Bundle b = new Bundle();
        b.putInt("Year", myCalendar.get(Calendar.YEAR));
        b.putInt("Month", myCalendar.get(Calendar.MONTH));
        b.putInt("Day", myCalendar.get(Calendar.DAY_OF_MONTH));
        DatePickerDialogFragment picker = new DatePickerDialogFragment();
        picker.setArguments(b);
        picker.show(getSupportFragmentManager(), "frag_date_picker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        // This updates the calendar built in showDatePicker (a new one after a rotation), then
        // shows the date in on-screen format through updateLabel.
        if (myCalendar == null)
            myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabel(etFocusedEt);

        String myFormat = "yyyy-MM-dd";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // Reference comparison picks which API-format copy to update, matching the field stored by
        // the click listeners.
        if (etFocusedEt == etBirthDate) {
            birthDate = sdf.format(myCalendar.getTime());
        } else if (etFocusedEt == etDeathDate) {
            deathDate = sdf.format(myCalendar.getTime());
        }
    }

    /**
     * Formats myCalendar as yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    private void updateLabel(EditText etDateTime) {
        String myFormat = "yyyy-MM-dd";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // Utils.getDateInValidFormat turns the API-format string into the on-screen text; the
        // click listeners convert it back with getDateInAPIFormat before reopening the picker.
        etDateTime.setText((Utils.getDateInValidFormat(sdf.format(myCalendar
                .getTime()))));
    }
}
