/*
 * Small file helpers for the app's cache area: choosing a root directory, deleting a path, saving
 * and loading Java-serialized objects, and writing or reading whole text files. Most failures are
 * caught inside each method and surface only as a return value or a log entry rather than an
 * exception.
 */
package com.peldevo.xreader.utils;

import android.text.TextUtils;

import com.peldevo.xreader.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {
    
    public static String getRootDirectory() {
        // Prefers the external cache directory, which is null when external storage is
        // unavailable, and falls back to the internal cache; the trailing slash lets callers
        // append a file name directly.
        File externalCacheDir = App.getInstance().getExternalCacheDir();
        return externalCacheDir != null ? externalCacheDir.getAbsolutePath() + "/" : App.getInstance().getCacheDir().getAbsolutePath() + "/";
    }
    
    public static boolean delete(String filePath){
        if(filePath == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        
        // Stays false when the file does not exist, so a missing path and a failed delete give the
        // same result.
        boolean isDeleted = false;
        File file = new File(filePath);
        if(file.exists()) {
            try {
                isDeleted = file.delete();
            } catch (Exception e) {
                isDeleted = false;
            }
        }
        return isDeleted;
    }

    public static Object unserializeObject(String fileName) {
        Object retValue = null;
        File f = new File(fileName);
        if (f.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fileName)));
                // Any failure, including a class that cannot be found, is logged and yields null,
                // the same as a missing file.
                retValue = in.readObject();
            } catch (Exception ex) {
                Logs.e(ex);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ie) {
                    // ignore
                }
            }
        }
        return retValue;
    }
    
    /**
     * Overwrites any existing file. Returns false when opening, writing or closing throws.
     */
    public static boolean serializeObject(String fileName, Object obj) {
        ObjectOutputStream out = null;
        boolean isSerialized = true;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
            out.writeObject(obj);
        } catch (Exception e) {
            isSerialized = false;
            Logs.e(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ie) {
                // The buffered bytes are written on close, so a failed close leaves the file cut short.
                isSerialized = false;
            }
        }
        return isSerialized;
    }

    public static void writeFile(String filename, String content) {
        FileOutputStream outStream = null;
        try {
            // Creating the stream truncates an existing file, and the writer uses the platform
            // default charset; errors are logged, not returned.
            outStream = new FileOutputStream(filename);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outStream));
            bw.write(content);
            // Closing the writer flushes its buffer into the file stream before the stream itself
            // is closed.
            bw.close();
            outStream.close();
        } catch (IOException e) {
            Logs.e(e);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ie) {
                // ignore
            }
        }

    }

    public static String readFile(String filename) {
        BufferedReader reader = null;
        try {
            File file = new File(filename);
            if (file.exists()) {
                FileInputStream fin = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fin));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine strips line terminators, so the lines are joined with no separator
                // between them.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (IOException e) {

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ie) {
                // ignore
            }
        }
        // Null means the file is missing or reading failed; an existing file with no lines gives a
        // zero-length result instead.
        return null;
    }

}
