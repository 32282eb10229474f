// Stand-in for the simple crop image library (eu.janmuller.android.simplecropimage): an activity started for
// a result that crops the picture at "image-path" to the centred aspectX:aspectY part, scales it to
// outputX x outputY, writes it back to the same file and returns RESULT_OK with "image-path".
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        if (path != null && crop(path, intent)) {
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static boolean crop(String path, Intent intent) {
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        boolean scale = intent.getBooleanExtra("scale", true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sourceWidth = options.outWidth;
        // The centred part with the asked aspect (the whole picture without one).
        int cropWidth = options.outWidth;
        int cropHeight = options.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) cropWidth * aspectY > (long) cropHeight * aspectX) {
                cropWidth = (int) ((long) cropHeight * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) cropWidth * aspectY / aspectX);
            }
        }
        boolean scaled = scale && outputX > 0 && outputY > 0;
        // Decodes no larger than needed: the crop is kept at least the output size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (scaled && cropWidth / (options.inSampleSize * 2) >= outputX
                && cropHeight / (options.inSampleSize * 2) >= outputY) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        float ratio = (float) bitmap.getWidth() / sourceWidth;
        int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(cropWidth * ratio)));
        int height = Math.max(1, Math.min(bitmap.getHeight(), Math.round(cropHeight * ratio)));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        Bitmap output = scaled ? Bitmap.createScaledBitmap(cropped, outputX, outputY, true) : cropped;
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                output.compress(path.toLowerCase().endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
