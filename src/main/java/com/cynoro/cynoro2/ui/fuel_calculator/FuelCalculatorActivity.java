/*
 * Accepts three positive numbers and computes the litres and the cost. It appends an entry with
 * today's date to the JSON array stored as "calculatorArr", then opens the saved list and closes
 * this screen.
 */
package com.cynoro.cynoro2.ui.fuel_calculator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Distance (km), consumption (km per litre) and price per litre give the litres and the cost; the
 * entry is added to the "calculatorArr" preference and the saved list opens.
 */
public class FuelCalculatorActivity extends AppCompatActivity {
    static final String PREF_KEY_CALCULATIONS = "calculatorArr";

    EditText distanceET, consumptionET, priceET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_calculator);
        distanceET = findViewById(R.id.distanceET);
        consumptionET = findViewById(R.id.consumptionET);
        priceET = findViewById(R.id.priceET);
        findViewById(R.id.saveBtn).setOnClickListener(v -> save());
        findViewById(R.id.web_button_left).setOnClickListener(v -> finish());
    }

    /**
     * Blank or non-numeric text gives 0, which save rejects, as it does negative numbers.
     */
    private static double number(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void save() {
        double distance = number(distanceET), consumption = number(consumptionET), price = number(priceET);
        if (distance <= 0 || consumption <= 0 || price <= 0) {
            Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_LONG).show();
            return;
        }
        // Example: 300 km at 15 km per litre gives 20 litres; at a price of 7.5 per litre the cost
        // is 150.
        double liters = distance / consumption;
        try {
            String saved = WebViewActivity.getDefaults(PREF_KEY_CALCULATIONS, this);
            // The same rule as the list screen: an empty preference starts a new array.
            JSONArray calculations = saved.isEmpty() ? new JSONArray() : new JSONArray(saved);
            // Liters are rounded to two decimals: 12.3456 becomes Math.round(1234.56) = 1235,
            // stored as 12.35. Cost is rounded from the unrounded litres times price.
            calculations.put(new JSONObject()
                    .put("date", new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()))
                    .put("distance", distance).put("consumption", consumption).put("price", price)
                    .put("liters", Math.round(liters * 100) / 100.0)
                    .put("cost", Math.round(liters * price * 100) / 100.0));
            WebViewActivity.setDefaults(PREF_KEY_CALCULATIONS, calculations.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the array cannot be parsed, the screen stays open and the list does not open.
            return;
        }
        // a list that opened this screen comes back to the top instead of a second list
        startActivity(new Intent(this, CalculatorListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
