/*
 * Drives the two call screens under Robolectric. Each test builds its incoming-call Intent by
 * saving a call on MainActivity and taking the Intent out of the scheduled alarm, so Arama and
 * Answer get exactly the extras that screen stores. Before each test the ring stream is set to
 * maximum, the default ringtone is made playable, and every ShadowMediaPlayer is collected so the
 * ring player can be read as players.get(0). Arama is checked for ringing, vibrating, waking the
 * screen and lifting the keyguard, then for answering or rejecting. Answer is checked for its
 * picture, a seconds counter polled with real sleeps, and ending.
 */
package com.rentetia.santaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Player shadows in creation order, filled by the create listener; each test gets a new
     * instance, so index 0 is the first player that test's screen made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Plays the phone's part: a default ringtone that can be played, and the ringer turned up. */
    @Before
    public void ringtone() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flag value 0 sets the ring stream to its maximum without showing any volume UI.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        DataSource ringtone = DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // Gives the default ringtone a 30000 ms duration and 0 ms preparation delay, so a player
        // on that Uri can prepare and start instead of failing as unknown media.
        ShadowMediaPlayer.addMediaInfo(ringtone, new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Records every player's shadow as it is created, including players built inside the
        // screens under test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void incomingCallRingsAndAnsweringOpensTheCallWithTheSameExtras() throws Exception {
        Intent call = scheduledCall("Ann", "555 1");
        // setup() runs create, start, resume and makes the window visible, so the ring, window
        // flags and keyguard state are in place before the asserts.
        Arama arama = Robolectric.buildActivity(Arama.class, call).setup().get();
        assertEquals("Ann", text(arama, R.id.txtAd));
        assertEquals("555 1", text(arama, R.id.txtNumara));
        // No picture was picked on the setup screen, so the background must come from
        // R.drawable.bg.
        assertEquals(R.drawable.bg, shadowOf(arama.findViewById(R.id.layoutBg).getBackground()).getCreatedFromResId());
        assertTrue((arama.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A fresh lock that reads as not enabled shows the screen disabled the keyguard.
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        ShadowMediaPlayer ring = players.get(0);
        // The ring and the 2000 ms vibration may begin on another thread, so both are polled
        // rather than asserted at once.
        await(() -> ring.getState() == ShadowMediaPlayer.State.STARTED);
        await(() -> shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 2000);

        arama.findViewById(R.id.btncevap).performClick();
        // END is the player's state after release(), so answering must stop and release the ring.
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        Intent answer = shadowOf(arama).getNextStartedActivity();
        assertEquals(Answer.class.getName(), answer.getComponent().getClassName());
        // The picture, name and number extras must pass through unchanged; an extra absent from
        // both Intents compares as null equals null.
        for (String extra : new String[]{"resim", "name", "number"}) {
            assertEquals(call.getStringExtra(extra), answer.getStringExtra(extra));
        }
        assertTrue(arama.isFinishing());
    }

    @Test
    public void rejectStopsTheRingClosesAndRestoresTheLockScreen() {
        // The controller is kept so that onDestroy can be run after the reject click.
        ActivityController<Arama> controller = Robolectric.buildActivity(Arama.class, scheduledCall("Ann", "555 1")).setup();
        Arama arama = controller.get();
        arama.findViewById(R.id.btnkapat).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertNull(shadowOf(arama).getNextStartedActivity());
        assertTrue(arama.isFinishing());
        // onDestroy runs before the keyguard is checked to be enabled again.
        controller.destroy();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void answeredCallShowsThePictureCountsSecondsAndEndsAfterAMinute() throws Exception {
        // A 3-pixel-wide PNG, so a background width of 3 proves this file was decoded rather than
        // the default drawable being used.
        String picture = MainActivityTest.picture(context, "caller", 3).getPath();
        Intent call = scheduledCall("Ann", "555 1").putExtra("resim", picture);
        Arama arama = Robolectric.buildActivity(Arama.class, call).setup().get();
        arama.findViewById(R.id.btncevap).performClick();
        // Answer is started with the exact Intent that Arama started, so the picture path travels
        // with it.
        Answer answer = Robolectric.buildActivity(Answer.class, shadowOf(arama).getNextStartedActivity()).setup().get();
        assertEquals("Ann", text(answer, R.id.txtAd));
        assertEquals("555 1", text(answer, R.id.txtNumara));
        assertEquals(3, ((BitmapDrawable) answer.findViewById(R.id.layoutBg).getBackground()).getBitmap().getWidth());

        // The timer text is filled by posted work, so the test waits until it is non-empty, then
        // expects 00.00 followed by 00.01.
        await(() -> !text(answer, R.id.textView2).isEmpty());
        assertEquals("00.00", text(answer, R.id.textView2));
        await(() -> text(answer, R.id.textView2).equals("00.01"));
        // Writing count directly skips ahead; the text must then read 00.10, with seconds in the
        // last two digits.
        answer.count = 10;
        await(() -> text(answer, R.id.textView2).equals("00.10"));
        // At a count of 60 the screen must finish on its own.
        answer.count = 60;
        await(answer::isFinishing);
    }

    @Test
    public void endCallClosesAndStopsTheTimer() throws Exception {
        ActivityController<Answer> controller = Robolectric.buildActivity(Answer.class, scheduledCall("Ann", "555 1")).setup();
        Answer answer = controller.get();
        answer.findViewById(R.id.btnkapat).performClick();
        assertTrue(answer.isFinishing());
        controller.destroy();
        // Runs anything the timer posted before destroy, so ticks holds the final count.
        shadowOf(Looper.getMainLooper()).idle();
        int ticks = answer.count;
        // Waits 1.5 s of real time and idles again; the count must not have moved.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, answer.count);
    }

    /** The Intent that the setup screen's Save puts in the alarm. */
    private Intent scheduledCall(String name, String number) {
        // Types the name and number on a fresh MainActivity and clicks Save, which schedules the
        // alarm.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editTextUnknown)).setText(name);
        ((EditText) main.findViewById(R.id.editTextNumber)).setText(number);
        main.findViewById(R.id.tableRowSave).performClick();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm also removes the alarm from the shadow's list; the PendingIntent's
        // saved Intent is what the alarm would deliver.
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits up to five seconds for what another thread does, running what it posts to the screen. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 50 rounds of a 100 ms sleep plus a main-looper idle, which runs work posted from
        // other threads; the final assert fails the test if the condition never held.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
