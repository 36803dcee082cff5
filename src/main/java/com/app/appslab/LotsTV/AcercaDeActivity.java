package com.app.appslab.LotsTV;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen of text: what the app is.
 */
public class AcercaDeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
    }
}
