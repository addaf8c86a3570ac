package com.cynoro.cynoro2.ui.send_whatsapp;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sends a WhatsApp message to a typed number.
 */
public class SendWhatsappActivity extends AppCompatActivity {

    /** Keeps the digits and '+' of a typed number: "+972 (50) 123-4567" gives "+972501234567". */
    public static String cleanJunkFromNumber(String number) {
        return number.replaceAll("[^0-9+]", "");
    }
}
