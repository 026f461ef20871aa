/*
 * Lists help questions, one row each, showing only the question text. The adapter reads the
 * caller's list directly. After changing it, the caller must call notifyDataSetChanged so the
 * cached count matches.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.model.HelpAndFaq;

import java.util.ArrayList;

public class HelpAndFaqAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Row count, cached from the list size when the adapter is built and when notifyDataSetChanged
	 * is called.
	 */
	private int count;
	private ArrayList<HelpAndFaq> arrHelpAndFaq;

	public HelpAndFaqAdapter(Context c, ArrayList<HelpAndFaq> arrHelpAndFaq) {
		mContext = c;
		this.arrHelpAndFaq = arrHelpAndFaq;
		this.count = arrHelpAndFaq.size();
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		this.count = arrHelpAndFaq.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.list_help_and_faq_item, parent, false);

		TextView txtQuestion = (TextView) vi.findViewById(R.id.txtQuestion);

		// A count that is ahead of a shrunken list leaves the extra rows blank instead of
		// throwing.
		if ((arrHelpAndFaq.size() > 0) && (position < arrHelpAndFaq.size())) {
			HelpAndFaq helpAndFaq = arrHelpAndFaq.get(position);
			txtQuestion.setText(helpAndFaq.question);
		}
		return vi;
	}

}
