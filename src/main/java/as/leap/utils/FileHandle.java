/*
 * Reads or writes one file whole. tryReadBytes sizes a buffer to the file's length and fills it.
 * tryWriteBytes creates the parent directories and then overwrites the file. Both log an
 * IOException and report it as null or false.
 */
package as.leap.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file that is read or written whole; the try methods log a failure instead of throwing.
 */
public class FileHandle {

    private static final String TAG = FileHandle.class.getName();

    private final File file;

    public FileHandle(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    public byte[] tryReadBytes() {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer length is fixed by the file length at the moment of reading.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                // A single read may return fewer bytes than asked for, so the loop repeats until
                // the buffer is full.
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // If the stream ends early, the loop stops and the rest of the array stays
                    // zero, still at full length.
                    if (n < 0) break;
                    read += n;
                }
                return data;
            } finally {
                // The stream closes on every path, and a failure to close also lands in the catch.
                in.close();
            }
        } catch (IOException e) {
            android.util.Log.e(TAG, "cannot read " + file, e);
            return null;
        }
    }

    public boolean tryWriteBytes(byte[] data) {
        try {
            // The mkdirs result is not checked; a directory that cannot be made shows up as an
            // IOException on the next line.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            android.util.Log.e(TAG, "cannot write " + file, e);
            return false;
        }
    }
}
