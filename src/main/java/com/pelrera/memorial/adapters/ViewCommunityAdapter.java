/*
 * Shows community users in a list. Each row has the user's full name and a profile picture that
 * ImageLoader loads from the uploads folder joined with the user's image file name. The row count
 * is cached from the list size and refreshed in notifyDataSetChanged, which recounts before
 * notifying observers.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.model.CommunityUser;
import com.pelrera.memorial.utils.ImageLoader;

import java.util.ArrayList;

public class ViewCommunityAdapter extends BaseAdapter {
	private Context					mContext;
	private int						count;
	private ArrayList<CommunityUser>	arrCommunityUsers	= new ArrayList<CommunityUser>();
	private ImageLoader				imageLoader;

	/**
	 * The list is kept by reference, so later changes the caller makes to it are what
	 * notifyDataSetChanged counts.
	 */
	public ViewCommunityAdapter(Context c, ArrayList<CommunityUser> country) {
		mContext = c;
		this.arrCommunityUsers = country;
		this.count = country.size();
		this.imageLoader = new ImageLoader(c);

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

	public void notifyDataSetChanged() {
		count = arrCommunityUsers.size();
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityUser memorial;
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.list_item_community, parent, false);

		TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
		ImageView imgProfilePic = (ImageView) v.findViewById(R.id.imgProfilePic);

		if (arrCommunityUsers.size() > 0 && position < arrCommunityUsers.size()) {
			memorial = this.arrCommunityUsers.get(position);
			// Null name parts are replaced with empty strings on the CommunityUser objects
			// themselves, so the change stays in the caller's list. For example, first "Ann" with
			// a null last name becomes "Ann " with a trailing space.
			if (memorial.first_name == null)
				memorial.first_name = "";
			if (memorial.last_name == null)
				memorial.last_name = "";
			txtUserName.setText(memorial.first_name + " " + memorial.last_name);
			// String concatenation turns a null user_image into the text null inside the URL.
			imageLoader.DisplayImage("http://memorial-host.example/memorial_api/developer/uploads/"
					+ memorial.user_image, imgProfilePic, true);

		}

		return v;
	}

}
