package com.dorvito.cikala.Controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utills {
    public static void showalert(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
