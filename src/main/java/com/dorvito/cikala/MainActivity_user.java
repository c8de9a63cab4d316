/*
 * Hosts the user-side screen: five tab handlers swap the fragment in content_frame, and which
 * highlights the active tab. The mode string free_user_ver is read once from the launching intent
 * in onCreate and gates the handlers. Unless it equals "no_free", open_one, open_three, open_four
 * and open_five show a login alert, open_two leaves the screen unchanged, and back press goes to
 * Login. Each handler resets gobel2data's search_mer to "no" before switching. Only open_three is
 * rate-limited, through the shared click flag.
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
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.gobel2data;

public class MainActivity_user extends AppCompatActivity {

    /**
     * Mode string. The default "no_free" unlocks every tab, and onCreate overwrites it with the
     * intent's "free_user" extra when one is present. Every check compares only against "no_free",
     * so any other value, for example "yes", locks the gated screens.
     */
    String free_user_ver = "no_free";
    /**
     * Tab containers recoloured by which. This screen has no fourth container, so the
     * "shop_option" case only resets these four.
     */
    LinearLayout one,two,three,five;
    /**
     * True while open_three accepts taps. An accepted tap clears it, and the two-second timer sets
     * it back.
     */
    Boolean click = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_user);

        Intent intent = getIntent();
        // Null when the activity was started without the extra; the default then stays and all
        // tabs remain unlocked.
        String free_user = intent.getStringExtra("free_user");
        if (free_user != null){
            free_user_ver = free_user;
            Log.d("run_data",free_user_ver);
        }

        // The SDK is initialised first because activateApp, which logs an app-activation event,
        // relies on it being ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        one = (LinearLayout)findViewById(R.id.one);
        two = (LinearLayout)findViewById(R.id.two);
        three = (LinearLayout)findViewById(R.id.three);
        five = (LinearLayout)findViewById(R.id.five);


        // The start screen gets the mode string under the key "free_user", the same key open_two
        // passes when it rebuilds this screen.
        Bundle bundle = new Bundle();
        bundle.putString("free_user",free_user_ver);

        android.support.v4.app.Fragment fragment = new CIK_new_Fragment();
        fragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment currently occupies content_frame. No tag is given, so
        // the fragment can be found only by its container id.
        fragmentTransaction.replace(R.id.content_frame, fragment,null);
        fragmentTransaction.commit();

    }



    public void open_one(View view) {

        // A fresh gobel2data is built on each tap. Every tab handler sets search_mer to "no", so
        // leaving a screen through any tab resets that value.
        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        // In any other mode a login alert is shown and the current fragment stays in place.
        if (free_user_ver.equals("no_free")){
            android.support.v4.app.Fragment profile_fregment = new Profile_Fregment();
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, profile_fregment,null);
            fragmentTransaction.commit();
        }
        else
            Utills.showalert(this,"Please Login");

    }

    public void open_two(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        // Unlike the other tabs, a tap in any other mode shows no alert here; only the search_mer
        // reset above takes effect.
        if (free_user_ver.equals("no_free")){
            Bundle bundle = new Bundle();
            bundle.putString("free_user",free_user_ver);

            android.support.v4.app.Fragment fragment = new CIK_new_Fragment();
            fragment.setArguments(bundle);
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,null);
            fragmentTransaction.commit();
        }

    }

    public void open_three(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        // Example: a tap at 0 s is accepted, a tap at 1.5 s is ignored apart from the search_mer
        // reset above, and a tap at 2.1 s is accepted again. The lockout also starts when the
        // login alert is shown, because click is cleared after either branch.
        if (click) {
            if (free_user_ver.equals("no_free")){
                android.support.v4.app.Fragment fragment = new Shop_fregment();
                android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment,null);
                fragmentTransaction.commit();
            }
            else
                Utills.showalert(this,"Please Login");

            click = false;
            // allow the shop tab to be opened again two seconds after an accepted tap
            new CountDownTimer(2000, 1000) {

                // Ticks do nothing; only the finish at 2000 ms matters.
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

        if (free_user_ver.equals("no_free")){
            android.support.v4.app.Fragment fragment = new Shop_Option();
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,null);
            fragmentTransaction.commit();
        }
    else
            Utills.showalert(this,"Please Login");
    }

    public void open_five(View view) {

        gobel2data gobel2data = new gobel2data(this);
        gobel2data.setsearch_mer("no");

        if (free_user_ver.equals("no_free")){
            android.support.v4.app.Fragment fragment = new Reservation_fregment();
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,null);
            fragmentTransaction.commit();
        }

        else
            Utills.showalert(this,"Please Login");


    }

    @Override
    public void onBackPressed() {
        // Outside "no_free" mode, back never pops fragments. It opens Login and finishes this
        // activity, so back cannot return here.
        if (free_user_ver.equals("no_free")){

            // With nothing left to pop, back asks for confirmation instead of closing at once.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                exit();
            } else {
                // The pop runs synchronously, so the previous fragment is already restored when
                // this call returns.
                getSupportFragmentManager().popBackStackImmediate();

            }
        }
        else{
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }


    }

    public void exit(){
        // The dialog is cancelable, so a tap outside it or the back key dismisses it the same way
        // NO does.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_user.this);
        builder.setMessage("Do You Want To Exit ");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        MainActivity_user.this.finish();
                        // Starting the home launcher in a new task sends the app to the background
                        // while this activity finishes.
                        Intent setIntent = new Intent(Intent.ACTION_MAIN);
                        setIntent.addCategory(Intent.CATEGORY_HOME);
                        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(setIntent);
                        MainActivity_user.this.finish();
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
     * Highlights the tab for a screen name. The matching container gets design_left_grey, or the
     * lightgrey colour for five, and the rest get design_left or white. For example, "CIK" greys
     * two and resets one, three and five. Names are case-sensitive, and any unknown name leaves
     * every background unchanged. setBackground needs API 16, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void which(String value){
        if (value.equals("Profile")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("CIK")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("shop")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left_grey));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("shop_option")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if (value.equals("Reservation")){
            one.setBackground(getResources().getDrawable(R.drawable.design_left));
            two.setBackground(getResources().getDrawable(R.drawable.design_left));
            three.setBackground(getResources().getDrawable(R.drawable.design_left));
            five.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        }

    }

}
