/*
 * Runs a QR scanner that either returns the decoded text to its caller or, when started with the
 * "outlink" extra set to true, offers to open that text in a browser. In return mode, handleResult
 * sets RESULT_OK with the text under "result" and finishes, so only one code is read. In link mode
 * a dialog keeps the screen open, and either button resumes the preview so another code can be
 * scanned. The camera runs only between onResume and onPause.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    View backBtn;
    private boolean isOutSideLink;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr);
        isOutSideLink = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false when the key is absent, so without the extra the scanner
            // stays in return mode.
            isOutSideLink = extras.getBoolean("outlink");
        }


        mScannerView = findViewById(R.id.scanner);

        backBtn = findViewById(R.id.web_button_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        if(isOutSideLink){
            alertQRLinkDialog(rawResult.getText());
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("result", rawResult.getText());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    void alertQRLinkDialog(final String uri) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("פתח את הקישור בדפדפן");
        builder.setMessage(uri);
        builder.setPositiveButton("פתח", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String link = uri;
                if(!link.startsWith("http://") && !link.startsWith("https://"))
                    link = "https://" + link;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);

                // Both buttons resume the camera's preview with this screen as its result handler,
                // so another code can be scanned after the dialog closes.
                mScannerView.resumeCameraPreview(QRActivity.this);
            }
        });
        builder.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mScannerView.resumeCameraPreview(QRActivity.this);
                dialog.cancel();
            }
        });

        builder.show();


    }


}
