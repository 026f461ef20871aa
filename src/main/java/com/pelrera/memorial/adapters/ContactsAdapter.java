/*
 * Lists contacts as rows showing a name, or the email when the name is blank, with a checkbox that
 * reflects each contact's selected flag. Row clicks pass the position to the supplied listener.
 * The adapter holds the caller's list and caches its size as the row count. Both
 * notifyDataSetChanged overloads refresh that cached size. One of them replaces the list's
 * contents in place. getSelContacts returns that same list.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.listener.OnListRowItemClickListener;
import com.pelrera.memorial.model.Contact;
import com.pelrera.memorial.utils.Utils;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	private Context mContext;
	private OnListRowItemClickListener onListRowItemClickListener;
	
	/**
	 * Cached size of arrContacts, used as the row count. It is only refreshed by the two
	 * notifyDataSetChanged overloads.
	 */
	private int count;
	private ArrayList<Contact> arrContacts;

	public ContactsAdapter(Context c, ArrayList<Contact> arrContacts, OnListRowItemClickListener onListRowItemClickListener) {
		mContext = c;
		this.arrContacts = arrContacts;
		this.count = arrContacts.size();
		this.onListRowItemClickListener = onListRowItemClickListener;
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

	public void notifyDataSetChanged(boolean isSelAll) {
		this.count = arrContacts.size();
		super.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(ArrayList<Contact> arrSelContacts,boolean isSelAll) {
		arrContacts.clear();
		// Clears first and then copies, so arrSelContacts must be a different list. Passing the
		// adapter's own list would leave it empty.
		arrContacts.addAll(arrSelContacts);
		this.count = arrContacts.size();
		super.notifyDataSetChanged();
	}
	
	public ArrayList<Contact> getSelContacts(){
		return arrContacts;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call, and convertView is not reused.
		View vi = inflater.inflate(R.layout.list_item_contacts, parent, false);

		TextView txtName = (TextView) vi.findViewById(R.id.txtName);
		CheckBox chkContact = (CheckBox) vi.findViewById(R.id.chkContact);

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onListRowItemClickListener.onRowCilck(position);
			}
		});

		// Guards against a stale count, for example if the list shrank without a refresh. Such a
		// row stays blank.
		if ((arrContacts.size() > 0)&&(position < arrContacts.size())) {
			Contact contact = arrContacts.get(position);
			String name = contact.name;
			boolean isSelected = contact.isSelected;
			
			// A name of only spaces, such as "  ", counts as blank, so the row shows the email
			// instead.
			if (!Utils.isNullOrBlank(name) && !name.replace(" ", "").equals("")) {
				txtName.setText(name);
			} else {
				String email = contact.email;
				txtName.setText(email);
			}
			chkContact.setChecked(isSelected);
		}
		return vi;
	}
}
