// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): shows the
// picked image and, on the crop button, saves its centred crop and returns it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The crop window is the largest centred area with the requested aspect ratio (the whole image
 * when the ratio is not fixed). The crop is scaled down to fit inside the requested size, written
 * in the requested format to the cache directory, and returned as RESULT_OK with its file Uri. A
 * failure returns CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception; back returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private static final int QUALITY = 90;

    private Uri source;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            bitmap = decode(Math.max(intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0),
                    intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0)));
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(bitmap);
        GradientDrawable border = new GradientDrawable();
        // The library draws this colour as the border of the crop window; here it outlines the
        // whole preview.
        border.setStroke(4, intent.getIntExtra(CropImage.EXTRA_BORDER_LINE_COLOR, 0xAAFFFFFF));
        preview.setForeground(border);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button cropButton = new Button(this);
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_CROP_BUTTON_TITLE);
        cropButton.setText(title != null ? title : "Crop");
        cropButton.setOnClickListener(v -> cropAndFinish());
        layout.addView(cropButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private void cropAndFinish() {
        try {
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(crop()));
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    private File crop() throws IOException {
        Intent intent = getIntent();
        int reqWidth = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        int reqHeight = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
        int ratioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int ratioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
        boolean fixAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);
        String formatName = intent.getStringExtra(CropImage.EXTRA_OUTPUT_FORMAT);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (fixAspectRatio && ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) {
                cropWidth = (int) ((long) height * ratioX / ratioY);
            } else {
                cropHeight = (int) ((long) width * ratioY / ratioX);
            }
        }
        // The crop window is always the centred one: unlike Android-Image-Cropper, whose crop view
        // lets the user move and resize the window before cropping, this stub offers no adjustable
        // window, so the result depends only on the image and the intent extras.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        if (reqWidth > 0 && reqHeight > 0 && (cropWidth > reqWidth || cropHeight > reqHeight)) {
            float scale = Math.min((float) reqWidth / cropWidth, (float) reqHeight / cropHeight);
            cropped = Bitmap.createScaledBitmap(cropped,
                    Math.max(1, Math.round(cropWidth * scale)), Math.max(1, Math.round(cropHeight * scale)), true);
        }

        File file = File.createTempFile("cropped", "." + format.name().toLowerCase(Locale.ROOT), getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(format, QUALITY, out)) {
                throw new IOException("Failed to write the cropped image");
            }
        }
        return file;
    }

    /**
     * Decodes the source, halving its size while the shorter side stays at least minSide.
     */
    private Bitmap decode(int minSide) throws IOException {
        // Unlike the library, which turns the loaded image to match its EXIF orientation, this
        // stub decodes the image as stored, so a photo tagged as rotated comes back unrotated.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (minSide > 0 && shorter / (sampleSize * 2) >= minSide) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode the image " + source);
        }
        return decoded;
    }
}
