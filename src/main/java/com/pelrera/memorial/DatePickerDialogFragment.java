package com.pelrera.memorial;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker opened at its Year, Month and Day arguments; the chosen date goes to the activity,
 * which is a DatePickerDialog.OnDateSetListener.
 */
public class DatePickerDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
				b.getInt("Year"), b.getInt("Month"), b.getInt("Day"));
	}
}
