/*
 * Lists contacts for the user to pick and sets the image file named by the "thumb_img" intent
 * extra as the chosen contact's photo. onCreate binds a managed contacts cursor to rows showing a
 * star flag and the display name; typing in the search box swaps in a filtered cursor through
 * afterTextChanged. Tapping a row reads the whole file into memory and passes the bytes to
 * setPersonPhotoBytes, then the activity finishes. On Eclair and later the photo is written to the
 * com.android.contacts data table through setContactPhoto, and on older systems through the
 * Contacts.People API.
 */
package com.elletra.panpdolphins;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class setPhoneActivity extends ListActivity implements TextWatcher {
    /**
     * Its cursor is replaced on each change of the filter text.
     */
    private SimpleCursorAdapter mAdapter;
    private TextView mFilter;
    private String TAG = "setPhoneActivity";
    /**
     * Path of the image to store; the tap handler builds a File from it.
     */
    private String strImg;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_select_contact);
        
        strImg = getIntent().getStringExtra("thumb_img");
        
        setContentView(R.layout.set_phone);
        
        Log.i(TAG, "strImg="+strImg);

        // Any exception during setup is only printed, which can leave the screen with no list
        // adapter or no filter listener.
        try{
	        Cursor cursor = createCursor("");
	        
	        Log.v(TAG, "cursor count = " + cursor.getCount());
	        
	        //create the adapter using the cursor pointing to the desired data
	        //as well as the layout inwhich to place the data
	        String[] columns = new String[]{
	                Contacts.People.STARRED, Contacts.PeopleColumns.DISPLAY_NAME};
	        // Paired with columns by position: STARRED fills row_starred and DISPLAY_NAME fills
	        // row_display_name.
	        int[] to = new int[]{
	                R.id.row_starred, R.id.row_display_name};
	        mAdapter = new SimpleCursorAdapter(this, R.layout.set_phone_row, cursor, columns, to);
	        
	        //set a custom view binder that adjusts visibility
	        //and then lets the adapter bind the value as usual
	        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
	            // Only adjusts visibility and returns false, so SimpleCursorAdapter still binds
	            // the value itself. E.g. STARRED "1" shows row_starred, while "0" or null hides
	            // it. The CUSTOM_RINGTONE branch only acts if that column is bound, and the
	            // adapter here binds only STARRED and DISPLAY_NAME.
	            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	                String columnName = cursor.getColumnName(columnIndex);
	                String content = cursor.getString(columnIndex);
	                if(columnName.equals(Contacts.People.CUSTOM_RINGTONE)) {
	                    if(content != null && content.length() > 0) {
	                        view.setVisibility(View.VISIBLE);
	                    } else {
	                        view.setVisibility(View.INVISIBLE);
	                    }
	                }
	                if(columnName.equals(Contacts.People.STARRED)) {
	                    if(content != null && content.equals("1")) {
	                        view.setVisibility(View.VISIBLE);
	                    } else {
	                        view.setVisibility(View.INVISIBLE);
	                    }
	                }
	                return false;
	            }
	        });
	        setListAdapter(mAdapter);
	        
	        ListView lv = getListView();
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view, int position,
						long rowId) {
					Cursor cursor = mAdapter.getCursor();
					
					// The adapter's cursor is closed only when the photo is set and the activity
					// finishes; otherwise the list stays in use.
					cursor.moveToPosition(position);
					// This _id comes from whichever URI getContactUri chose: a contact id on
					// Eclair and later, a person id before that.
					int id_column_index = cursor.getColumnIndexOrThrow("_id");
					String personId = cursor.getString(id_column_index);
					int id = Integer.parseInt(personId);
					
					File f1 = new File(strImg);
					// If the file is missing, the tap does nothing and the list stays open.
					if(f1.exists()){

						//read the whole image file into memory
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						FileInputStream is = null;
						try {
							is = new FileInputStream(f1);
							// Reads in 4096-byte chunks until read returns -1.
							byte[] b = new byte[4096];
								int n;
								 while ((n = is.read(b)) != -1) {
						            os.write(b, 0, n);
					               }
											
								 // lastDirty is passed as true, so neither write path clears a
								 // dirty flag.
								 setPersonPhotoBytes( setPhoneActivity.this , os.toByteArray(), id , true );
								 os.close();
								
									 cursor.close();
									 setPhoneActivity.this.finish();
							     	                  
						} catch (FileNotFoundException e) {
								e.printStackTrace();
						} catch (IOException e) {
								e.printStackTrace();
						}  
								finally {

							        // Closes the input stream whether the read and update
							        // succeeded or threw.
							        if(is != null) {
							            try {
							                is.close();
							            } catch (IOException e) {
							            	e.printStackTrace();
							            }
							        }
							    }
												
					}
					
				}
	        });

	        //update filter text watcher
	        mFilter = (TextView) findViewById(R.id.search_filter);
	        // Without a search_filter view in the layout, no filter listener is added and the list
	        // stays unfiltered.
	        if(mFilter!=null) 
	        	mFilter.addTextChangedListener(this);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    /**
     * changeCursor closes the previous cursor as it installs the new one.
     */
    public void afterTextChanged(Editable editable) {
        // The adapter is given a fresh cursor of the names that contain the filter text.
        Cursor cursor = createCursor(mFilter.getText().toString());
        mAdapter.changeCursor(cursor);
    }
    
    /**
     * ECLAIR is API level 5, the first level with the com.android.contacts provider.
     */
    private boolean isClairOrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Chooses the provider URI that both the list query and the _id meaning depend on.
     */
    private Uri getContactUri(){
        if(isClairOrLater()) {
            return Uri.parse("content://com.android.contacts/contacts");
        } else {
            return Uri.parse("content://contacts/people");  // older versions, pre clair
        }   
    }

    /**
     * E.g. filter "ann" gives "(DISPLAY_NAME NOT LIKE '%@%.%') AND (DISPLAY_NAME LIKE ?)" with
     * argument "%ann%". The text is bound as an argument, but % or _ typed by the user still act
     * as LIKE wildcards. Rows sort starred first, then by most contacted, most recent contact and
     * name.
     */
    private Cursor createCursor(String filterText) {
        // skip entries whose display name looks like an e-mail address
        String select = "(DISPLAY_NAME NOT LIKE '%@%.%')";

        String[] selectionArgs = null;
        if (filterText.length() > 0) {
            select += " AND (DISPLAY_NAME LIKE ?)";
            selectionArgs = new String[]{"%" + filterText + "%"};
        }

        Uri contactUri = getContactUri();

        //the desired columns to be bound
        String[] columns = new String[]{
                Contacts.People._ID,
                Contacts.People.CUSTOM_RINGTONE,
                Contacts.People.DISPLAY_NAME,
                Contacts.People.LAST_TIME_CONTACTED,
                Contacts.People.STARRED,
                Contacts.People.TIMES_CONTACTED};

        //query the content resolver
        //the activity will take care of managing the cursor's lifecycle
        //params: Uri, projection, selection, selection args, sort order
        return managedQuery(contactUri, columns, select, selectionArgs,
                "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
    }

    /**
     * On older systems the photo is stored through Contacts.People, and _sync_dirty is reset to 0
     * only when lastDirty is false.
     */
    private void setPersonPhotoBytes(Context context, byte[] photo, long personId, boolean lastDirty) {
        if (isClairOrLater()){
            setContactPhoto(getContentResolver(), photo, personId, lastDirty);
        } else {
            Uri personUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, personId);
            //set the photo by using deprecated Contacts.People methods
            Contacts.People.setPhotoData(getContentResolver(), personUri, photo);
            //when not syncing, clear the dirty flag
            if(!lastDirty){
                ContentValues contentValues = new ContentValues();
                contentValues.put("_sync_dirty", 0);
                getContentResolver().update(personUri, contentValues, null, null);
            }
        }
    }

    /**
     * Writes the photo blob into the data table for the contact's raw contact, updating an
     * existing photo row or inserting a new one.
     */
    private void setContactPhoto(ContentResolver resolver, byte[] bytes, long personId, boolean dirtyLast) {
        long photoRow = -1;
        ContentValues values = new ContentValues();

        Uri dataUri = Uri.parse("content://com.android.contacts/data");

        // The passed id is the contacts list's _id; the photo goes to its raw contact.
        Cursor raw = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts"),
                new String[]{"_id"}, "contact_id = ?", new String[]{String.valueOf(personId)}, null);
        // If no raw contact matches, personId keeps the contact id and is used as raw_contact_id
        // below.
        if (raw.moveToFirst()) {
            personId = raw.getLong(0);
        }
        raw.close();
        // personId is a long joined into the clause, so it needs no quoting.
        String where =
                "raw_contact_id = " + personId +
                        " AND mimetype ='vnd.android.cursor.item/photo'";
        Cursor cursor = resolver.query(dataUri, null, where, null, null);
        int idIdx = cursor.getColumnIndexOrThrow("_id");
        // Only the first photo row is reused; photoRow stays -1 when none exists, which selects
        // the insert below.
        if (cursor.moveToFirst()){
            photoRow = cursor.getInt(idIdx);
        }
        cursor.close();
        values.put("raw_contact_id", personId);
        values.put("is_super_primary", 1);
        // data15 holds the photo bytes in a photo data row, and is_super_primary 1 makes it the
        // contact's default photo.
        values.put("data15", bytes);
        values.put("mimetype", "vnd.android.cursor.item/photo");

        
        Log.i(TAG, "photoRow="+photoRow+", personId="+personId);
        //update the existing photo row, or insert a new one
        if (photoRow >= 0) {
            
            resolver.update(dataUri, values, " _id= "+photoRow, null);
        } else {
            resolver.insert(dataUri, values);
        }
        
        // When dirtyLast is false, the raw contact's dirty flag is reset to 0 after the photo is
        // written.
        if(!dirtyLast){
            Uri contactUri = Uri.withAppendedPath(
                    Uri.parse("content://com.android.contacts/raw_contacts"), String.valueOf(personId));
            values = new ContentValues();
            values.put("dirty", 0);
            resolver.update(contactUri, values, null, null);
        }
    }

}
