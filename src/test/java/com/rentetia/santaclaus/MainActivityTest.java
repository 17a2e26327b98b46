/*
 * Exercises the setup screen, MainActivity, against PhoneData registered for the contacts and
 * media authorities, so picking a picture and choosing a contact read rows the tests insert.
 * launch() starts a fresh activity for each test. The tests click its table rows, type into its
 * fields and read the outcome from the alarm that Save schedules in the shadow AlarmManager. The
 * helpers at the end write PNG files, insert image and contact rows, and fetch the scheduled
 * Intent; picture is also used by CallScreensTest.
 */
package com.rentetia.santaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import phone.PhoneData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Set before each test by launch().
     */
    private MainActivity activity;

    @Before
    public void launch() {
        // Both authorities are joined by ';' and registered before the activity starts, so any
        // query it makes while starting already finds a provider.
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY + ";" + MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithItsRowsAndFieldsAndRequestsAnAd() {
        for (int id : new int[]{R.id.tableRowLoadImg, R.id.imgKim, R.id.editTextUnknown, R.id.editTextNumber,
                R.id.tableRowSelectPhone, R.id.tableRowSetTime, R.id.tableRowSave}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The same object, not just an equal one: the banner must have been handed the activity's
        // own adRequest.
        assertSame(activity.adRequest, ((AdView) activity.findViewById(R.id.adView)).getRequest());
    }

    @Test
    public void pickedPictureIsShownAndSavedWhileACancelledPickChangesNothing() throws Exception {
        click(R.id.tableRowLoadImg);
        // Clicking the load row must start an ACTION_PICK on external images with request code
        // RESULT_LOAD_IMAGE.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(MainActivity.RESULT_LOAD_IMAGE, pick.requestCode);

        // A 5-pixel image row is inserted first, so the result must be looked up by the returned
        // Uri's id rather than by taking the first row.
        image(picture(context, "other", 5));
        File file = picture(context, "caller", 3);
        Uri picked = image(file);
        // The result carries only the content Uri, so the activity must resolve it to the file
        // through the DATA column.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView shown = activity.findViewById(R.id.imgKim);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(3, bitmap.getWidth());
        // A cancelled pick with null data must leave the very same bitmap in place.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertSame(bitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        click(R.id.tableRowSave);
        // Save passes the picked file's path as the resim extra.
        assertEquals(file.getPath(), scheduled().getStringExtra("resim"));
    }

    @Test
    public void eachTimeLabelSetsItsDelayAndNoneIsDueAtOnce() {
        // Delays in ms in item order, from 5 s up to 1 h; item i must give delays[i].
        long[] delays = {5000, 10000, 20000, 40000, 60000, 300000, 600000, 900000, 1800000, 2700000, 3600000};
        // Before any choice, the alarm is due at save time.
        saveDueIn(0);
        for (int i = 0; i < delays.length; i++) {
            click(R.id.tableRowSetTime);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Set Time", shadowOf(dialog).getTitle());
            assertEquals(delays.length, shadowOf(dialog).getItems().length);
            shadowOf(dialog).clickOnItem(i);
            saveDueIn(delays[i]);
        }
    }

    private void saveDueIn(long delay) {
        long before = System.currentTimeMillis();
        click(R.id.tableRowSave);
        // For example, item 0 saved at time t triggers at t + 5000, so due works out to t and must
        // fall within the click's time window.
        long due = alarm().triggerAtTime - delay;
        assertTrue(before <= due && due <= System.currentTimeMillis());
    }

    @Test
    public void aContactRowFillsNameAndNumberAndNoContactsOpenNoDialog() {
        click(R.id.tableRowSelectPhone);
        // With no contacts, clicking the row opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Bob has has_phone_number 0 and no data rows, while Cem gets two data rows.
        contact("Ann", "555 1");
        contact("Bob");
        contact("Cem", "777 1", "777 2");
        click(R.id.tableRowSelectPhone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your Phone Numbers", shadowOf(dialog).getTitle());
        ListView list = dialog.findViewById(R.id.rehberlistview);
        assertEquals(3, list.getCount());
        // Each row is the name, " , ", a newline, then the number.
        assertEquals("Ann , \n555 1", list.getItemAtPosition(0));
        assertEquals("Cem , \n777 2", list.getItemAtPosition(2));
        shadowOf(list).performItemClick(2);
        // The name is compared trimmed, so spaces around it in the field are allowed.
        assertEquals("Cem", text(R.id.editTextUnknown).trim());
        assertEquals("777 2", text(R.id.editTextNumber));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveSchedulesTheCallAndASecondSaveReplacesTheFirst() {
        type(R.id.editTextUnknown, "Ann");
        type(R.id.editTextNumber, "555 1");
        click(R.id.tableRowSave);
        ScheduledAlarm first = alarm();
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        Intent call = shadowOf(first.operation).getSavedIntent();
        assertEquals(Arama.class.getName(), call.getComponent().getClassName());
        assertEquals("Ann", call.getStringExtra("name"));
        assertEquals("555 1", call.getStringExtra("number"));
        // Save also closes the setup screen.
        assertTrue(activity.isFinishing());

        type(R.id.editTextNumber, "");
        click(R.id.tableRowSave);
        // A second save leaves a single alarm, so its PendingIntent replaces the first; an empty
        // number is kept as empty.
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals("", scheduled().getStringExtra("number"));

        type(R.id.editTextUnknown, "");
        click(R.id.tableRowSave);
        // With both fields empty, Save falls back to Unknown and 987 654 321.
        assertEquals("Unknown", scheduled().getStringExtra("name"));
        assertEquals("987 654 321", scheduled().getStringExtra("number"));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private ScheduledAlarm alarm() {
        // peekNextScheduledAlarm leaves the alarm in the list, so alarm() and scheduled() can be
        // called repeatedly after one save.
        return shadowOf(alarmManager()).peekNextScheduledAlarm();
    }

    private Intent scheduled() {
        return shadowOf(alarm().operation).getSavedIntent();
    }

    /**
     * Writes a width-by-2 ARGB_8888 bitmap as a PNG (lossless, so quality 100 has no effect) into
     * the cache directory; width is the value tests check after decoding.
     */
    static File picture(Context context, String name, int width) throws Exception {
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Uri image(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The row holds only the file path; the provider returns the content Uri with the new row
        // id appended.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void contact(String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // HAS_PHONE_NUMBER holds the count of numbers, so 0 means none and Cem's row holds 2.
        values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length);
        Uri contact = resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            // Each number row points to its contact through the id taken from the inserted
            // contact's Uri.
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contact.getLastPathSegment());
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }
}
