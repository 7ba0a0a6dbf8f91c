// Stand-in for the code scanner library, which no registry here serves: only what the app calls.
// It opens the device camera and decodes its preview frames as QR codes with ZXing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class CodeScanner {
    private final CodeScannerView view;
    /**
     * Only QR codes are decoded in this stub. The library's scanner, by default, accepts every
     * format it supports.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private DecodeCallback callback;
    private Camera camera;

    /**
     * The context is ignored in this stub. The library keeps it to work with the camera and the
     * view.
     */
    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
                camera.setPreviewDisplay(view.getHolder());
            }
        } catch (IOException | RuntimeException e) {
            releaseResources(); // no camera, or no permission yet
            return;
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                        data, size.width, size.height, 0, 0, size.width, size.height, false);
                try {
                    Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    cam.setPreviewCallback(null);
                    cam.stopPreview();
                    if (callback != null) {
                        callback.onDecoded(result);
                    }
                } catch (ReaderException e) {
                    // no QR code in this frame
                } finally {
                    reader.reset();
                }
            }
        });
        camera.startPreview();
    }

    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
