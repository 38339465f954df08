/*
 * Renders a fixed download address as a QR code. ZXing encodes the address into a 400×400 bit
 * matrix, which is copied pixel by pixel into an ARGB bitmap and shown in an image view. Tapping
 * either title-bar control closes the screen.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnetia.R;

/**
 * 我的二维码：扫码下载应用
 */
public class QRActivity extends Activity implements View.OnClickListener {
    /**
     * Text encoded into the QR image; this is what a scanner opens.
     */
    static final String DOWNLOAD_URL = "http://www.autoportal.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        findViewById(R.id.img_title_left).setOnClickListener(this);
        findViewById(R.id.txt_title_left).setOnClickListener(this);
        ImageView img_qr = (ImageView) findViewById(R.id.img_qr);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(DOWNLOAD_URL, BarcodeFormat.QR_CODE, 400, 400);
            // Row-major buffer: pixel (x, y) goes to index y * width + x. For example, (3, 2) on a
            // 400-wide matrix is index 803. Set bits become black and clear bits white.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // The matrix size is read back rather than assumed 400, so the bitmap matches whatever
            // the writer returned.
            img_qr.setImageBitmap(Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // If encoding fails, no bitmap is set and the image view keeps what the layout gives
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
