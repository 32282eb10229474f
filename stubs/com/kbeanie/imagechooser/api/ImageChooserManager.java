// Stand-in for the image chooser library (com.kbeanie.imagechooser.api): starts the gallery pick or the
// camera capture for a result, then copies the picture into its folder under FileUtils.DIRECTORY_CACHE,
// writes a smaller thumbnail beside it and tells the listener, off the UI thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 640;

    private final Activity activity;
    private final int type;
    private final String folderName;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePathOriginal;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the chooser for a result with the request code of its type. Returns the file the camera
     * is to write (null for a gallery pick).
     */
    public String choose() {
        // Works without a listener set, and results then go nowhere; the real library's choose()
        // throws IllegalArgumentException when no listener has been set.
        if (type == ChooserType.REQUEST_PICK_PICTURE) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, type);
            return null;
        } else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            File folder = getFolder();
            folder.mkdirs();
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            filePathOriginal = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, type);
            return filePathOriginal;
        }
        throw new IllegalArgumentException("Unknown chooser type " + type);
    }

    /** Gives a chooser made anew (after the activity was recreated) the file path choose() returned. */
    public void reinitialize(String path) {
        filePathOriginal = path;
    }

    /** Takes the result of the activity choose() started. */
    public void submit(final int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    process(requestCode, data);
                } catch (IOException e) {
                    error("图片读取失败: " + e.getMessage());
                }
            }
        }).start();
    }

    private void process(int requestCode, Intent data) throws IOException {
        if (requestCode != type) {
            error("Request code " + requestCode + " does not match the chooser type " + type);
            return;
        }
        File original;
        if (type == ChooserType.REQUEST_PICK_PICTURE) {
            Uri uri = data != null ? data.getData() : null;
            if (uri == null) {
                error("没有选择图片");
                return;
            }
            File folder = getFolder();
            folder.mkdirs();
            String mimeType = activity.getContentResolver().getType(uri);
            String extension = "image/png".equals(mimeType) ? ".png" : ".jpg";
            original = new File(folder, "IMG_" + System.currentTimeMillis() + extension);
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                error("没有选择图片");
                return;
            }
            copy(in, original);
        } else {
            original = filePathOriginal != null ? new File(filePathOriginal) : null;
            if (original == null || original.length() == 0) {
                error("没有拍到图片");
                return;
            }
        }
        String thumbnail = null;
        if (shouldCreateThumbnails) {
            thumbnail = createThumbnail(original);
            if (thumbnail == null) {
                error("图片无法解码");
                return;
            }
        }
        if (listener != null) {
            listener.onImageChosen(new ChosenImage(original.getAbsolutePath(), thumbnail));
        }
    }

    private File getFolder() {
        String base = FileUtils.DIRECTORY_CACHE != null ? FileUtils.DIRECTORY_CACHE : activity.getCacheDir().getPath();
        return new File(base, folderName);
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Writes a JPEG whose longest side is at most THUMBNAIL_SIZE beside the original; null if unreadable. */
    private static String createThumbnail(File original) throws IOException {
        // Only one thumbnail is written; the real library writes two sizes, which its ChosenImage
        // offers through getFileThumbnail and getFileThumbnailSmall.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) > THUMBNAIL_SIZE) {
            float scale = (float) THUMBNAIL_SIZE / Math.max(width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File thumbnail = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_thumbnail.jpg");
        OutputStream out = new FileOutputStream(thumbnail);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return thumbnail.getAbsolutePath();
    }

    private void error(String reason) {
        if (listener != null) {
            listener.onError(reason);
        }
    }
}
