/*
 * Lists join requests with the memorial name, the requester's name and a picture loaded through
 * ImageLoader from a fixed upload path plus the request's image name. A status code picks the
 * label and background of the action button. The caller's list is held directly, and its size is
 * cached until notifyDataSetChanged is called.
 */
package com.pelrera.memorial.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrera.memorial.R;
import com.pelrera.memorial.model.JoinRequest;
import com.pelrera.memorial.utils.ImageLoader;

import java.util.ArrayList;

public class JoinRequestAdapter extends BaseAdapter {
	private Context mContext;
	private int count;
	private ImageLoader imageLoader;
	/**
	 * The empty list made here is replaced by the caller's list in the constructor.
	 */
	private ArrayList<JoinRequest> arrMemorial = new ArrayList<JoinRequest>();

	public JoinRequestAdapter(Context c, ArrayList<JoinRequest> arrMemorial) {
		mContext = c;
		this.arrMemorial = arrMemorial;
		this.count = arrMemorial.size();
		imageLoader = new ImageLoader(c);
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
		this.count = arrMemorial.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.list_item_join_request, parent, false);
		TextView txtMemorialName = (TextView) vi.findViewById(R.id.txtMemorialName);
		TextView txtContributorName = (TextView) vi.findViewById(R.id.txtContributionName);
		ImageView imgProfilePic = (ImageView) vi.findViewById(R.id.imgProfilePic);

		Button btnAction = (Button) vi.findViewById(R.id.btnAction);

		if ((arrMemorial.size() > 0) && (position < arrMemorial.size())) {
			JoinRequest memorial = arrMemorial.get(position);
			txtMemorialName.setText(memorial.memorialname);
			txtContributorName.setText(memorial.username);
			// The image name is appended to a fixed upload path. The boolean argument is passed
			// through to ImageLoader as given.
			imageLoader.DisplayImage("http://memorial-app.example/memorial_api/developer/uploads/memorial_image/" + memorial.image,imgProfilePic, true);

			// Status "0", "1" and "2" map to pending, approved and rejected. Any other value hides
			// the button but keeps its space in the layout. Every row is newly inflated, so a
			// hidden button cannot carry over to another row.
			if (memorial.status.equals("0")) {
				btnAction.setText(mContext.getString(R.string.pending));
				btnAction.setBackgroundResource(R.drawable.peniding);
			} else if (memorial.status.equals("1")) {
				btnAction.setText(mContext.getString(R.string.approved));
				btnAction.setBackgroundResource(R.drawable.approved);
			} else if (memorial.status.equals("2")) {
				btnAction.setText(mContext.getString(R.string.rejected));
				btnAction.setBackgroundResource(R.drawable.rejected);
			}else{
				btnAction.setVisibility(View.INVISIBLE);
			}
		}
		return vi;
	}
}
