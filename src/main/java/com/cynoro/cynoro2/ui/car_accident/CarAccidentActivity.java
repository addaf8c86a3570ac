/*
 * Collects four text fields and, only when every field is filled, sends them through the system
 * share sheet as lines of "hint: value".
 */
package com.cynoro.cynoro2.ui.car_accident;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * The other driver's details after a car accident, shared as text.
 */
public class CarAccidentActivity extends AppCompatActivity {
    EditText nameET, phoneET, carNumberET, insuranceET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_accident);
        nameET = findViewById(R.id.nameET);
        phoneET = findViewById(R.id.phoneET);
        carNumberET = findViewById(R.id.carNumberET);
        insuranceET = findViewById(R.id.insuranceET);
        findViewById(R.id.shareBtn).setOnClickListener(v -> share());
        findViewById(R.id.web_button_left).setOnClickListener(v -> finish());
    }

    /**
     * Stops at the first empty field with a toast, so a partly filled form is never sent. Each
     * line uses the field's hint as its label: a hint "Car number" with value "12-345-67" gives
     * "Car number: 12-345-67".
     */
    void share() {
        EditText[] fields = {nameET, phoneET, carNumberET, insuranceET};
        StringBuilder text = new StringBuilder();
        for (EditText field : fields) {
            String value = field.getText().toString().trim();
            if (value.isEmpty()) {
                Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_LONG).show();
                return;
            }
            text.append(field.getHint()).append(": ").append(value).append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        // createChooser shows the app picker with the car_accident title every time.
        startActivity(Intent.createChooser(send, getString(R.string.car_accident)));
    }
}
