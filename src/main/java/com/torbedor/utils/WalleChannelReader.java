/*
 * Finds the channel string stored in the installed APK. It locates the ZIP End of Central
 * Directory record, goes back from the central directory to the APK Signing Block footer, checks
 * the block's magic and its two size fields, and then walks the block's ID-value pairs for the
 * channel id. Every failure along the way yields null. getChannel is the only entry point; the
 * private helpers share one open RandomAccessFile that closes when readChannelBlock returns.
 */
package com.torbedor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Reads the packaging channel that the channel tool writes into the installed APK: a JSON object
 * ({"channel": ..., plus extra keys}) stored under id 0x71777777 in the APK Signing Block, which
 * sits right before the ZIP central directory. Returns null when the APK has no such entry.
 */
public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * Missing context, source path or APK file, an absent block and a parse error all give null.
     * An empty "channel" value also gives null, so callers only ever see a non-empty channel.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || TextUtils.isEmpty(info.sourceDir)) {
            return null;
        }
        File apk = new File(info.sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try {
            String json = readChannelBlock(apk);
            if (json == null) {
                return null;
            }
            String channel = new JSONObject(json).optString("channel", null);
            return TextUtils.isEmpty(channel) ? null : channel;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    private static String readChannelBlock(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirOffset = findCentralDirectoryOffset(file);
            // The footer takes 24 bytes: an 8-byte size and the 16-byte magic. A smaller offset,
            // or -1 when no EOCD was found, cannot hold it.
            if (centralDirOffset < SIGNING_BLOCK_MAGIC.length + 8) {
                return null;
            }
            // Footer: uint64 size of the block (without this first size field), then the magic.
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            for (int i = 0; i < SIGNING_BLOCK_MAGIC.length; i++) {
                if (footer.get(8 + i) != SIGNING_BLOCK_MAGIC[i]) {
                    return null;
                }
            }
            // The footer size leaves out the block's own leading 8-byte size field. For example,
            // central directory at 1000 and blockSize 200 gives a start of 792, and 8 + 200 bytes
            // end exactly at 1000.
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
            // The leading size must repeat the footer size, or the bytes found are not one signing
            // block.
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // ID-value pairs: uint64 length (id + value), uint32 id, value.
            int pos = 8;
            // Pairs are searched only between the leading size field and the 24-byte footer.
            int end = block.capacity() - 24;
            // Each pair needs at least 12 bytes: an 8-byte length and a 4-byte id.
            while (pos + 12 <= end) {
                long len = block.getLong(pos);
                // The length covers the id and the value, so it must be at least 4 and the pair
                // must end before the footer.
                if (len < 4 || pos + 8 + len > end) {
                    return null;
                }
                int id = block.getInt(pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    // The value is the length minus the 4-byte id.
                    byte[] value = new byte[(int) len - 4];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                // Moves past this pair's length field and its id and value to the next pair.
                pos += 8 + (int) len;
            }
            return null;
        }
    }

    /** The End of Central Directory record may be followed by a comment of up to 65535 bytes. */
    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        // The record is 22 bytes and may be followed by a comment of at most 65535 bytes, so only
        // that tail of the file is read.
        int tail = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
        ByteBuffer buf = read(file, length - tail, tail);
        // Scans backwards from the last possible start. The comment-length check rejects signature
        // bytes that happen to occur inside the comment: with tail 100, only pos 78 matches a
        // comment length of 0.
        for (int pos = tail - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (buf.getInt(pos) == EOCD_SIGNATURE && (buf.getShort(pos + 20) & 0xFFFF) == tail - EOCD_MIN_SIZE - pos) {
                // Offset 16 of the record holds the central directory offset as an unsigned 32-bit
                // value.
                return buf.getInt(pos + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] data = new byte[size];
        file.seek(offset);
        file.readFully(data);
        // ZIP records and the signing block store their numbers little-endian.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }
}
