/*
 * Lets the user pick people to invite to a memorial and hands their addresses to a mail app. Two
 * tabs share one search box. Tab 1 lists device contacts that have an email; they are read once
 * off the main thread by GetLocalContactTask and filtered locally by name. Tab 2 pages app users
 * from the server through GetAppUsersTask, where start and total_record_needed choose the page and
 * a scroll listener asks for more at the list's end. Row clicks and checkcontact taps both end in
 * performCheckContactFunction. The Done button starts the mail chooser with request code 1, and
 * onActivityResult then opens InviteDialog.
 */
package com.pelrera.memorial;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrera.memorial.adapters.ContactsAdapter;
import com.pelrera.memorial.listener.OnListRowItemClickListener;
import com.pelrera.memorial.model.Contact;
import com.pelrera.memorial.utils.ErrorMgmt;
import com.pelrera.memorial.utils.General;
import com.pelrera.memorial.utils.Soap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildMyCommunityActivity extends BaseActivityWithoutMenu implements OnListRowItemClickListener{
	
	ListView listContacts;
	ListView listAppUsers;
	/**
	 * Every device contact with a non-empty email, filled by getNameEmailDetails; each tab-1
	 * search filters this list and never changes it.
	 */
	ArrayList<Contact> arrEmailContacts;
	/**
	 * The tab-1 rows on screen, so a list position indexes straight into it.
	 */
	ArrayList<Contact>arrSelContacts;
	
	ContactsAdapter contactsAdapter;
	ContactsAdapter appContactsAdapter;
	
	/**
	 * Tab-2 rows: only the fetched users that have an email.
	 */
	ArrayList<Contact>arrAppUser;
	/**
	 * Every user the server has sent, listed or not; its size is the offset of the next page.
	 */
	ArrayList<Contact>arrAppUserAll;
	ArrayList<Contact>arrAppSelUser;
	
	EditText etSearch;
	Button btnContacts,btnAppUsers;
	/**
	 * 1 means the contacts tab and 2 the app-users tab; every branch in this class tests only
	 * these two values.
	 */
	int selectedTab=1;
	String first_name,last_name,date_born,date_died,memorial_id;
	String message;
	String subject;
	/**
	 * Offset sent to the server; reset to 0 whenever tab 2 is reloaded from its first page.
	 */
	int start=0;
	/**
	 * 0 on a first load and 10 after a scroll; GetAppUsersTask turns it into the record count it
	 * sends.
	 */
	int total_record_needed=0;
	final int total_limit=10;
	View footerView;
	/**
	 * Set only when a request fails with an empty error message; once true, the scroll listener
	 * fetches no more pages.
	 */
	boolean isDataLoaded=false;
	boolean isSelAll=false;
	boolean isCheckedChangeFromContact=false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_my_community);

        // Must run before the code below, which uses the list and search views it looks up.
        initUI();
        getDataFromIntent(getIntent());
        
        // Loading footer for the app users list
		LayoutInflater layoutInflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.list_footer_loading, null, false);
		// Added before setAdapter below, which older ListView versions require, and kept hidden
		// until a next page is loading.
		listAppUsers.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		// Now setup the adapters
		arrAppUser = new ArrayList<>();
		arrAppUserAll=new ArrayList<>();
		arrAppSelUser=new ArrayList<>();
		// The adapter is built over arrAppUser, so rows added to that list show once the adapter
		// is refreshed or rebuilt.
		appContactsAdapter = new ContactsAdapter(this, arrAppUser,this);
		listAppUsers.setAdapter(appContactsAdapter);

        arrEmailContacts=new ArrayList<>();
        // The contacts are read in the background; contactsAdapter exists only after that task's
        // onPostExecute.
        new GetLocalContactTask().execute();
        setTitle("Contacts");
        
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // The search, done and go keys all run a search; any other action returns false
		        // and is left to the editor.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
		                actionId == EditorInfo.IME_ACTION_DONE ||
		                actionId == EditorInfo.IME_ACTION_GO) {
		        	hideSoftKeyboard(BuildMyCommunityActivity.this);
		        	if (selectedTab == 1)
					{
						arrSelContacts.clear();
						// Tab 1 is filtered locally against the full contact list, and the result
						// replaces the rows the adapter shows.
						arrSelContacts=onClickSearch(etSearch, arrEmailContacts);
						contactsAdapter.notifyDataSetChanged(arrSelContacts,isSelAll);
					} 
					else if (selectedTab == 2)
					{
						start = 0;
						arrAppUser.clear();
						arrAppUserAll.clear();
						// Tab 2 asks the server again, passing the search box text as the keyword.
						new GetAppUsersTask().execute();
					}
		            return true;
		        }
		        return false;
		    }


		});
        listAppUsers.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    
				//what is the bottom item that is visible
				int lastInScreen = listAppUsers.getLastVisiblePosition();
				//is the bottom item visible & not loading more already ? Load more !
				if(lastInScreen == listAppUsers.getCount() -1 && scrollState==SCROLL_STATE_IDLE && isDataLoaded==false)
				{
					// The next page starts after every user the server has sent, listed or not
					// (users without an email are not listed); after 10 users it starts at 10.
					start = arrAppUserAll.size();
					// GetAppUsersTask adds 10 to this, so each later request sends a record count
					// of 20.
					total_record_needed=total_limit;
                    
					footerView.setVisibility(View.VISIBLE);
				    // loadAppUsers only shows a network dialog when offline, so the footer stays
				    // visible until a later request finishes.
				    loadAppUsers();
				}
			    
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			        int visibleItemCount, int totalItemCount) {
			    
			    
			}
		});
    }
   
   
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the mail chooser started by Done. The result code is not checked, so
		// InviteDialog opens whether or not mail was sent.
		if (requestCode==1) 
		{
			Intent i=new Intent(BuildMyCommunityActivity.this, InviteDialog.class);
			i.putExtra("subject", subject);
			i.putExtra("message", message);
			i.putExtra("memorial_id", memorial_id);
			i.putExtra("first_name", first_name);
			i.putExtra("last_name", last_name);
			// The died date is sent under the key death_date.
			i.putExtra("death_date", date_died);
			startActivity(i);
		}
	}
	
    /**
     * A missing extra leaves its field null, and string concatenation then prints it as null in
     * the mail text.
     */
    private void getDataFromIntent(Intent intent)
    {
    	if (intent.hasExtra("first_name"))
		{
			first_name=intent.getStringExtra("first_name");
		}
    	if (intent.hasExtra("last_name"))
		{
			last_name=intent.getStringExtra("last_name");
		}
    	if (intent.hasExtra("date_born"))
    	{
    		date_born=intent.getStringExtra("date_born");
    	}
    	if (intent.hasExtra("date_died"))
    	{
    		date_died=intent.getStringExtra("date_died");
    	}
    	if (intent.hasExtra("memorial_id"))
    	{
    		memorial_id=intent.getStringExtra("memorial_id");
    	}
    }
    
    public void checkcontact(View v)
    {
    	int index;
    	// Positions map straight onto arrSelContacts or arrAppUser, because the only extra row in
    	// either list is the trailing footer.
    	if(selectedTab==1)
    		index=listContacts.getPositionForView(v);
    	else
    		index=listAppUsers.getPositionForView(v);
    	    	
    	
    	// index is a position in the list of the visible tab, the same index that onRowCilck
    	// receives.
    	performCheckContactFunction(index);
    	
    }
    
    public void performCheckContactFunction(int index)
    {
    	isCheckedChangeFromContact=true;
		if (selectedTab == 1)
		{
			Contact c = arrSelContacts.get(index);
			if (c.isSelected)
			{
				c.isSelected = false;
			} else
			{
				c.isSelected = true;
			}

			// The same object is stored back; the toggle itself already changed the row.
			arrSelContacts.set(index, c);
						
			// Redraws the tab-1 list so the row's checked state matches isSelected.
			contactsAdapter.notifyDataSetChanged();
			isAllContactsAreChecked();
		} else if (selectedTab == 2)
		{
			Contact c = arrAppUser.get(index);
			
			if (c.isSelected)
			{
				c.isSelected = false;
			} else
			{
				c.isSelected = true;
			}

			arrAppUser.set(index, c);
			appContactsAdapter.notifyDataSetChanged();
			isAllContactsAreChecked();
		}
    }
    @Override
	public void onRowCilck(int rowIndex) {
	
		performCheckContactFunction(rowIndex);
		
	}
    
    
    
    
    
    /**
     * True only when every row of the active tab is selected; an empty list gives true, since no
     * unselected row is found.
     */
    private boolean  isAllContactsAreChecked()
	{
    	boolean isAllSelected=false;
		if (selectedTab == 1)
		{
			for (int i = 0; i < arrSelContacts.size(); i++)
			{
				Contact c = arrSelContacts.get(i);
				if(!c.isSelected)
				{
					return isAllSelected;
				}
			}
			
			isAllSelected=true;
		} else if (selectedTab == 2)
		{
			for (int i = 0; i < arrAppUser.size(); i++)
			{
				Contact c = arrAppUser.get(i);
				if(!c.isSelected)
				{
					return isAllSelected;
				}
			}
			
			isAllSelected=true;
		}
		
		
		return isAllSelected;
	}
    
    
    private void initUI() {
    	
    	listContacts=(ListView) findViewById(R.id.listContacts);
    	listAppUsers=(ListView) findViewById(R.id.listAppUsers);
    	etSearch=(EditText) findViewById(R.id.etSearch);
    	btnContacts=(Button) findViewById(R.id.btnContacts);
    	btnAppUsers=(Button) findViewById(R.id.btnAppUsers);
    }
    
    @Override
    public void setTitle(CharSequence title) {
    	
    	super.setTitle(title);

    	// Only the custom view is shown, so the title appears through txtTitle, which is set at
    	// the end.
    	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.row_action_bar);
		TextView txtTitle=(TextView)findViewById(R.id.txtTitle);	

		Button btnDone=(Button)findViewById(R.id.btnDone);
		btnDone.setVisibility(View.VISIBLE);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Set back at the end of this handler, once the chooser has been started.
				btnDone.setClickable(false);
				
				// msg and adv go only into the mail, while message is kept in a field because
				// onActivityResult also passes it to InviteDialog.
				String msg="<p>I have created a memorial in loving memory of "+first_name+" "+last_name+", who passed away on "+date_died+". " +
						"I'm" +
						" inviting you to join my remembrance community by downloading the FREE App at www.memorial-app.example.\n\n</p>";
				
				String adv="<p>The MemorialApp Memorial Plaque is a QR code engraved plaque that can be attached to a gravestone or " +
						"any special place. When scanned with the App it is digitally and permanetly linked to the Memorial on a smartphone so now and future generations access information about the person or family. The Memorial Plaque is an ideal sympathy gift, <a href=\"http://www.memorial-app.example/shop\">click here</a>.\n\n</p>" +
						"<p>Download App, Search "+" "+first_name+" "+last_name+", Join, Contribute.</p>";
				
				message="<p>If you have any pictures, special memories or positive messages please feel free to add them to the memorial.\n\n</p>" +
						"<p>With your help we'll create a full and permanent memorial, accessible to future generations.</p>" +
						"<p>The <font color=\"#14AA85\"><b>MemorialApp</b></font> Memorial App is 100% FREE with 100% functionality and NO in App purchases and is available on <a href=\"https://play.google.com/store/apps/details?id=YOUR_APP_ID\">Android</a> " +
						
						"or <a  href=\"https://itunes.apple.com/us/app/memorialapp/idYOUR_APP_ID?ls=1&mt=8\">iPhone</a>.\n\n</p>";
				
				
				// The three parts are joined in the order msg, message, adv and turned into styled
				// text for the mail body.
				Spanned html_formated_msg=Html.fromHtml(msg+message+adv);
				
				
				if (selectedTab == 1)
				{
					
					
					ArrayList<String> arrEmails = new ArrayList<String>();
					if(contactsAdapter!=null && contactsAdapter.getSelContacts()!=null)
					{
						// The adapter's selection replaces arrSelContacts, and only entries whose
						// isSelected is true give an address.
						arrSelContacts = contactsAdapter.getSelContacts();
						for (int i = 0; i < arrSelContacts.size(); i++)
						{
							if(arrSelContacts.get(i).isSelected)
							{
								arrEmails.add(arrSelContacts.get(i).email);
								Log.i("SEL", arrSelContacts.get(i).name);
							}
						}
					}

					String[] emails = new String[arrEmails.size()];
					// The array is sized to the list, so toArray fills it in place.
					emails = arrEmails.toArray(emails);
					
					String fullname=prefs.getString("user_fname", "")+" "+prefs.getString("user_lname", "");
					// Kept in a field so onActivityResult can pass the same subject to
					// InviteDialog.
					subject=first_name+" "+last_name+"- In loving memory";
					BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
				    bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				    // The logo is decoded as ARGB_8888 and then written to a PNG file so it can be
				    // attached.
				    Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mail_logo,bitmapFatoryOptions);
				    // savebitmap returns null when writing the image fails; the mail then goes without it.
				    File mFile = savebitmap(myBitmap);
				    
				    Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type steers the chooser toward mail apps.
					intent.setType("message/rfc822");
					

					// EXTRA_EMAIL takes a String array of recipients, possibly empty.
					intent.putExtra(Intent.EXTRA_EMAIL, emails);
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, html_formated_msg);
					if (mFile != null)
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
				
					// Request code 1 is the value onActivityResult waits for.
					startActivityForResult(Intent.createChooser(intent, "Send Email"), 1);
				} 
				else if (selectedTab == 2)
				{
					
					
					ArrayList<String> arrEmails = new ArrayList<String>();
					
					// No null check is needed here, because appContactsAdapter is created in
					// onCreate.
					arrAppSelUser=appContactsAdapter.getSelContacts();
					
					for (int i = 0; i < arrAppSelUser.size(); i++)
					{
						if(arrAppSelUser.get(i).isSelected)
						{
							arrEmails.add(arrAppSelUser.get(i).email);
							Log.i("SEL", arrAppSelUser.get(i).name);
						}
					}

					String[] emails = new String[arrEmails.size()];
					emails = arrEmails.toArray(emails);

					String fullname=prefs.getString("user_fname", "")+" "+prefs.getString("user_lname", "");
					subject=first_name+" "+last_name+"- In loving memory";

					BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
				    bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				    Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mail_logo,bitmapFatoryOptions);
				    File mFile = savebitmap(myBitmap);
				    
				    Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					
					intent.putExtra(Intent.EXTRA_EMAIL, emails);
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, html_formated_msg);
					if (mFile != null)
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
					
					startActivityForResult(Intent.createChooser(intent, "Send Email"), 1);
				}
				btnDone.setClickable(true);
			}
		});
		ImageView imgBack=(ImageView)findViewById(R.id.imgDrawer);
		imgBack.setImageResource(R.drawable.back_icon);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow in the custom bar closes this screen.
				finish();
			}
		});

		txtTitle.setText(title);

		
	}
    
    
    /**
     * Runs on GetLocalContactTask's worker thread. It makes one email query per contact and clears
     * arrEmailContacts before refilling and returning that same list.
     */
    public ArrayList<Contact> getNameEmailDetails() {
    	
    	arrEmailContacts.clear();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
		null, null, null, null);
		if (cur.getCount() > 0) {
		while (cur.moveToNext()) {
		String id = cur.getString(
		cur.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor cur1 = cr.query(
		ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
		null,
		ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
		new String[]{id}, null);
		// Each email row of a contact becomes its own entry, so a contact with two addresses is
		// listed twice under one name.
		while (cur1.moveToNext()) {
		//to get the contact names
		String name=cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
		String email=cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		// Email rows with a null or empty address are skipped.
		if (email!=null && !email.equals("")) 
		{
			Contact contact = new Contact();
			contact.name = name;
			contact.email = email;
			contact.isSelected = false;
			arrEmailContacts.add(contact);
		}
		
		}
		// Each per-contact cursor is closed before the outer cursor moves to the next contact.
		cur1.close();
		}
		}
		cur.close();
    	return arrEmailContacts;
		}
    public void onClickContacts(View v)
    {
    	selectedTab=1;
    	// Clearing the text first makes the search below match every contact.
    	etSearch.setText("");
    	btnContacts.setBackgroundResource(R.drawable.btn_l_tap);
    	btnAppUsers.setBackgroundResource(R.drawable.btn_r);
    	listAppUsers.setVisibility(View.GONE);
    	listContacts.setVisibility(View.VISIBLE);
    	// The cleared search box lists every contact again.
    	arrSelContacts=onClickSearch(etSearch, arrEmailContacts);
    	// The adapter is still null while the contacts load in the background.
    	if (contactsAdapter != null)
    		contactsAdapter.notifyDataSetChanged(arrSelContacts,isSelAll);
    }
    
    public void onClickAppUsers(View v)
    {
    	selectedTab=2;
    	etSearch.setText("");
    	btnContacts.setBackgroundResource(R.drawable.btn_l);
    	btnAppUsers.setBackgroundResource(R.drawable.btn_r_tap);
    	listContacts.setVisibility(View.GONE);
    	listAppUsers.setVisibility(View.VISIBLE);
    	// The list is loaded again from the first page, as a new search does.
    	start = 0;
    	arrAppUser.clear();
    	arrAppUserAll.clear();
    	loadAppUsers();
    }
    
    /**
     * A request is started only when a connection is found; otherwise a dialog is shown and
     * nothing is loaded.
     */
    private void loadAppUsers() {
    	if (General.isConnectingToInternet(BuildMyCommunityActivity.this))
		{
			new GetAppUsersTask().execute();
		} else
		{
			new AlertDialog.Builder(BuildMyCommunityActivity.this).setTitle(R.string.err_network_title).setMessage(R.string.err_network_)
			.setPositiveButton(getString(R.string.ok), null).show();
		}
	}



	/**
	 * Case-sensitive substring match on the name, returning a new list and leaving the input
	 * unchanged. For example, "Ann" matches "Anna" but not "anna", and an empty keyword matches
	 * every contact.
	 */
	private ArrayList<Contact> onClickSearch(EditText etSearch, ArrayList<Contact> arrEmailContacts)
    {
    	ArrayList<Contact> arrSelContacts=new ArrayList<Contact>();
    	String keyword=etSearch.getText().toString();
    	for (int i = 0; i < arrEmailContacts.size(); i++)
		{
    		Contact c=arrEmailContacts.get(i);
    		if (c.name.contains(keyword)) 
    		{
    			
    			arrSelContacts.add(c);
			}
		}
    	return arrSelContacts;
    }

    
    
    private class GetLocalContactTask extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// progressDialog comes from the base activity and stays up until the adapter is set in
			// onPostExecute.
			progressDialog.show();
			
		}
		
		@Override
		protected Void doInBackground(Void... voids)
		{
			
			arrEmailContacts=getNameEmailDetails();
			arrSelContacts=new ArrayList<Contact>();
			// Tab 1 first shows a copy of every contact, so later filtering never shrinks the full
			// list.
			arrSelContacts.addAll(arrEmailContacts);
			
			return null;
		}
		
		
	
		@Override
		protected void onPostExecute(Void r)
		{
			super.onPostExecute(r);
			// The adapter is created here, on the main thread, after the background read has
			// filled both lists.
			contactsAdapter=new ContactsAdapter(BuildMyCommunityActivity.this, arrSelContacts,BuildMyCommunityActivity.this);
			listContacts.setAdapter(contactsAdapter);
			progressDialog.dismiss();
		}
	}

	private class GetAppUsersTask extends AsyncTask<Void, Void, Void>
	{
		String res;
		boolean error;
		boolean err_sec_token = false;
		ErrorMgmt errMgmt;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The flags are reset before each run, so a new result never inherits an old error.
			error = false;
			err_sec_token = false;
			errMgmt = new ErrorMgmt(BuildMyCommunityActivity.this);
			
		}

		@Override
		protected Void doInBackground(Void ... params)
		{
			BaseActivity.prefs = PreferenceManager.getDefaultSharedPreferences(BuildMyCommunityActivity.this);
			String user_id = BaseActivity.prefs.getString("user_id", "");
			String sec_token = BaseActivity.prefs.getString("sec_token", "");
			try
			{
				// For example, a first load sends 0 with start 0; after 10 users and a scroll it
				// sends 20 with start 10.
				int record=total_record_needed;
				if(record!=0)
					record=record+10;
				// Called right before BaseActivity.regId is read for the request.
				BaseActivity.getDeviceId(BuildMyCommunityActivity.this);
				res = Soap.apiGetAppUsers(user_id,BaseActivity.regId, sec_token,etSearch.getText().toString(), String.valueOf(record),String.valueOf(start));
				// A failed network call sets error just as a server error does, but leaves
				// err_sec_token false.
				error = errMgmt.isError(res);
				err_sec_token = errMgmt.isSecTokenExpired(res);
				
			} catch (ClientProtocolException e)
			{
				error = true;
				e.printStackTrace();
			} catch (IOException e)
			{
				error = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void r)
		{
			super.onPostExecute(r);
			// The footer is hidden whatever the outcome of the request.
			footerView.setVisibility(View.GONE);
			listAppUsers.setFooterDividersEnabled(false);
			// Captured before this page's rows are appended, so setSelection below scrolls to the
			// first newly listed row. It counts the listed users only, as the list does.
			final int lastIndexAppUserList=  arrAppUser.size();
			if(error)
				{
					
					if(!errMgmt.getMessage().equals("") && errMgmt.getMessage()!=null)
					{
						new AlertDialog.Builder(BuildMyCommunityActivity.this).setMessage(errMgmt.getMessage()).setPositiveButton(getString(R.string.ok), null).show();
					}
					
					else
					{
						isDataLoaded=true;
					}
					
					
					appContactsAdapter = new ContactsAdapter(BuildMyCommunityActivity.this, arrAppUser,BuildMyCommunityActivity.this);
					listAppUsers.setAdapter(appContactsAdapter);



				}
				else
			if (err_sec_token)
				{
					// On OK, every stored preference is cleared and the login screen is opened.
					new AlertDialog.Builder(BuildMyCommunityActivity.this).setMessage("Security Token Expired").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							prefs.edit().clear().commit();
							startActivity(new Intent(BuildMyCommunityActivity.this, LoginActivity.class));
						}
					}).show();

				} else
				{
				
				
				try
				{
					JSONObject json = new JSONObject(res);
					// Each entry of the success array becomes one Contact, named from first_name
					// and last_name joined by a space.
					JSONArray arrSucc = json.getJSONArray("success");
					
					for (int i = 0; i < arrSucc.length(); i++)
					{
						final Contact contact=new Contact();
						JSONObject c = arrSucc.getJSONObject(i);

						if (!c.isNull("first_name"))
							contact.name = c.getString("first_name");
						if (!c.isNull("middle_name"));
							
						if (!c.isNull("last_name"))
							contact.name=contact.name+" "+c.getString("last_name");
						if (!c.isNull("user_image"));
							
						if (!c.isNull("email"))
							contact.email = c.getString("email");
						if (!c.isNull("image_url"));
							
						if (!c.isNull("telephone_no"));
							
						if (!c.isNull("country"));
						
						// onPostExecute already runs on the main thread, so runOnUiThread runs
						// this at once and the rows keep the server's order.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Each user counts toward the next page offset, but only users
								// with an email become rows.
								arrAppUserAll.add(contact);
								if (contact.email!=null && !contact.email.equals("")) 
								{
									arrAppUser.add(contact);
								}
							}
						});
						
					}
					
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A fresh adapter is set for each page, and setSelection scrolls to
							// the first row this page added.
							appContactsAdapter = new ContactsAdapter(BuildMyCommunityActivity.this, arrAppUser,BuildMyCommunityActivity.this);
							listAppUsers.setAdapter(appContactsAdapter);
							listAppUsers.setSelection(lastIndexAppUserList);
							
						}
					});

					
					
					
				} catch (JSONException e1)
				{
					// If the reply cannot be parsed, the rows already loaded stay as they are.
					e1.printStackTrace();
				}
				

			}
		
			 
		
		}
		}
	
	/**
	 * Writes the bitmap to one fixed PNG path, replacing any earlier copy, and returns null if
	 * writing fails.
	 */
	private File savebitmap(Bitmap bmp) {

		String temp ="SplashItShare";
		
		String  extr = General.LogFilePath;
		File dir = new File(extr + "/SplashItTemp");
		// Creates the folder if needed so the FileOutputStream below can open the file.
		dir.mkdirs ();
		File file = new File (extr + "/SplashItTemp", temp + ".png");
		
		if (file.exists ()) 
		{
			file.delete ();
			 file = new File (extr + "/SplashItTemp", temp + ".png");
		}
		
		
		try
		{
			OutputStream out = new FileOutputStream(file);

			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e)
		{
			e.printStackTrace();
			file=null;
		}
		
		return file;
	}
		
}
