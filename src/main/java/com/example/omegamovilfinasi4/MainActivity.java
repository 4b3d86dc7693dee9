/*
 * Shows the start layout and wires its download button to launch DescargarCarteraâ€‹; it keeps no
 * state and has no other logic.
 */
package com.example.omegamovilfinasi4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen: its one button opens DescargarCartera, whose "Regresar" comes back here.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnDescargarCartera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The clicked view's context is this activity, so the intent starts
                // DescargarCartera on top of the start screen.
                startActivity(new Intent(v.getContext(), DescargarCartera.class));
            }
        });
    }
}
