/*
 * Computes a SHA-1 over an APK's zip central directory and returns it as uppercase hex.
 * computeApkSha1 opens the file read-only. findEndOfCentralDir scans backwards for the
 * end-of-central-directory record and reads the directory's size and offset into a ZipEndRecord.
 * digestRange then hashes exactly that byte range, so only the central directory is hashed, not
 * the whole file.
 */
package com.galtenor.assetsonly.log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.zip.ZipException;

public class ApkDigest {

    static ApkDigest.ZipEndRecord findEndOfCentralDir(RandomAccessFile raf)
            throws IOException {
        long scanOffset = raf.length() - 22; //End of central directory record is at least 22 bytes
        // A file shorter than the fixed record length cannot hold the record, so the method throws
        // ZipException before any seek.
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        long stopOffset = scanOffset - 65536; // search at most 64K back
        if (stopOffset < 0) {
            stopOffset = 0;
        }

        // readInt reads big-endian while the zip format stores the signature little-endian, so the
        // constant is byte-reversed once instead of swapping every read.
        final int endSig = Integer.reverseBytes(101010256); //Reversed as part of byte swapping trick
        while (true) {
            // Each pass moves back one byte and rereads four. For a 100-byte file with no trailing
            // comment, the first check at offset 78 already matches.
            raf.seek(scanOffset);
            if (raf.readInt() == endSig) {
                break;
            }
            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }

        // Read the rest of the header
        raf.skipBytes(2); // digisk - Unused
        raf.skipBytes(2); // cdisk - Unused
        raf.skipBytes(2); // diskEntryCount - Unused
        raf.skipBytes(2); // entryCount - Unused
        // The signature and the eight skipped bytes have been consumed, so the next two 4-byte
        // reads are the central directory size and then its offset.
        ApkDigest.ZipEndRecord z = new ApkDigest.ZipEndRecord();
        // The mask keeps values of 2^31 and above positive. For example, bytes FF FF FF FF give
        // 4294967295 rather than -1.
        z.size = Integer.reverseBytes(raf.readInt()) & 0xffffffffL; // Reverse 4 bytes and ensure positive
        z.offset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
        return z;
    }

    public static String computeApkSha1(File apk) throws IOException {
        // The finally block closes the file whether the scan or the hashing succeeds or throws.
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            ApkDigest.ZipEndRecord ze = findEndOfCentralDir(raf);
            byte[] hash = digestRange(raf, ze);
            // If SHA-1 is unavailable, the hash is null and toHex turns it into an empty string.
            return toHex(hash);
        } finally {
            raf.close();
        }
    }

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase digits, high nibble first, so 0x3A gives "3A" and (byte) -1
     * gives "FF". Null input gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] buf = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            buf[i * 2] = HEX_DIGITS[c >>> 4];
            buf[i * 2 + 1] = HEX_DIGITS[c & 0xf];
        }
        return new String(buf);
    }

    static byte[] digestRange(RandomAccessFile raf,
                              ZipEndRecord ze) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            return null;
        }

        long wanted = ze.size;
        raf.seek(ze.offset);

        // No read asks for more than 16 KiB or the bytes still wanted. A 40000-byte directory is
        // requested as 16384, 16384 and 7232 bytes, though a read may return fewer.
        int initialBufferSize = (int) Math.min(16 * 1024L, wanted);
        byte[] buffer = new byte[16 * 1024];

        int n;
        n = raf.read(buffer, 0, initialBufferSize);
        // The loop stops once wanted reaches zero or at end of file. A zero-size directory reads 0
        // bytes, breaks at once, and gives the digest of empty input.
        while (n != -1) {
            md.update(buffer, 0, n);
            wanted -= n;
            if (wanted == 0) {
                break;
            }
            n = raf.read(buffer, 0, (int) Math.min(buffer.length, wanted));
        }
        return md.digest();
    }

    /**
     * Holds the central directory's size and starting offset, both unsigned 32-bit values widened
     * to long.
     */
    static class ZipEndRecord {
        long size;
        long offset;
    }
}
