/*
 * Stand-in for Walle's com.meituan.android.walle.ChannelReader (the channel library is served by
 * no registry). A small working replacement: it finds the APK Signing Block just before the ZIP
 * central directory, takes the value stored under the channel block id 0x71777777 and parses it
 * as a JSON object of strings. Every method returns null when the file has no such block or
 * cannot be read.
 */
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ChannelReader {
    public static final String CHANNEL_KEY = "channel";
    static final int CHANNEL_BLOCK_ID = 0x71777777;

    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ChannelReader() {
    }

    public static ChannelInfo get(File apkFile) {
        Map<String, String> map = getMap(apkFile);
        return map == null ? null : new ChannelInfo(map.get(CHANNEL_KEY));
    }

    public static Map<String, String> getMap(File apkFile) {
        String raw = getRaw(apkFile, CHANNEL_BLOCK_ID);
        if (raw == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(raw);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The raw UTF-8 value stored under {@code id} in the APK Signing Block, or null. */
    public static String getRaw(File apkFile, int id) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apkFile, "r");
            byte[] value = findBlockValue(raf, id);
            return value == null ? null : new String(value, Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static byte[] findBlockValue(RandomAccessFile raf, int id) throws IOException {
        long fileSize = raf.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return null;
        }
        // End of central directory: the last record starting with its signature (comment <= 64 KiB).
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xFFFF);
        byte[] tail = new byte[tailSize];
        raf.seek(fileSize - tailSize);
        raf.readFully(tail);
        ByteBuffer tb = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tb.getInt(i) == EOCD_SIGNATURE) {
                int commentLength = tb.getShort(i + 20) & 0xFFFF;
                if (i + EOCD_MIN_SIZE + commentLength == tailSize) {
                    eocd = i;
                    break;
                }
            }
        }
        if (eocd < 0) {
            return null;
        }
        long cdOffset = tb.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (cdOffset < 32 || cdOffset > fileSize) {
            return null;
        }
        // Signing block footer: uint64 size, then the 16-byte magic, right before the central directory.
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        raf.seek(cdOffset - 24);
        raf.readFully(footer.array());
        if (footer.getLong(8) != SIG_BLOCK_MAGIC_LO || footer.getLong(16) != SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long blockStart = cdOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        // Pairs: uint64 length, uint32 id, value (length - 4 bytes); they sit between the two size fields.
        ByteBuffer pairs = ByteBuffer.allocate((int) (blockSize - 24)).order(ByteOrder.LITTLE_ENDIAN);
        raf.seek(blockStart + 8);
        raf.readFully(pairs.array());
        while (pairs.remaining() >= 12) {
            long len = pairs.getLong();
            if (len < 4 || len > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            int valueLen = (int) (len - 4);
            if (pairId == id) {
                byte[] value = new byte[valueLen];
                pairs.get(value);
                return value;
            }
            pairs.position(pairs.position() + valueLen);
        }
        return null;
    }
}
