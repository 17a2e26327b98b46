/*
 * Shows the answered-call screen. It reads the caller name, number and optional background image
 * path from the launching intent. It then runs a once-per-second timer that writes an elapsed-time
 * label and finishes the activity when the count reaches 60. The Timer thread does no UI work
 * itself: each tick posts a runnable to the UI thread, and only that runnable reads and advances
 * count.
 */
package com.rentetia.santaclaus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class Answer extends Activity{

    AtomicBoolean ContinueThread;
    TextView sure;
    Timer timer;
    /**
     * Holds the seconds shown so far. It is touched only inside the posted UI-thread runnable, so
     * no synchronisation is needed.
     */
    public int count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.answer);
        ContinueThread = new AtomicBoolean(false);
        Button kapat = (Button) findViewById(R.id.btnkapat);
        TextView name = (TextView) findViewById(R.id.txtAd);
        TextView number = (TextView) findViewById(R.id.txtNumara);
        sure = (TextView) findViewById(R.id.textView2);
        LinearLayout layoutView = (LinearLayout) findViewById(R.id.layoutBg);

        Intent intent = this.getIntent();
        String gelenresim1 = intent.getStringExtra("resim");
        if (gelenresim1 == null) {
            layoutView.setBackgroundResource(R.drawable.bg);
        } else {
            // The extra holds a file path, so the drawable decodes the image from that path; a
            // null extra falls back to the bundled background.
            BitmapDrawable d = new BitmapDrawable(gelenresim1);
            layoutView.setBackgroundDrawable(d);
        }
        String gelenAd = intent.getStringExtra("name");
        String gelenNumara = intent.getStringExtra("number");
        name.setText(gelenAd);
        number.setText(gelenNumara);

        // Ending the call finishes this activity; the timer started below is cancelled in onDestroy.
        kapat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });


        // Call duration display, ticking once per second; the call ends after a minute
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run(){
                runOnUiThread( new Runnable(){
                    @Override
                    public void run(){
                        // Count 7 gives "00.07" and count 42 gives "00.42". The first tick, one
                        // second after creation, shows "00.00", and the tick that sees 60 finishes
                        // instead of displaying.
                        if(count<10){
                            sure.setText("00.0" + count);
                        }
                        else if(count >= 10 && count < 60){
                            sure.setText("00." + count);
                        }
                        else if(count>=60){finish();}

                        count = count +1;


                    }
                });
            }
        }, 1000, 1000);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

}//Answer
