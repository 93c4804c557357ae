/*
 * Collects a person's contact details in a form, checks them, saves them under fixed keys in the
 * "SnapContact" shared preferences and opens QRImageDisplayActivity. If a first name is already
 * stored and the device is online, initialize goes straight to that screen at launch, and onResume
 * refills the form from the same keys. A single in-app item is tracked two ways: through an
 * observer registered with BillingController, and through a "purchased" marker that FileRW reads
 * and writes. Owning the item hides the ad banner and changes the popup under the first-name field
 * from a purchase offer into a shortcut to the contact picker. onActivityResult reads the picked
 * contact's fields from the contacts provider and saves them under the same preference keys.
 */
package com.belrorix.instant.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.belrorix.instant.contact.helper.AbstractBillingObserver;
import com.belrorix.instant.contact.model.Transaction;
import com.belrorix.instant.contact.util.CatalogEntry;
import com.belrorix.instant.contact.util.Utility;
import com.fennonia.contactcard.R;

import java.util.HashMap;
import java.util.Map;

public class SnapInstantContactActivity extends Activity {

    /**
     * Its click flips the address and notes rows between hidden and shown, and its own text
     * changes to match.
     */
    private TextView tv_MoreFields;
    /**
     * Always shown or hidden together by toggleListener, never one without the other.
     */
    RelativeLayout ll_et_address, ll_et_notes;
    private Button btn_create;
    /**
     * Stays null until the first-name field is first clicked or focused. A new window replaces it
     * on every showContactPurchase call, so every dismiss path checks for null and isShowing
     * first.
     */
    private PopupWindow popUp;
    private AdView adView;
    ImageView iv, iv_num_2;
    EditText et_fname, et_lname, et_notes, et_address, et_phone, et_email, et_web;
    /**
     * Snapshot of the form taken only when the create button is pressed while online. These are
     * the values that get validated and saved.
     */
    private String fname, lname, phone, email, address, notes, web;
    /**
     * Assigned in initialize, which onCreate runs before anything reads it. onResume relies on
     * that order.
     */
    private SharedPreferences sPreferences;
    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * One dialog is reused for every error. Each use sets a new message before calling show.
     */
    AlertDialog alertDialog;
    /**
     * Created in onCreate on the main thread. It runs the 4-second popup auto-dismiss, and
     * onDestroy clears it.
     */
    private Handler handler;

    /**
     * Passed to showDialog when billing is unsupported and matched in onCreateDialog.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * The first catalog entry. Its sku is what a purchase request asks for.
     */
    private CatalogEntry mSelectedItem;
    /**
     * Registered with BillingController at the end of onCreate and unregistered in onDestroy.
     */
    private AbstractBillingObserver mBillingObserver;

    /**
     * True while the address and notes rows are hidden, which is the starting state.
     */
    boolean fieldFlag = true;
    /**
     * Static, so it outlives this activity instance within the process. It becomes true from the
     * marker in onCreate and onResume, or from a PURCHASED callback. Nothing in this class sets it
     * back to false.
     */
    public static boolean IS_ITEM_PURCHASED = false;


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity makes one
        // session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snap_instant_contact_activity);
        handler = new Handler();

        // Keeps the keyboard closed at launch. At the end of onCreate this mode is replaced with
        // SOFT_INPUT_ADJUST_PAN.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each callback is forwarded unchanged to the activity's public method of the same name,
        // so the billing reactions live in the activity, next to the views they change.
        mBillingObserver = new AbstractBillingObserver(this) {

            @Override
            public void onBillingChecked(boolean supported) {
                SnapInstantContactActivity.this.onBillingChecked(supported);
            }

            @Override
            public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
                SnapInstantContactActivity.this.onPurchaseStateChanged(itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
                SnapInstantContactActivity.this.onRequestPurchaseResponse(itemId, response);
            }

            @Override
            public void onSubscriptionChecked(boolean supported) {
                SnapInstantContactActivity.this.onSubscriptionChecked(supported);
            }

        };

