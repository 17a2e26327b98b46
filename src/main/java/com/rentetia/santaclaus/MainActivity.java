/*
 * Sets up a fake incoming call. The user picks a caller photo from the gallery, a delay from a
 * dialog, and a name and number typed in or chosen from contacts. The choices are held until Save:
 * picturePath from onActivityResult, delay from the time dialog, and the two text fields. Save
 * packs them into the extras Arama reads, registers a wake-up alarm for now plus delay, and then
 * closes this screen. A banner ad is loaded when the screen is created.
 */
package com.rentetia.santaclaus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private String name;
    private String phoneNo;
    /**
     * Gallery file path of the chosen photo. It stays null until a pick succeeds, and Arama then
     * uses its default background.
     */
    private String picturePath;
    private int columnIndex;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    public static int RESULT_LOAD_IMAGE = 1;
    /**
     * Delay in milliseconds before the call, set by the time dialog. It stays 0 if no time is
     * picked, so the alarm is due at once.
     */
    private int delay =0;
    private TableRow tableRowSetTime;
    private TableRow tableRowSelectPhone;
    private TableRow tableRowSave;
    private EditText isim;
    private EditText phoneNumber;
    private ImageView loadImage;
    private TableRow tableRowLoadImg;

    AdView adView;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        adView = (AdView)this.findViewById(R.id.adView);
        adRequest  = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        tableRowSetTime = (TableRow) findViewById(R.id.tableRowSetTime);
        tableRowSelectPhone = (TableRow) findViewById(R.id.tableRowSelectPhone);
        tableRowSave = (TableRow) findViewById(R.id.tableRowSave);
        isim = (EditText) findViewById(R.id.editTextUnknown);
        phoneNumber = (EditText) findViewById(R.id.editTextNumber);
        loadImage = (ImageView) findViewById(R.id.imgKim);
        tableRowLoadImg = (TableRow) findViewById(R.id.tableRowLoadImg);


        // Opens the gallery; the result comes back in onActivityResult with request code
        // RESULT_LOAD_IMAGE.
        tableRowLoadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });


        tableRowSetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialogWithListview();
            }
        });

        tableRowSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayContacts();

            }
        });

        tableRowSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Defaults are filled in only when both fields are empty; if just one is
                    // empty, it is sent empty.
                    if (isim.getText().toString().equals("") && phoneNumber.getText().toString().equals("")) {
                        isim.setText("Unknown");
                        phoneNumber.setText("987 654 321");
                    }

                    // Schedule the fake incoming call after the chosen delay
                    Intent intentAlarm = new Intent(MainActivity.this, Arama.class);
                    intentAlarm.putExtra("resim", picturePath);
                    intentAlarm.putExtra("name", isim.getText().toString());
                    intentAlarm.putExtra("number", phoneNumber.getText().toString());
                    // Uses a fixed request code with FLAG_CANCEL_CURRENT, so a repeated save
                    // replaces the earlier pending intent and its extras with the new ones.
                    PendingIntent pendingInt = PendingIntent.getActivity(MainActivity.this,
                            12345, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP uses wall-clock time and wakes the device. For example, delay =
                    // 300000 fires five minutes after saving.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingInt);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "The call could not be scheduled", Toast.LENGTH_LONG).show();
                    return;
                }
                // The screen is closed only once the call is scheduled.
                onBackPressed();
            }
        });
    }//oncreate


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
    /**
     * Shows the list of delay choices. Picking one sets delay and closes the dialog without
     * scheduling anything; scheduling happens only on Save.
     */
    public void ShowAlertDialogWithListview() {

        List<String> setTimeArray = new ArrayList<String>();
        setTimeArray.add("5 seconds after");
        setTimeArray.add("10 seconds after");
        setTimeArray.add("20 seconds after");
        setTimeArray.add("40 seconds after");
        setTimeArray.add("1 Minute Later");
        setTimeArray.add("5 Minute Later");
        setTimeArray.add("10 Minute Later");
        setTimeArray.add("15 Minute Later");
        setTimeArray.add("30 Minute Later");
        setTimeArray.add("45 Minute Later");
        setTimeArray.add("1 Hour Later");


        // The dialog items come from these labels, and the listener compares against the same
        // strings. Any label that is edited must also be changed in the listener, or picking it
        // will leave delay unchanged.
        final CharSequence[] times = setTimeArray.toArray(new String[setTimeArray.size()]);

        // dialog buider
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // title
        dialogBuilder.setTitle("Set Time");

        dialogBuilder.setItems(times, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                String selectedTime = times[item].toString();

                // Each label maps to milliseconds; for example, "5 Minute Later" is 5 × 60 × 1000
                // = 300000.
                if (selectedTime.equals("5 seconds after")) {

                    delay = 5000;
                } else if (selectedTime.equals("10 seconds after")) {

                    delay = 10000;
                } else if (selectedTime.equals("20 seconds after")) {

                    delay = 20000;
                } else if (selectedTime.equals("40 seconds after")) {

                    delay = 40000;
                } else if (selectedTime.equals("1 Minute Later")) {

                    delay = 60000;
                } else if (selectedTime.equals("5 Minute Later")) {

                    delay = 300000;

                } else if (selectedTime.equals("10 Minute Later")) {
                    delay = 600000;

                } else if (selectedTime.equals("15 Minute Later")) {
                    delay = 900000;
                } else if (selectedTime.equals("30 Minute Later")) {
                    delay = 1800000;
                } else if (selectedTime.equals("45 Minute Later")) {
                    delay = 2700000;
                } else if (selectedTime.equals("1 Hour Later")) {
                    delay = 3600000;
                }
            }//dialog methodu tamamlaniyor
        });

        AlertDialog alertDialogObject = dialogBuilder.create();


        alertDialogObject.show();//dialog kendisi

    }//method tamamystiyor




    /**
     * Reads all contacts that have a phone number and shows them in a dialog; tapping one fills
     * the name and number fields.
     */
    private void displayContacts() {

        // The two lists are filled in lockstep, one entry per phone row. A contact with two
        // numbers therefore appears twice, and the same index finds both the label and its number.
        final ArrayList<String> arrayName = new ArrayList<String>();
        final ArrayList<String> arrayNumber = new ArrayList<String>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {

            while (cur.moveToNext()) {

                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                // name and phoneNo are fields but serve here only as loop scratch values,
                // overwritten for each contact.
                name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


                // HAS_PHONE_NUMBER comes back as a string, so it is parsed. Only contacts with a
                // number get the second query for their phone rows.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // The label puts the name before a comma, which the click handler splits
                        // on.
                        arrayName.add(name + " , \n" + phoneNo);
                        arrayNumber.add(phoneNo);
                    }
                    pCur.close();
                }
            }

            // rehberlistview
            final Dialog alertDialog = new Dialog(MainActivity.this);
            // The dialog is built only when the contacts query returned rows; with no contacts,
            // nothing is shown.
            final View convertView = getLayoutInflater().inflate(R.layout.rehberlist, null);
            alertDialog.setContentView(convertView);
            alertDialog.setTitle("Your Phone Numbers");
            ListView lv = (ListView) convertView.findViewById(R.id.rehberlistview);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mycolor, R.id.textView51, arrayName);
            lv.setAdapter(adapter);
            alertDialog.show();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView,
                                        int myItemInt, long mylng) {
                    // The name is the text before the first comma, so "Sam , \n555" yields "Sam "
                    // with its trailing space. The number is taken from arrayNumber at the same
                    // position rather than parsed out of the label.
                    String selectPerson = arrayName.get(myItemInt);
                    String[] separated = selectPerson.split(",");
                    String selectName = separated[0];

                    isim.setText(selectName);
                    phoneNumber.setText(arrayNumber.get(myItemInt));

                    alertDialog.dismiss();
                }
            });
        }//if count >0
        // Closed on both branches; the dialog works from the two lists, not from the cursor.
        cur.close();
    }///display Contact//onclickDisplayContact



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful gallery pick that returned data; otherwise picturePath keeps
        // its previous value.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // The picked content URI is resolved to a file path through the DATA column, because
            // Arama builds its background from a path, not from a URI.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();

            // Shows the chosen photo as a preview on the setup screen.
            loadImage.setImageBitmap(BitmapFactory
                    .decodeFile(picturePath));
        }

    }
}
