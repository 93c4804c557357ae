/*
 * Shows the user's saved contact details as a QR code and offers a menu to save or email that
 * image as a paid feature. onCreate reads the fields from the "SnapContact" preferences and stops
 * early when offline. Otherwise it registers a billing observer, builds a MECARD string with each
 * value escaped, and starts QRTask, which downloads the rendered QR bitmap into the shared field
 * bm and then fills the views. Purchase state is shared through the static
 * SnapInstantContactActivity.IS_ITEM_PURCHASED flag and a marker written through FileRW. Until
 * that flag is set, the menu's save and email actions request a purchase instead of using bm.
 */
package com.belrorix.instant.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.belrorix.instant.contact.helper.AbstractBillingObserver;
import com.belrorix.instant.contact.model.Transaction;
import com.belrorix.instant.contact.util.CatalogEntry;
import com.belrorix.instant.contact.util.Utility;
import com.fennonia.contactcard.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class QRImageDisplayActivity extends Activity 
{

	/**
	 * Built in initialize and dismissed in onDestroy, so it exists for the whole life of the
	 * activity once onCreate has reached initialize.
	 */
	AlertDialog alertDialog;
	private ImageView iv_num1, iv_qr;
	private TextView tv_name, tv_phone, tv_email, tv_web, tv_address, tv_notes, tv_moreField;
	/**
	 * True while the address and notes rows are hidden; toggleListener flips it on each tap of the
	 * more-fields text.
	 */
	boolean fieldFlag = true;
	String extStorageDirectory, imageName;
	
	OutputStream outStream = null;
	/**
	 * Written by QRTask on its background thread; the menu actions check it for null so nothing is
	 * saved or sent before the download has finished.
	 */
	Bitmap bm;
	private SharedPreferences sPreferences;
	private ScrollView scroll;
	private String fname, lname, phone, email, web, address, notes; 
	private String request;
	private String name;
	private AdView adView;
	
	private AbstractBillingObserver mBillingObserver;
	private CatalogEntry mSelectedItem;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * Accumulates every billing result under its item id or key, and the whole map is sent again
     * with each "On_Buy_Page" event, so later events carry earlier results too.
     */
    private HashMap<String,String> buyMap = new HashMap<String, String>();
    private HashMap<String,String> pageLoadMap = new HashMap<String, String>();
    
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
    @Override
    protected void onStop()
    {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        // Each callback forwards to the activity's public method of the same name, so all billing
        // handling runs with access to this screen's views and maps.
        mBillingObserver = new AbstractBillingObserver(this) 
        {
			@Override
			public void onBillingChecked(boolean supported) {
				QRImageDisplayActivity.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
				QRImageDisplayActivity.this.onPurchaseStateChanged(itemId, state);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				QRImageDisplayActivity.this.onRequestPurchaseResponse(itemId, response);
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
				QRImageDisplayActivity.this.onSubscriptionChecked(supported);
			}
        };
		setContentView(R.layout.qr_image);
		adView = (AdView)findViewById(R.id.add);
		scroll = (ScrollView)findViewById(R.id.scrollView1);
		// Replaced by " image loaded" in QRTask.onPostExecute when the download succeeds; the map
		// is only logged then.
		pageLoadMap.put("On_QR_page",  " page loaded");
		
		mSelectedItem = CatalogEntry.CATALOG[0];
		
		sPreferences = getSharedPreferences("SnapContact", MODE_PRIVATE);// Getting Preferences
        fname = sPreferences.getString("fname", "");
		lname = sPreferences.getString("lname", "");
    	phone = sPreferences.getString("phone", "");
    	email = sPreferences.getString("email", "");
    	web = sPreferences.getString("web", "");
    	address = sPreferences.getString("address", "");
    	notes = sPreferences.getString("notes", "");
		// With both names empty this is a single space, which is what tv_name shows.
		name = fname+" "+lname;
			 		
		// initialize must run before the connectivity check, because the offline branch uses
		// alertDialog. It must also run before listenerCollection, which attaches listeners to the
		// views it looks up.
		initialize();
		listenerCollection();
		
		// When offline, the activity finishes right after showing the dialog, so the observer is
		// never registered and QRTask never starts.
		if(!isConnected())
		{
			alertDialog.setMessage(getResources().getString(R.string.internet_erro));
			alertDialog.show();
			finish();
			return;
		}
		
        BillingController.registerObserver(mBillingObserver);
        BillingController.checkBillingSupported(this);
        BillingController.checkSubscriptionSupported(this);
			 		
		// Fields are joined as N:last,first then telephone, email, note, address and URL, each
		// ended by a semicolon. For example, fname "Ann" and lname "Lee" give
		// "MECARD:N:Lee,Ann;SOUND:;TEL:..." and the same phone value fills both TEL and TEL-AV.
		request = "MECARD:N:"+escape(lname)+","+escape(fname)+";SOUND:;TEL:"+escape(phone)+";TEL-AV:"+escape(phone)+";EMAIL:"+escape(email)+";NOTE:"+escape(notes)+";ADR:"+escape(address)+";URL:"+escape(web)+";";// main building block of qr....
			
        // The empty argument is never read; doInBackground works from the request field.
        new QRTask().execute("");// To generate QR image in background
	}
	
	/**
	 * Puts a backslash before each backslash, semicolon, comma or colon. For example, "Lee, Jr."
	 * becomes "Lee\, Jr." so the comma is not taken as the separator between last and first name.
	 */
	private static String escape(String value)// MECARD takes \ ; , : inside a value only behind a backslash
	{
		return value.replaceAll("([\\\\;,:])", "\\\\$1");
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if(id == DIALOG_BILLING_NOT_SUPPORTED_ID)
		{
			return Utility.createBillingNotSupportedDialog(this);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Records whether billing is supported, and shows the billing-not-supported dialog through
	 * onCreateDialog when it is not. The map is logged either way.
	 */
	public void onBillingChecked(boolean supported) 
	{
        if (supported)
        {	
        	buyMap.put("Device_Supported_For_In_App_Purchase", "true");
        } 
        else 
        {
        	buyMap.put("Device_Supported_For_In_App_Purchase", "false");
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
        FlurryAgent.logEvent("On_Buy_Page", buyMap, true);
	}

	/**
	 * PURCHASED writes the "purchased" marker that onResume reads, hides the ad and ends the timed
	 * buy event. REFUNDED deletes the marker and shows the ad again; other states are only logged.
	 */
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) 
	{
		buyMap.put(itemId, state.toString());
        FlurryAgent.logEvent("On_Buy_Page", buyMap, true);
        Log.i("Snap", "onPurchaseStateChanged() itemId: " + itemId + " : State :"+state);

        if(state == Transaction.PurchaseState.PURCHASED)
        {
        	FileRW.writeFile("purchased");
        	adView.setVisibility(View.GONE);
        	FlurryAgent.endTimedEvent("On_Buy_Page");
        }
        else if(state == Transaction.PurchaseState.REFUNDED)
        {
        	FileRW.deleteFile();
        	adView.setVisibility(View.VISIBLE);
        }
	}

	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) 
	{
		buyMap.put(itemId, response.toString());
        FlurryAgent.logEvent("On_Buy_Page", buyMap, true);
		Log.i("Snap", "onRequestPurchaseResponse itemId: " + itemId + " : Responce :"+response);
	}

	public void onSubscriptionChecked(boolean supported)
	{
        FlurryAgent.logEvent("On_Buy_Page", buyMap, true);
		Log.i("Snap", "onPurchaseStateChanged : " + supported);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only the exact marker text, ignoring case, counts as purchased. When it matches, the
		// static flag is set here so MenuDialog and its touch handlers see it.
		if(FileRW.readFile().equalsIgnoreCase("purchased"))
		{
			SnapInstantContactActivity.IS_ITEM_PURCHASED = true;
			adView.setVisibility(View.GONE);
		}
		else
		{
			// Without a purchase the ad stays visible, and the scroll view gets a 70-pixel bottom
			// margin. The margin is set only in this branch.
			params.bottomMargin = 70;
			scroll.setLayoutParams(params);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The dialog variable is local, so every menu-key release builds and shows a fresh
		// MenuDialog and logs the menu event again.
		MenuDialog menuDialog = null;
	    boolean isDown = false;
	    if ( keyCode == KeyEvent.KEYCODE_MENU ) 
	    {
	    	if ( menuDialog == null )
	    	{ 
	    		FlurryAgent.logEvent("Menu_Button_Pressed");
	    	    menuDialog = new MenuDialog(QRImageDisplayActivity.this);
	    	}
	    	menuDialog.show();
	    	 isDown = true;
	    	 }
	    else
	    	 isDown = super.onKeyUp(keyCode, event);
	    return isDown;
	}
	
	public void initialize()
	{
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert");
		
        iv_num1 = (ImageView)findViewById(R.id.iv_num_1);
        iv_qr = (ImageView)findViewById(R.id.iv_qr);
        
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_email = (TextView)findViewById(R.id.tv_email);
        tv_web = (TextView)findViewById(R.id.tv_web);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_notes = (TextView)findViewById(R.id.tv_notes);
        tv_moreField = (TextView)findViewById(R.id.tv_MoreFields);
	}
	
	public void listenerCollection()
	{
		tv_moreField.setOnClickListener(toggleListener);
		iv_num1.setOnClickListener(backListener);
	}
	
	/**
	 * Alternates between showing and hiding the address and notes rows, and switches the label
	 * text to match the new state.
	 */
	private View.OnClickListener toggleListener = new View.OnClickListener()// On "SEE MORE INFORMATION"
	{
		public void onClick(View v) 
		{
			if(fieldFlag)
			{
				tv_address.setVisibility(View.VISIBLE);
				tv_notes.setVisibility(View.VISIBLE);
				tv_moreField.setText("See less information");
				fieldFlag = false;
			}

			else
			{
				tv_address.setVisibility(View.GONE);
				tv_notes.setVisibility(View.GONE);
				tv_moreField.setText("See all information");
				fieldFlag = true;
			}

		}
	};
	
	private View.OnClickListener backListener = new View.OnClickListener()// On Backbutton clk
	{
		public void onClick(View v) 
		{
			finish();
		}	
	};
	
	@Override
	public void onDestroy() 
	{
		// onCreate can return before registerObserver when there is no connection, so an
		// IllegalArgumentException from unregistering is ignored here.
		try 
		{
			BillingController.unregisterObserver(mBillingObserver);
		}
		catch (IllegalArgumentException ignore) 
        {
	            // nothing to do here
	    }
		alertDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * No active network counts as disconnected. Otherwise the network must be both available and
	 * connected.
	 */
	public boolean isConnected()// check connectivity
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null)
		{
			return (ni.isAvailable() && ni.isConnected());
		}
		return false;
	}
	
	/**
	 * The custom menu offers edit, save to gallery, email and close. The save and email entries
	 * read the activity's bm, names and buyMap directly.
	 */
	private class MenuDialog extends Dialog//Custom Menu for this screen....
	{
		LinearLayout edit, save_to_gallery, send_email, close_menu;

		public MenuDialog(Context context) 
		{
			super(context);
			View menu = getLayoutInflater().inflate(R.layout.custom_menu, null);
			setContentView(menu);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			edit = (LinearLayout)menu.findViewById(R.id.ll_edit);
			save_to_gallery = (LinearLayout)menu.findViewById(R.id.ll_save_gallery);
			send_email = (LinearLayout)menu.findViewById(R.id.ll_send_email);
			close_menu = (LinearLayout)menu.findViewById(R.id.ll_close_menu);
			
			// Unpurchased users get the plain backgrounds for the two paid entries; purchased
			// users keep the layout's own backgrounds, and the touch handlers below swap in the
			// star variants.
			if(!SnapInstantContactActivity.IS_ITEM_PURCHASED)
			{
				save_to_gallery.setBackgroundResource(R.drawable.save_to_gallery_norm);
				send_email.setBackgroundResource(R.drawable.send_by_email_norm);
			}
			
			edit.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					FlurryAgent.logEvent("Edit_Details");
					finish();
				}
			});
			// The handler returns false so the click listener still receives the tap after the
			// pressed and normal backgrounds are swapped.
			edit.setOnTouchListener(new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							edit.setBackgroundResource(R.drawable.edit_details_tap);
							break;
						case MotionEvent.ACTION_UP:
							edit.setBackgroundResource(R.drawable.edit_details_norm);
							break;
					}
					return false;
				}
			});
			
			save_to_gallery.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) //To save image to gallery
				{
					// Without a purchase, tapping starts the purchase flow for the first catalog
					// entry and closes the menu; nothing is saved.
					if(!SnapInstantContactActivity.IS_ITEM_PURCHASED)
					{
						FlurryAgent.logEvent("S_T_Gallery_Buy");
				        buyMap.put("On_Buy_Page", "From_S_T_Gallery");
				        FlurryAgent.logEvent("On_Buy_Page", buyMap, true);
						BillingController.requestPurchase(QRImageDisplayActivity.this, mSelectedItem.sku, true, null);
						dismiss();
					}
					else if(bm != null)// the QR image is there once QRTask has fetched it
					{
						FlurryAgent.logEvent("S_T_Gallery_Pro");
						// The yyyyMMdd_HHmmss stamp keeps each saved file name distinct, down to
						// the second, for the same contact.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
						
						imageName = fname+"_"+lname+"_Contact_Details"+timeStamp + ".jpeg";

						String filepath = Environment.getExternalStorageDirectory().toString()+"/Pictures/";

						File file =  new File(filepath,imageName);
						
	                    try
	                    {
	                    	OutputStream Out = new FileOutputStream(file);
	                	    // The QR bitmap is written as JPEG at quality 85, then registered with
	                	    // MediaStore and announced to the media scanner through galleryAddPic.
	                	    bm.compress(Bitmap.CompressFormat.JPEG, 85, Out);
	                        Out.flush(); 
	                        Out.close();
	                       
	                        MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(), file.getName(),file.getName());
	                        galleryAddPic(file);
	                        
	 		                Toast.makeText(getApplicationContext(), file.getAbsolutePath()+"**", Toast.LENGTH_LONG).show();
	 		                dismiss();
	                    }
	                    catch (FileNotFoundException e) 
	                    {
	                		e.printStackTrace();
	                    }
	                    catch (IOException e) 
	                    {
	                		e.printStackTrace();
	                    }
					}
				}
			});
			save_to_gallery.setOnTouchListener(new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							if(SnapInstantContactActivity.IS_ITEM_PURCHASED)
							save_to_gallery.setBackgroundResource(R.drawable.save_to_gallery_tap_star);
							break;
						case MotionEvent.ACTION_UP:
							if(SnapInstantContactActivity.IS_ITEM_PURCHASED)
							save_to_gallery.setBackgroundResource(R.drawable.save_to_gallery_norm_star);
							break;
					}
					return false;
				}
			});
			
			send_email.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) //To send image to other emailers
				{
					if(!SnapInstantContactActivity.IS_ITEM_PURCHASED)
					{
						FlurryAgent.logEvent("Send_Mail_Buy");
				        buyMap.put("On_Buy_Page", "From_Send_Email");
				        FlurryAgent.logEvent("On_Buy_Page", buyMap, true);
				        
						BillingController.requestPurchase(QRImageDisplayActivity.this, mSelectedItem.sku, true, null);
						dismiss();
					}
					else if(bm != null)// the QR image is there once QRTask has fetched it
					{
						FlurryAgent.logEvent("Send_Mail_Pro");
						// Unlike the gallery save, this path uses a fixed name per contact, so
						// each send overwrites the previous image.
						String filepath = Environment.getExternalStorageDirectory().toString()+"/Snap instant contact/";
						File file =  new File(filepath, fname+"_"+lname+"_Contact_Details" +".jpeg");
	                    try 
	                    {
	                    	OutputStream Out = new FileOutputStream(file);
	               	     	bm.compress(Bitmap.CompressFormat.JPEG, 85, Out);
	               	     	Out.flush(); 
	               	     	Out.close();
	               	     MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(), file.getName(),file.getName());
	                    }
	                    catch (FileNotFoundException e) 
	                    {
	                   		e.printStackTrace();
	                  	}
	               	    catch (IOException e) 
	               	    {
	                  		e.printStackTrace();
	                	}
	                	String emailBody = "\nscan the QR code(image) to add me to your contact list \n\n\nThanks \n"+fname+" "+lname; 
	                	Intent sendIntent = new Intent(Intent.ACTION_SEND);  
	                	sendIntent.setType("image/jpeg"); 
	                	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I have attached my contact details -"+fname+" "+lname);  
	                	// The attachment URI is rebuilt from the same folder and file name that
	                	// were just written above.
	                	Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()+"/Snap instant contact/", fname+"_"+lname+"_Contact_Details" +".jpeg"));  
	                	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);  
	                	sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);   
	                	// The chooser lets the user pick any app that accepts an image/jpeg
	                	// ACTION_SEND with a subject, text and stream.
	                	startActivity(Intent.createChooser(sendIntent, "Email:"));  
	                	dismiss();
					}
				}
			});
			send_email.setOnTouchListener(new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							if(SnapInstantContactActivity.IS_ITEM_PURCHASED)
							send_email.setBackgroundResource(R.drawable.send_by_email_tap_star);
							break;
						case MotionEvent.ACTION_UP:
							if(SnapInstantContactActivity.IS_ITEM_PURCHASED)
							send_email.setBackgroundResource(R.drawable.send_by_email_norm_star);
							break;
					}
					return false;
				}
			});
			
			close_menu.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					FlurryAgent.logEvent("Close_Menu");
					dismiss();
				}
			});
			close_menu.setOnTouchListener(new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							close_menu.setBackgroundResource(R.drawable.close_m_tap);
							break;
						case MotionEvent.ACTION_UP:
							close_menu.setBackgroundResource(R.drawable.close_m_norm);
							break;
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * Downloads the QR image for request on a background thread, stores it in bm, and then fills
	 * the contact views on the UI thread.
	 */
	public class QRTask extends AsyncTask<String, Void, Boolean>// Google QR image generation
	{
		URL aURL;
		String url;

		@Override
		protected void onPreExecute() 
		{
	
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			
			try 
			{
				 // The MECARD text is URL-encoded as UTF-8 and passed as the chart content, with a
				 // requested size of 330x330 pixels.
				 String urls = "http://chart.googleapis.com/chart?chs=330x330&cht=qr&chl="+URLEncoder.encode(request, "UTF-8");
				aURL = new URL(urls); 
				Log.e("encoded url", ""+aURL);
			} 
			catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
				
			try
			{
				 // If building the URL failed above, aURL is null and openConnection throws; the
				 // catch-all below then returns false.
				 Log.v("url",aURL+"");
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// decodeStream returns the bitmap read from the response and may return null if
				// the bytes cannot be decoded; the task still reports true in that case.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		return true;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			
			// When the download fails, the QR view and contact fields stay unset and bm stays
			// null, so the menu's save and email actions do nothing.
			if(result)
			{
				pageLoadMap.put("On_QR_page",  " image loaded");
				FlurryAgent.logEvent("On_QR_page", pageLoadMap);
				
				iv_qr.setImageBitmap(bm);
				tv_name.setText(name);
	    		// Phone, email and web rows are shown only when their saved value is non-empty.
	    		if(!"".equals(phone))
	    		{
	    			tv_phone.setVisibility(View.VISIBLE);
	    			tv_phone.setText(phone);
	    		}
	    		if(!"".equals(email))
	    		{
	    			tv_email.setVisibility(View.VISIBLE);
	    			tv_email.setText(email);
	    		}
	    		if(!"".equals(web))
	    		{
	    			tv_web.setVisibility(View.VISIBLE);
	    			tv_web.setText(web);
	    		}
	    		// Address and notes are always filled, but their visibility is left to
	    		// toggleListener.
	    		tv_address.setText(address);
	    		tv_notes.setText(notes);
			}
		}
		
	}
	   /**
	    * Broadcasts a scan request for the saved file so the gallery lists it.
	    */
	   private void galleryAddPic(File f) 
	   {
           Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
           Uri contentUri = Uri.fromFile(f);
           mediaScanIntent.setData(contentUri);
           this.sendBroadcast(mediaScanIntent);
	   }

	 
}