        // Looked up before any billing request is sent, because onPurchaseStateChanged and
        // onResume change the banner's visibility.
        adView = (AdView) findViewById(R.id.ad);
        // Binds the views, opens the preferences and may already start the display screen. It must
        // run before listenerCollection, which attaches listeners to the views bound here.
        initialize();
        mSelectedItem = CatalogEntry.CATALOG[0];
        // The marker is compared without regard to case. A match marks the item as owned before
        // any billing result arrives.
        if (FileRW.readFile().equalsIgnoreCase("purchased")) {
            IS_ITEM_PURCHASED = true;
        }
        listenerCollection();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The observer is registered before the requests are sent so that their callbacks reach
        // it. Restoring happens here every time, and again from onBillingChecked when the observer
        // has not yet reported it done.
        BillingController.registerObserver(mBillingObserver);
        BillingController.restoreTransactions(this);
        BillingController.checkBillingSupported(this);
        BillingController.checkSubscriptionSupported(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the billing dialog is built here. Any other id goes to the default handling.
        if (id == DIALOG_BILLING_NOT_SUPPORTED_ID) {
            return Utility.createBillingNotSupportedDialog(this);
        }
        return super.onCreateDialog(id);
    }

    /**
     * Reached through the observer once support is known. If billing is supported, purchases are
     * restored; if not, the fixed dialog is shown instead.
     */
    public void onBillingChecked(boolean supported) {
        if (supported) {
            restoreTransactions();

        } else {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    /**
     * Asks the store for the list of purchased items unless the transactions
     * have already been restored.
     */
    private void restoreTransactions() {
        // Skips the store request once the observer reports that transactions were restored.
        if (!mBillingObserver.isTransactionsRestored()) {
            BillingController.restoreTransactions(this);
        }
    }

    /**
     * PURCHASED writes the marker that later launches read, sets the flag and hides the ad.
     * REFUNDED deletes the marker and shows the ad again. Any other state is only logged.
     */
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        Log.i("Snap", "onPurchaseStateChanged() itemId: " + itemId + " : State :" + state);

        if (state == Transaction.PurchaseState.PURCHASED) {
            FileRW.writeFile("purchased");
            IS_ITEM_PURCHASED = true;
            adView.setVisibility(View.GONE);
        } else if (state == Transaction.PurchaseState.REFUNDED) {
            FileRW.deleteFile();
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logged. Ownership changes arrive through onPurchaseStateChanged, not here.
     */
    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
        Log.i("Snap", "onRequestPurchaseResponse itemId: " + itemId + " : Responce :" + response);
    }

    /**
     * Only logged, and nothing depends on subscription support.
     */
    public void onSubscriptionChecked(boolean supported) {
        Log.i("Snap", "onPurchaseStateChanged : " + supported);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored first name means a card was saved before, so all seven fields are refilled.
        // With no stored first name, the form is left as it is.
        if (!sPreferences.getString("fname", "").equalsIgnoreCase("")) {
            et_fname.setText(sPreferences.getString("fname", ""));
            et_lname.setText(sPreferences.getString("lname", ""));
            et_phone.setText(sPreferences.getString("phone", ""));
            et_email.setText(sPreferences.getString("email", ""));
            et_web.setText(sPreferences.getString("web", ""));
            et_address.setText(sPreferences.getString("address", ""));
            et_notes.setText(sPreferences.getString("notes", ""));
        }
        // Checked on every resume, so a marker written while the user was away hides the ad on
        // return.
        if (FileRW.readFile().equalsIgnoreCase("purchased")) {
            IS_ITEM_PURCHASED = true;
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when there is an active network that reports itself both available and
     * connected. No active network gives null and so false.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            // connected
            return true;
        }
        return false;
    }

    /**
     * Routing example: if "Ann" is stored as the first name and the device is online, the display
     * screen is started. Offline, the error alert shows whatever is stored. With nothing stored
     * and online, the form simply stays. startActivity returns at once, so the view binding below
     * still runs in every case.
     */
    public void initialize() {
        alertDialog = new AlertDialog.Builder(SnapInstantContactActivity.this).create();
        alertDialog.setTitle("Alert");

        sPreferences = getSharedPreferences("SnapContact", MODE_PRIVATE);

        // isConnected is queried again in the else branch, so a change in connectivity between the
        // two calls can lead to neither branch running.
        if (!sPreferences.getString("fname", "").equalsIgnoreCase("") && (isConnected())) {
            Intent intent = new Intent(getApplicationContext(), QRImageDisplayActivity.class);
            startActivity(intent);
        } else if (!isConnected()) {
            alertDialog.setMessage(getResources().getString(R.string.internet_erro));
            alertDialog.show();
            Log.v("con", "not connected");
        }

        tv_MoreFields = (TextView) findViewById(R.id.tv_MoreFields);
        ll_et_address = (RelativeLayout) findViewById(R.id.relativeLayout7);
        ll_et_notes = (RelativeLayout) findViewById(R.id.relativeLayout8);
        btn_create = (Button) findViewById(R.id.btn_create);
        iv_num_2 = (ImageView) findViewById(R.id.iv_num_2);
        et_fname = (EditText) findViewById(R.id.et_fname);
        et_lname = (EditText) findViewById(R.id.et_lname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_web = (EditText) findViewById(R.id.et_web);
        et_address = (EditText) findViewById(R.id.et_address);
        et_notes = (EditText) findViewById(R.id.et_notes);

        // Loaded from the app's assets and applied to all seven input fields.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        et_fname.setTypeface(face);
        et_lname.setTypeface(face);
        et_phone.setTypeface(face);
        et_email.setTypeface(face);
        et_web.setTypeface(face);
        et_address.setTypeface(face);
        et_notes.setTypeface(face);
    }

    /**
     * The create button and iv_num_2 share one click handler. The touch listener only swaps the
     * button background.
     */
    public void listenerCollection() {

        //Button Listener
        btn_create.setOnClickListener(createListener);
        btn_create.setOnTouchListener(touchListener);
        tv_MoreFields.setOnClickListener(toggleListener);
        iv_num_2.setOnClickListener(createListener);

        // EditText Listeners
        et_fname.setOnClickListener(firstNameClickListener);
        // Focus on the first-name field opens the popup, while focus on phone, email or web closes
        // it.
        et_fname.setOnFocusChangeListener(firstNameFocusListener);
        et_email.setOnFocusChangeListener(emailFocusListener);
        et_phone.setOnFocusChangeListener(phoneFocusListener);
        et_web.setOnFocusChangeListener(webFocusListener);
    }

    /**
     * A click logs the current first-name text as a Flurry event and opens the popup unless it is
     * already showing. A dismiss is then scheduled 4000 ms later.
     */
    private View.OnClickListener firstNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent(et_fname.getText().toString());

            if (popUp == null || !popUp.isShowing()) {
                showContactPurchase();
                // showContactPurchase has already assigned popUp before this is posted, so the
                // delayed check finds a window.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (popUp.isShowing()) {
                            popUp.dismiss();
                        }
                    }
                }, 4000);
            }
        }
    };

    /**
     * Gaining focus closes an open popup so it stops covering the form. Losing focus does nothing.
     */
    private View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (popUp != null && popUp.isShowing()) {
                    popUp.dismiss();
                }
            }
        }
    };

    /**
     * Same rule as for the phone field: gaining focus closes the popup.
     */
    private View.OnFocusChangeListener webFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (popUp != null && popUp.isShowing()) {
                    popUp.dismiss();
                }
            }
        }
    };

    /**
     * Same rule again: focus on the email field closes the popup.
     */
    private View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (popUp != null && popUp.isShowing()) {
                    popUp.dismiss();
                }
            }
        }
    };

    /**
     * Losing focus closes the popup. Gaining focus opens it for 4 seconds, and the isShowing check
     * keeps a second window from opening over one that is still visible.
     */
    private View.OnFocusChangeListener firstNameFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (popUp != null && popUp.isShowing()) {
                    popUp.dismiss();
                }
            } else {
                if (popUp == null || !popUp.isShowing()) {
                    showContactPurchase();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (popUp != null && popUp.isShowing()) {
                                popUp.dismiss();
                            }
                        }
                    }, 4000);
                }
            }
        }
    };

    /**
     * Swaps between the tapped and normal images on press and release. It returns false so the
     * event still reaches createListener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_create.setBackgroundResource(R.drawable.create_button_tap);
                    break;

                case MotionEvent.ACTION_UP:
                    btn_create.setBackgroundResource(R.drawable.create_button_normal);
                    break;
            }

            return false;
        }
    };

    /**
     * Checks run in this order: connectivity, a first name is present, email format, URL format.
     * The first check that fails shows its message and stops. Only when all pass are the fields
     * saved and the display screen opened.
     */
    private View.OnClickListener createListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isConnected()) {
                alertDialog.setMessage(getResources().getString(R.string.internet_erro));
                alertDialog.show();
                Log.v("con", "not connected");
            } else {

                Log.v("con", "connected");

                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Create_Button", "Create_Button_Pressed");
                // Starts a timed event. Only a successful save below ends it.
                FlurryAgent.logEvent("First_Screen", articleParams, true);

                fname = et_fname.getText().toString();
                lname = et_lname.getText().toString();
                phone = et_phone.getText().toString();
                email = et_email.getText().toString();
                web = et_web.getText().toString();
                address = et_address.getText().toString();
                notes = et_notes.getText().toString();

                // The first name is the only field that must be filled. The other fields may be
                // left empty.
                if (fname.equalsIgnoreCase("")) {
                    alertDialog.setMessage("First Name is Mandatory Field.");
                    alertDialog.show();

                } else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+") && email.length() > 0) {
                    alertDialog.setMessage("Invalid email address");
                    alertDialog.show();
                } else if (!Patterns.WEB_URL.matcher(web).matches() && web.length() > 0) {
                    alertDialog.setMessage("Invalid URL");
                    alertDialog.show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), QRImageDisplayActivity.class);

                    // Each key is committed on its own, synchronously, before startActivity, so
                    // that the next read of these keys in initialize or onResume sees the new
                    // card.
                    sPreferences.edit().putString("fname", fname).commit();
                    sPreferences.edit().putString("lname", lname).commit();
                    sPreferences.edit().putString("email", email).commit();
                    sPreferences.edit().putString("phone", phone).commit();
                    sPreferences.edit().putString("web", web).commit();
                    sPreferences.edit().putString("address", address).commit();
                    sPreferences.edit().putString("notes", notes).commit();

                    startActivity(intent);
                    FlurryAgent.endTimedEvent("First_Screen");
                }

            }
        }
    };


    /**
     * Flips between the expanded and collapsed states. fieldFlag records which state the next
     * click should leave.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (fieldFlag) {
                ll_et_address.setVisibility(View.VISIBLE);
                ll_et_notes.setVisibility(View.VISIBLE);
                tv_MoreFields.setText("show less field's");
                fieldFlag = false;
            } else {
                ll_et_address.setVisibility(View.GONE);
                ll_et_notes.setVisibility(View.GONE);
                tv_MoreFields.setText("I need more field's");
                fieldFlag = true;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result is handled. A cancelled pick leaves the form untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:

                    try {
                        Uri contactData = data.getData();
                        // managedQuery hands this cursor's lifetime to the activity, which is why
                        // it is not closed here, unlike the cursors below.
                        Cursor c = managedQuery(contactData, null, null, null, null);
                        if (c.moveToFirst()) {
                            // The contact's _ID links every Data query below to this contact.
                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                            // Only structured-name rows of this contact are selected, and both
                            // values are bound as arguments. The rows are sorted by given name,
                            // and the first row supplies both names.
                            String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
                            String[] whereParameters = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};
                            Cursor contacts = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                            String fName = "";
                            String lName = "";

                            if (contacts.moveToFirst()) {
                                fName = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                // A missing row or a null column becomes "" here and in each
                                // lookup below, so the fields never receive null.
                                if (fName == null) {
                                    fName = "";
                                }
                                lName = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                if (lName == null) {
                                    lName = "";
                                }
                            }
                            et_fname.setText(fName);
                            et_lname.setText(lName);
                            contacts.close();

                            //to get website Info
                            String[] projection; //The columns to return for each row
                            String selectionWebsite; //Selection criteria
                            String[] selectionArgs; //Selection criteria
                            projection = new String[]{ContactsContract.CommonDataKinds.Website.DATA};
                            // The mimetype is joined in as a quoted literal taken from a platform
                            // constant. Only the contact id is a bound argument.
                            selectionWebsite = ContactsContract.Data.CONTACT_ID + " = ? "
                                    + " and "
                                    + ContactsContract.CommonDataKinds.Website.MIMETYPE + " = '"
                                    + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'";

                            selectionArgs = new String[]{id};
                            Cursor website = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selectionWebsite, selectionArgs, null);
                            String webURL = "";
                            // When a contact has several websites, only the first row returned is
                            // used.
                            if (website.moveToFirst()) {
                                webURL = website.getString(website.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));
                                if (webURL == null) {
                                    webURL = "";
                                }
                            }

                            et_web.setText(webURL);
                            website.close();

                            //to get Notes Info
                            String[] projectionNote; //The columns to return for each row
                            String selectionNote; //Selection criteria
                            String[] selectionArgsNote; //Selection criteria
                            // Reads only the NOTE column from the contact's note rows, keeping the
                            // first one.
                            projectionNote = new String[]{ContactsContract.CommonDataKinds.Note.NOTE};
                            selectionNote = ContactsContract.Data.CONTACT_ID + " = ? "
                                    + " and "
                                    + ContactsContract.CommonDataKinds.Note.MIMETYPE + " = '"
                                    + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";

                            selectionArgsNote = new String[]{id};
                            Cursor note = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projectionNote, selectionNote, selectionArgsNote, null);
                            String noteSt = "";
                            if (note.moveToFirst()) {
                                noteSt = note.getString(note.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                                if (noteSt == null) {
                                    noteSt = "";
                                }
                            }
                            et_notes.setText(noteSt);
                            note.close();

                            // To get address
                            String[] projectionAddress; //The columns to return for each row
                            String selectionAddress; //Selection criteria
                            String[] selectionArgsAddress; //Selection criteria

                            // The requested columns include COUNTRY, but only street, city, region
                            // and postcode are read.
                            projectionAddress = new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, ContactsContract.CommonDataKinds.StructuredPostal.REGION};
                            selectionAddress = ContactsContract.Data.CONTACT_ID + " = ? "
                                    + " and "
                                    + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = '"
                                    + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'";
                            selectionArgsAddress = new String[]{id};

                            Cursor address = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projectionAddress, selectionAddress, selectionArgsAddress, null);

                            String strAddress = "";
                            String strCity = "";
                            String strState = "";
                            String strZip = "";
                            String strAddressFull = "";

                            if (address.moveToFirst()) {
                                strAddress = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                if (strAddress == null) {
                                    strAddress = "";
                                }
                                strCity = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                if (strCity == null) {
                                    strCity = "";
                                }
                                strState = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                if (strState == null) {
                                    strState = "";
                                }
                                strZip = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                if (strZip == null) {
                                    strZip = "";
                                }

                                // Parts are joined only when present. Example: street "1 Main St",
                                // city "Springfield", region "IL", postcode "62701" gives "1 Main
                                // St Springfield, IL 62701". Without the region it gives "1 Main
                                // St Springfield, 62701", and a postcode alone gives "62701".
                                if (!strAddress.equals(""))
                                    strAddressFull += strAddress;
                                if (!strCity.equals(""))
                                    strAddressFull += (strAddressFull.equals("") ? "" : " ") + strCity;
                                if (!strState.equals(""))
                                    strAddressFull += (strAddressFull.equals("") ? "" : ", ") + strState;
                                if (!strZip.equals(""))
                                    strAddressFull += (strAddressFull.equals("") ? "" : (strState.equals("") ? ", " : " ")) + strZip;
                            }

                            et_address.setText(strAddressFull);

                            address.close();
                            String contactNumber = "";
                            // The phone table is queried only when this column holds "1". The
                            // first number returned fills the field.
                            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            if (hasPhone.equalsIgnoreCase("1")) {
                                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                if (phones.moveToFirst()) {
                                    contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (contactNumber == null) {
                                        contactNumber = "";
                                    }
                                }
                                phones.close();
                            }
                            et_phone.setText(contactNumber);

                            // to get the email address

                            Cursor eMail = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                            String Email = "";
                            // The first email row's DATA column is used. With no row the field is
                            // cleared.
                            if (eMail.moveToFirst()) {
                                Email = eMail.getString(eMail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                if (Email == null) {
                                    Email = "";
                                }
                            }
                            et_email.setText(Email);
                            eMail.close();
                        }
                        // Runs even when the contact query returned no row, in which case whatever
                        // the form already held is saved. Each key is committed separately.
                        sPreferences.edit().putString("fname", et_fname.getText().toString()).commit();
                        sPreferences.edit().putString("lname", et_lname.getText().toString()).commit();
                        sPreferences.edit().putString("email", et_email.getText().toString()).commit();
                        sPreferences.edit().putString("phone", et_phone.getText().toString()).commit();
                        sPreferences.edit().putString("web", et_web.getText().toString()).commit();
                        sPreferences.edit().putString("address", et_address.getText().toString()).commit();
                        sPreferences.edit().putString("notes", et_notes.getText().toString()).commit();
                    } catch (Exception e) {
                        // Any failure is only printed. Fields filled before the failure keep their
                        // new values, and nothing is written to preferences.
                        System.out.println(e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new popup from the layout and shows it as a drop-down under the first-name field.
     * If the item is not owned, the button shows the pro offer and requests a purchase of the
     * selected sku. If it is owned, the button keeps its layout image and opens the contact
     * picker.
     */
    public void showContactPurchase() {

        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.import_contact_popup,
                null);

        ImageButton actionButton = (ImageButton) layout.findViewById(R.id.dismiss);
        if (!IS_ITEM_PURCHASED) {
            actionButton.setImageResource(R.drawable.add_from_contact_pro);

        }

        popUp = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.showAsDropDown(findViewById(R.id.et_fname));
        // The background is set after showAsDropDown, on the window that is already showing.
        popUp.setBackgroundDrawable(new BitmapDrawable());

        View.OnClickListener actionButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before either action, so it never stays over the store screen
                // or the picker.
                popUp.dismiss();
                if (!IS_ITEM_PURCHASED) {
                    // The flag is read at click time, so a purchase completed while the popup is
                    // open changes what the button does.
                    BillingController.requestPurchase(SnapInstantContactActivity.this, mSelectedItem.sku, true /* confirm */, null);
                } else {
                    FlurryAgent.logEvent("Drop_down_pro");
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
                }

            }

        };
        actionButton.setOnClickListener(actionButtonListener);
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open popup. With no popup showing, Utility.exitApp
        // takes over.
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
        } else {
            Utility.exitApp(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending 4-second dismiss runnables so none runs after the activity is gone. The
        // popup window is then closed directly.
        handler.removeCallbacksAndMessages(null);
        if (popUp != null) {
            popUp.dismiss();
        }
        super.onDestroy();
        // An IllegalArgumentException from unregistering is caught and ignored, so teardown
        // finishes even if the observer is not registered.
        try {
            BillingController.unregisterObserver(mBillingObserver);
        } catch (IllegalArgumentException e) {
        }

    }


}
