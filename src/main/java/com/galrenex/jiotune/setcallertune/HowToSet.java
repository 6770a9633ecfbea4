/*
 * Shows the steps for setting a tune: onCreate only inflates activity_how_to_set, whose text
 * StartActivityTest checks against the how_to_set_steps string.
 */
package com.galrenex.jiotune.setcallertune;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galrenex.jiotunes.setcallertune.R;

/**
 * Shows the steps for setting a tune with this app.
 */
public class HowToSet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_set);
    }
}
