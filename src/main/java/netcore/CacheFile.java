/*
 * Pairs a file with an in-memory copy of its text: load fills the copy from disk once, save
 * updates the disk and then the copy, and close and delete clear it. exists and getLastModifyTime
 * look at the disk alone.
 */
package netcore;

import com.torbedor.network.net.ICacheFile;
import com.torbedor.utils.PATH;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A cached answer kept as a UTF-8 file under PATH.getCachePath(key).
 */
public class CacheFile implements ICacheFile {

    private final File mFile;
    /**
     * Null until read or saved; once set, load returns it without touching the disk, even if the
     * file changes.
     */
    private String mContent;

    public CacheFile(String key) {
        mFile = new File(PATH.getCachePath(key));
    }

    @Override
    public synchronized String load() {
        if (mContent == null && mFile.isFile()) {
            try {
                mContent = new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A failed read leaves the copy null, so load returns null and the next call tries
                // the disk again.
                mContent = null;
            }
        }
        return mContent;
    }

    /**
     * Written to a temporary file first, then renamed, so a reader never sees half an answer.
     */
    @Override
    public synchronized boolean save(String data) {
        File dir = mFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        File tmp = new File(mFile.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        // On failure the copy in memory keeps its old value and the temporary file is removed.
        if (!tmp.renameTo(mFile)) {
            tmp.delete();
            return false;
        }
        mContent = data;
        return true;
    }

    /**
     * Drops what load() kept in memory.
     */
    @Override
    public synchronized void close() {
        mContent = null;
    }

    @Override
    public synchronized boolean delete() {
        mContent = null;
        return mFile.delete();
    }

    @Override
    public boolean exists() {
        return mFile.isFile();
    }

    @Override
    public long getLastModifyTime() {
        return mFile.lastModified();
    }
}
