/*
 * Start screen that waits 1.5 seconds after creation and then routes to profile_TermsView or
 * member_Join. The choice depends on whether a non-empty "seeTOC" value is stored in the "Login"
 * preferences, and the screen finishes itself in both cases. Before that delay ends, it clears
 * files from a tempimage folder on external storage. Other screens can use two static helpers:
 * checklogIn, which reports whether "Unm" and "Psw" are both stored and otherwise prompts for
 * login, and hideKeyboard.
 */
package com.gartafen.everwin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.getSupportActionBar().hide();

        // A Handler created on the main thread delays the routing by 1500 ms, so cleanAllPhoto
        // below runs first, right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                askingToSeeToc();
            }
        }, 1500);
        cleanAllPhoto();
    }

    private void goVIew() {
        // finish removes this screen from the back stack, so Back from member_Join does not return
        // here.
        startActivity(new Intent(this, member_Join.class));
        finish();
    }

    public static Boolean checklogIn(final Context fromclass) {
        SharedPreferences info = fromclass.getSharedPreferences("Login", MODE_PRIVATE);
        String gpsUser = info.getString("Unm", "");
        String gpsPassword = info.getString("Psw", "");

        // Both values must be non-empty; a stored user name with an empty password still counts as
        // logged out.
        if (gpsUser.length() != 0 && gpsPassword.length() != 0) {
            // มีการ Login เข้าใช้งานแล้ว
            return true;

        } else {
            // Showing this dialog needs a context that can host a window, such as an Activity.
            AlertDialog alertDialog = new AlertDialog.Builder(fromclass)
                    .setMessage(R.string.login_first_msg)
                    .setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(fromclass, member_Join.class);
                            // The "loginOrOpen" extra set to "login" sets this launch apart from
                            // the plain one in goVIew.
                            i.putExtra("loginOrOpen", "login");
                            fromclass.startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.login_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(R.string.login_first_topic)
                    .create();
            alertDialog.show();
            // Returns false at once while the dialog is still showing; the user's later choice
            // does not change the result.
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void askingToSeeToc() {
        // ตรวจสอบว่าเคยถูกกดเห็น toc ไปแล้วหรือยัง
        SharedPreferences info = this.getSharedPreferences("Login", MODE_PRIVATE);

        String seeTOC = info.getString("seeTOC", "");
        // A missing key reads as "", so the first launch always goes to the terms screen.
        if (seeTOC.equals("")) {
            startActivity(new Intent(this, profile_TermsView.class));
            finish();
        } else
            goVIew();
    }

    private void cleanAllPhoto(){
        // สแกน จาก Directory ที่ตั้งไว้เพื่อลบทิ้งให้หมด
        String directoryPath = Environment.getExternalStorageDirectory().toString();
        File secondDirectory=new File(directoryPath+"/tempimage");

        if (secondDirectory.exists()){

            try {
                if (secondDirectory.isDirectory()) {

                    String[] files = secondDirectory.list();

                    // Deletes only the folder's direct children and keeps the folder itself.
                    // File.delete fails on a subfolder that still holds files, and such failures
                    // are ignored.
                    for (int temp = 0; temp < files.length; temp++) {
                        // Construct the file structure
                        File childFile = new File(secondDirectory, files[temp]);
                        // File delete
                        childFile.delete();
                    }

                }
            } catch (Exception ce){

            }
        }
    }
}
