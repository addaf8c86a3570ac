/*
 * Lists the fuel calculations that FuelCalculatorActivity saves in the "calculatorArr" preference.
 * The list is rebuilt in onResume, so a new entry appears on return, and the button opens a new
 * calculation.
 */
package com.cynoro.cynoro2.ui.fuel_calculator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved fuel calculations, newest first, and a button for a new one.
 */
public class CalculatorListActivity extends AppCompatActivity {
    ListView calcLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_list);
        calcLV = findViewById(R.id.calcLV);
        findViewById(R.id.newCalcBtn).setOnClickListener(v ->
                startActivity(new Intent(this, FuelCalculatorActivity.class)));
        findViewById(R.id.web_button_left).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        try {
            // An empty preference means there are no calculations yet, so an empty array is used
            // instead of parsing "".
            String saved = WebViewActivity.getDefaults(FuelCalculatorActivity.PREF_KEY_CALCULATIONS, this);
            JSONArray calculations = saved.isEmpty() ? new JSONArray() : new JSONArray(saved);
            // Walks backwards because new entries are appended at the end, which puts the newest
            // first.
            for (int i = calculations.length() - 1; i >= 0; i--) {
                JSONObject c = calculations.getJSONObject(i);
                // An entry without distance, liters or cost throws here and ends the loop; the
                // rows built so far are still shown.
                rows.add(getString(R.string.calculation_row, c.optString("date"), c.getDouble("distance"),
                        c.getDouble("liters"), c.getDouble("cost")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter each time replaces the previous list contents.
        calcLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
