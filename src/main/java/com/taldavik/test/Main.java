/*
 * Activity that, once created, only displays the test layout from the shared accapp resources,
 * with no other logic.
 */
package com.taldavik.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taldavik.accapp.R;

public class Main  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test);
    }
}
