package com.app.appslab.LotsTV;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen of text: how to support it.
 */
public class DonacionesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donaciones);
    }
}
