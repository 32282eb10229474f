/*
 * Manages two storage areas: Java-serialized objects kept as files under the static CAHCHEDIR
 * path, and one tag JSON text file in the app's private files area opened through the Context. I/O
 * errors are printed; read methods then return null and write methods just return. Every stream is
 * closed through the shared close helper, which also prints and swallows close errors.
 */
package com.belleto.qihong.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

/**
 * 文件读写. 序列化对象放在 CAHCHEDIR (MyApplication 启动时设为应用的 files 目录), 标签列表放在
 * 应用内部的 files 目录.
 */
public class FileUtil {
    /** 缓存目录, 由 MyApplication.mkdirs 设置 */
    public static String CAHCHEDIR;

    private static final String TAG_FILE_NAME = "Tag.json";

    /**
     * 把对象序列化到 CAHCHEDIR/fileName, 已有的文件被覆盖
     */
    public static void writeSerializableForDefaultPath(String fileName, Serializable object) {
        // CAHCHEDIR must be set before any call here; this write is the only method that creates
        // the directory.
        File dir = new File(CAHCHEDIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException, which is only printed.
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the object stream's buffered bytes to the file, so the data is
            // complete only after close runs.
            close(out);
        }
    }

    /**
     * 读取 CAHCHEDIR/fileName 里的对象. 文件不存在或读不出时返回null
     */
    public static Object readSerializableFromDefaultPath(String fileName) {
        File file = new File(CAHCHEDIR, fileName);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The result is a plain Object that the caller casts; a class changed since writing
            // can fail with InvalidClassException, which is caught as an IOException and gives
            // null.
            return in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return null;
    }

    public static void deleteSerializableFileForDefaultPath(String fileName) {
        File file = new File(CAHCHEDIR, fileName);
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete goes unreported.
            file.delete();
        }
    }

    /**
     * 读取保存的标签json, 没有保存过时返回null
     */
    public static String getTagJson(Context context) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.openFileInput(TAG_FILE_NAME), "UTF-8");
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 保存标签json, 覆盖上一次保存的
     */
    public static void saveTagList(Context context, String json) {
        Writer writer = null;
        try {
            // MODE_PRIVATE truncates an existing file, so each save replaces the whole content.
            writer = new OutputStreamWriter(context.openFileOutput(TAG_FILE_NAME, Context.MODE_PRIVATE), "UTF-8");
            writer.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer buffers encoded characters, and closing it is what flushes them into the
            // file.
            close(writer);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
