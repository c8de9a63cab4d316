/*
 * Shows the welcome layout, waits about 2.5 s on a background thread in five 500 ms sleeps, then
 * posts to the main thread to open Login and finish this screen so Back does not return to it.
 */
package com.dorvito.cikala;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class welcome_screen extends AppCompatActivity {

    /**
     * Created on the main thread, so the posted Runnable that starts Login runs on the UI thread.
     */
    Handler handler=new Handler();
    int progressStatus=0;
    int progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        progress=0;
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() {
                while(progressStatus<5)
                {
                    progressStatus=doSomeWork();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                            // Left or recreated during the wait: that screen opens nothing.
                            if (isFinishing() || isDestroyed()) return;
                            Intent intent=new Intent(welcome_screen.this, Login.class);
                            startActivity(intent);
                            finish();
                    }
                });
            }

            private  int doSomeWork()
            {
                try
                {
                    Thread.sleep(500);
                }catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Pre-increment returns 1 to 5, so the loop ends after the fifth sleep; an
                // interrupted sleep still counts as a step.
                return ++progress;
            }
        });
        thread.start();
    }

}
