package com.app.appslab.LotsTV;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen of text: how to reach its makers.
 */
public class ContactoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
    }
}
