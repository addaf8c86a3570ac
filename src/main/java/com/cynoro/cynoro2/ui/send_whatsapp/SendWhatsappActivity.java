/*
 * Builds a WhatsApp send link from a typed number and message and opens it with a view intent; a
 * number that fails the phone check gets a toast and nothing opens.
 */
package com.cynoro.cynoro2.ui.send_whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a WhatsApp message to a typed number, by the same link the web shell's location uses.
 */
public class SendWhatsappActivity extends AppCompatActivity {
    EditText phoneET, textET;

    /** Keeps the digits and '+' of a typed number: "+972 (50) 123-4567" gives "+972501234567". */
    public static String cleanJunkFromNumber(String number) {
        return number.replaceAll("[^0-9+]", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_whatsapp);
        phoneET = findViewById(R.id.phoneET);
        textET = findViewById(R.id.textET);
        findViewById(R.id.sendBtn).setOnClickListener(v -> send());
        // The bar's left button closes the screen without sending anything.
        findViewById(R.id.web_button_left).setOnClickListener(v -> finish());
    }

    void send() {
        // The '+' is dropped after cleaning, so "+972 50-123 4567" becomes "972501234567", while
        // typed letters vanish entirely, so "abc" becomes an empty string that the check below
        // refuses.
        String number = cleanJunkFromNumber(phoneET.getText().toString()).replace("+", "");
        if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Toast.makeText(this, "Phone number not valid", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Form encoding turns spaces into '+', so "see you" goes out as "see+you"; the link is
            // opened only when encoding succeeds.
            String text = URLEncoder.encode(textET.getText().toString(), "utf-8");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://api.whatsapp.com/send?phone=" + number + "&text=" + text)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
