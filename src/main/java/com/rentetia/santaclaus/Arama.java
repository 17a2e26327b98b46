/*
 * Plays the incoming-call screen. It shows the caller name, number and background passed in the
 * intent, wakes the screen and lifts the lock screen, then vibrates and rings on a background
 * thread. Answering stops the ringtone and hands the same three extras to Answer; rejecting just
 * stops the ringtone and closes. Both paths call finish, and onDestroy stops the ringtone again
 * and restores the keyguard, so sound and lock state are cleaned up when the activity is
 * destroyed.
 */
package com.rentetia.santaclaus;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Arama extends Activity {


    private Ringtone ringtone;
    /**
     * Kept as a field so onDestroy can re-enable the same keyguard lock that onCreate disabled.
     */
    private KeyguardManager.KeyguardLock mLock;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.arama);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // The ringtone is set here, before any handler or playSound can use it. It is stopped on
        // answer, on reject and in onDestroy.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);

            KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            mLock = mKeyGuardManager.newKeyguardLock("Arama");
            // Turns off the lock screen so the call screen shows on a locked device; the keyguard
            // is re-enabled in onDestroy.
            mLock.disableKeyguard();




        // Turns the display on when this window is shown, which matters when the alarm launches it
        // on a sleeping device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Button cancel = (Button) findViewById(R.id.btnkapat);
        Button answer = (Button) findViewById(R.id.btncevap);
        TextView name = (TextView) findViewById(R.id.txtAd);
        TextView number = (TextView) findViewById(R.id.txtNumara);
        LinearLayout layoutView = (LinearLayout) findViewById(R.id.layoutBg);

        Intent intent = this.getIntent();
        // Declared final so the answer listener below can capture it and forward it unchanged.
        final String gelenresim1 = intent.getStringExtra("resim");
        if (gelenresim1 == null) {
            layoutView.setBackgroundResource(R.drawable.bg);
        } else {
            BitmapDrawable d = new BitmapDrawable(gelenresim1);
            layoutView.setBackgroundDrawable(d);
        }
        final String gelenAd = intent.getStringExtra("name");
        final String gelenNumara = intent.getStringExtra("number");
        name.setText(gelenAd);
        number.setText(gelenNumara);


        answer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                ringtone.stop();
                // Answer receives the same three extras, so it shows the same caller and
                // background. The finish that follows removes the ringing screen from the back
                // stack.
                Intent intent = new Intent(Arama.this, Answer.class);
                intent.putExtra("resim", gelenresim1);
                intent.putExtra("name", gelenAd);
                intent.putExtra("number", gelenNumara);
                startActivity(intent);
                finish();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                ringtone.stop();


                finish();

            }
        });

        // The URI from getAlarmUri is passed to playSound, but playSound never uses it; the sound
        // played is the default ringtone loaded above.
        Uri alert = getAlarmUri();

        playSound(this, alert);

    }//on create




    /**
     * Starts a separate thread that requests a two-second vibration and then plays the ringtone
     * held in the field. Any Throwable is caught and logged, so a failure there does not crash the
     * app.
     */
    private void playSound(final Context context, Uri alert) {

        final Thread background = new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                    vb.vibrate(2000);

                    ringtone.play();
                } catch (Throwable t) {
                    Log.i("Animation", "Thread  exception " + t);
                }
            }
        });
        background.start();

    }//playsound

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ringtone.stop();
        mLock.reenableKeyguard();
    }

    /**
     * Returns the default alarm sound URI, falling back first to the notification sound and then
     * to the ringtone. It can still return null when none of the three is set.
     */
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }



}//arama
