/*
 * Asks the system camera app for a picture, decodes the returned thumbnail and shows both the
 * picture and the decoded text. onCreate wires the scan button and opens the camera once. The
 * camera's reply comes back in onActivityResult, which checks the request code and result before
 * anything is decoded. The static decode turns the Bitmap's pixels into a luminance image for
 * zxing's MultiFormatReader. Each retake goes through takePicture again and replaces both the
 * picture and the text.
 */
package com.gartafen.everwin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

// Scans a QR code (menu "scanqrview" in homeView/homeView2, no extras): the picture is taken by
// the camera app (MediaStore.ACTION_IMAGE_CAPTURE; its thumbnail comes back in the "data" extra),
// decoded with zxing and the text shown.
public class qr_code_scan extends AppCompatActivity {
    private static final String TAG = "qr_code_scan";
    /**
     * Request code sent with the capture intent; a reply carrying any other code is ignored.
     */
    static final int TAKE_PICTURE = 1;
    ImageView pictureView;
    TextView resultText;
    Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        getSupportActionBar().hide();

        pictureView = (ImageView) findViewById(R.id.scanImage);
        resultText = (TextView) findViewById(R.id.scanResult);
        scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                takePicture();
            }
        });
        // Only on first creation: after a recreation such as rotation, savedInstanceState is
        // non-null, so the camera is not opened a second time while its reply may still be due.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Throws ActivityNotFoundException when no app handles the capture action; only the
            // message changes and the screen stays usable.
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            resultText.setText("No camera available");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or an empty reply returns silently, so the previous picture and text
        // stay on screen.
        if (requestCode != TAKE_PICTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object picture = data.getExtras().get("data");
        // Also true when the "data" extra is absent, because instanceof is false for null.
        if (!(picture instanceof Bitmap)) {
            resultText.setText("No QR code found");
            return;
        }
        Bitmap bitmap = (Bitmap) picture;
        pictureView.setImageBitmap(bitmap);
        String text = decode(bitmap);
        resultText.setText(text == null ? "No QR code found" : text);
    }

    // The text of the QR code (or other barcode) in the picture, or null if none is found.
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills one packed ARGB int per pixel, row after row with a stride of width; a
        // 160 by 120 thumbnail gives 19200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // RGBLuminanceSource reduces each ARGB pixel to a grey level and HybridBinarizer turns
        // that into the black and white image the readers scan.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the readers search more thoroughly, trading speed for a better chance
        // on small or blurry thumbnails.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // No format hint is given, so MultiFormatReader tries each format it supports and may
            // return a non-QR barcode's text.
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (NotFoundException e) {
            // Callers treat null as "nothing found".
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after finishing starts, so the screen slides out in the opposite direction to
        // how it came in.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
