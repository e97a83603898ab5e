/*
 * Opens the main screen at once and finishes, so Back from the main screen leaves the app instead
 * of returning here.
 */
package com.zenvitec.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenvitec.Master_MainActivity;

/** The launcher: opens the main screen and leaves the back stack. Log-out comes back here. */
public class Splash_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Master_MainActivity.class));
        finish();
    }
}
