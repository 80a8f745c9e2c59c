/*
 * Scans barcodes continuously with the camera view and hands the first non-empty decoded text to
 * the recipient entry screen as the "Key" extra, then closes itself. Each decode beeps and
 * vibrates and shows its text in the scanner's status line. The camera is resumed and paused with
 * the activity lifecycle, and the back key returns to recipient entry without a key.
 */
package com.mibetec.collectionagent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class CustomeScannerActivity extends AppCompatActivity implements View.OnClickListener {
    private CompoundBarcodeView barcode_scanner;
    private TextView back_txt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_scanner);
        // Must be created before findViewes starts decoding, since the callback uses it on every
        // result.
        beepManager = new BeepManager(this);

        findViewes();
    }

    private void findViewes() {

        barcode_scanner=(CompoundBarcodeView)findViewById(R.id.barcode_scanner);
        barcode_scanner.decodeContinuous(callback);



    }


    @Override
    public void onResume(){
        // Scanning runs only while the screen is visible: resume starts the camera preview and
        // onPause releases it.
        barcode_scanner.resume();
        super.onResume();
    }

    @Override
    public void onPause(){
        barcode_scanner.pause();
        super.onPause();
    }

    private BarcodeCallback callback= new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            beepManager.playBeepSoundAndVibrate();

            if(result.getText()!=null){

                barcode_scanner.setStatusText(result.getText());
            }
            // An empty decode keeps the scanner running; the first non-empty one ends the scan.
            if(!result.getText().equalsIgnoreCase(""))
            {
                Intent i=new Intent(CustomeScannerActivity.this,RecipientEntry_Activity.class);
                i.putExtra("Key",result.getText());

                startActivity(i);
                finish();
            }


        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onClick(View v) {

        v.getId();
    }

    BeepManager beepManager;

    @Override
    public void onBackPressed() {

        Intent i=new Intent(CustomeScannerActivity.this,RecipientEntry_Activity.class);

        startActivity(i);
        finish();
    }
}
