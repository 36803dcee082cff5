package com.app.appslab.LotsTV;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets the parental PIN, stored under "PIN" in the default preferences, where the channel lists
 * read it before opening a genre "7" channel.
 */
public class ControlParentalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_parental);
    }

    public void guardarPin(View view) {
        String pin = ((EditText) findViewById(R.id.editPin)).getText().toString();
        if (pin.isEmpty()) {
            Toast.makeText(this, "Escribe un PIN", Toast.LENGTH_LONG).show();
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("PIN", pin).commit();
        Toast.makeText(this, "PIN guardado", Toast.LENGTH_LONG).show();
        finish();
    }
}
