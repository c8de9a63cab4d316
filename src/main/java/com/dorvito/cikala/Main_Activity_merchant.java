/*
 * Hosts the merchant-side screen: five tab handlers swap the fragment in content_frame, and which
 * marks the active tab. free_user_ver stays fixed at "no_free" because it is never read from the
 * intent, so no tab is gated. The start screen and open_two always receive that value under
 * "free_user". Each handler resets gobel2data's search_mer to "no" before switching. open_three is
 * rate-limited through the click flag, and back press either pops the fragment back stack or asks
 * before leaving.
 */
package com.dorvito.cikala;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dorvito.cikala.Controller.gobel2data;

public class Main_Activity_merchant extends AppCompatActivity {

    String free_user_ver = "no_free";

    /**
     * Looked up in onCreate, so which must not run before onCreate has assigned them. Unlike the
     * user screen, this one has a fourth container for shop options.
     */
    LinearLayout one,two,three,four,five;
    /**
     * Gate for open_three. It is cleared by an accepted tap and restored two seconds later by the
     * timer.
     */
    Boolean click = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_);



        // activateApp logs an app-activation event and relies on the SDK initialised on the line
        // before it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);




        one = (LinearLayout)findViewById(R.id.one);
        two = (LinearLayout)findViewById(R.id.two);
        three = (LinearLayout)findViewById(R.id.three);
        four = (LinearLayout)findViewById(R.id.four);
        five = (LinearLayout)findViewById(R.id.five);


        // The start screen is given the fixed mode string under "free_user", matching what
        // open_two passes later.
        Bundle bundle = new Bundle();
        bundle.putString("free_user",free_user_ver);

        android.support.v4.app.Fragment fragment = new CIK_new_Fragment();
        fragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in content_frame. No tag is set, so lookups must use
        // the container id.
        fragmentTransaction.replace(R.id.content_frame, fragment,null);
        fragmentTransaction.commit();




    }



    public void open_one(View view) {

        // A new gobel2data per tap. Each handler sets search_mer to "no" before switching screens,
        // so any tab change resets it.
        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        // No mode check: each tab here opens its screen directly.
        android.support.v4.app.Fragment profile_fregment = new Profile_Fregment();
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, profile_fregment,null);
        fragmentTransaction.commit();


    }

    public void open_two(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        Bundle bundle = new Bundle();
        bundle.putString("free_user",free_user_ver);

        android.support.v4.app.Fragment fragment = new CIK_new_Fragment();
        fragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment,null);
        fragmentTransaction.commit();


    }

    public void open_three(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        // Example: a tap at 0 s opens the shop, a tap at 1 s only resets search_mer, and a tap at
        // 2.5 s opens the shop again. This stops repeated taps from stacking shop transactions.
        if (click) {
            android.support.v4.app.Fragment fragment = new Shop_fregment();
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, null);
            fragmentTransaction.commit();
            click = false;
            // allow the shop tab to be opened again two seconds after an accepted tap
            new CountDownTimer(2000, 1000) {

                // Ticks are ignored; only the finish after 2000 ms matters.
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    click = true;
                    Log.d("timer","call");
                }

            }.start();
        }


    }

    public void open_four(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        android.support.v4.app.Fragment fragment = new Shop_Option();
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment,null);
        fragmentTransaction.commit();


    }

    public void open_five(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        android.support.v4.app.Fragment fragment = new Reservation_fregment();
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment,null);
        fragmentTransaction.commit();


    }

    @Override
    public void onBackPressed() {


            // With an empty back stack, back shows the exit dialog instead of closing at once.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                exit();
            } else {
                // The pop runs synchronously, so the earlier fragment is visible before the method
                // returns.
                getSupportFragmentManager().popBackStackImmediate();

            }


    }

    /**
     * Builds a cancelable yes/no dialog. Only YES leaves, while NO, a tap outside or the back key
     * just dismiss it.
     */
    public void exit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Main_Activity_merchant.this);
        builder.setMessage("Do You Want To Exit ");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The home launcher is started in a new task to background the app, and
                        // then this activity finishes.
                        Intent setIntent = new Intent(Intent.ACTION_MAIN);
                        setIntent.addCategory(Intent.CATEGORY_HOME);
                        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(setIntent);
                        Main_Activity_merchant.this.finish();
                    }
                });

        builder.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Highlights the tab for a screen name, greying the match and resetting the others. For
     * example, "shop_option" greys four, gives one to three design_left and sets five to white.
     * "Reservation" colours five lightgrey instead. An unknown or differently cased name changes
     * nothing. The annotation is needed because setBackground requires API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void which(String value){
        if (value.equals("Profile")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            four.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("CIK")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            four.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("shop")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            four.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("shop_option")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            four.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("Reservation")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            four.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        }

    }

}
