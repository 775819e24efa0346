/*
 * getRaw walks an APK file from its end. It finds the end-of-central-directory record and follows
 * it to the central directory. It then checks the signing block footer right before that, reads
 * the whole block and picks out the value stored under CHANNEL_BLOCK_ID. bind and createQRCode
 * stand alone and share no state with getRaw or with each other; every method is static, and the
 * class keeps only constants.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own helpers: the channel payload of the APK signing block, the tab strip to pager
 * link, and QR code bitmaps.
 */
public class SafeParcelWriter {

    /** ID of the channel entry in the APK Signing Block. */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    /**
     * Size of the end-of-central-directory record without its trailing comment, as the ZIP format
     * lays it out.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    /**
     * The channel JSON stored in the APK Signing Block of apk, or null when the file cannot be read
     * or carries no such entry.
     */
    public static String getRaw(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long fileSize = file.length();
            if (fileSize < EOCD_MIN_SIZE) {
                return null;
            }
            // End of central directory: the last record, followed by a comment of at most 64 KiB.
            int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
            // Example: for a 100000-byte file tailSize is min(100000, 22 + 65535) = 65557, so the
            // last 65557 bytes are read; a smaller file is read whole. ZIP fields are
            // little-endian.
            ByteBuffer tail = ByteBuffer.allocate(tailSize).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(fileSize - tailSize);
            file.readFully(tail.array());
            int eocd = -1;
            // The scan runs backwards, so the record nearest the end is tried first. The
            // comment-length field at offset 20 must equal the bytes left after the record, so a
            // signature that happens to sit inside a comment is passed over. With no comment, the
            // record is the last 22 bytes and is found at i = tailSize - 22.
            for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE
                        && (tail.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            // Offset 16 holds the central directory's start as an unsigned 32-bit value; the mask
            // keeps values above 2 GiB positive.
            long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
            // At least 32 bytes are needed in front for the 24-byte footer and the block's leading
            // 8-byte size.
            if (centralDirOffset < 32 || centralDirOffset > fileSize) {
                return null;
            }
            // The block ends right before the central directory with its size and magic.
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(centralDirOffset - 24);
            file.readFully(footer.array());
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            // The stored size counts everything after the leading size field, footer included, so
            // the block starts blockSize + 8 bytes before the central directory.
            long blockSize = footer.getLong(0);
            // A size smaller than the footer alone, one reaching before the file start, or one too
            // large for a single array is treated as no block.
            if (blockSize < 24 || blockSize > centralDirOffset - 8 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            long blockStart = centralDirOffset - blockSize - 8;
            ByteBuffer block = ByteBuffer.allocate((int) (blockSize + 8)).order(ByteOrder.LITTLE_ENDIAN);
            file.seek(blockStart);
            file.readFully(block.array());
            // The leading size must repeat the footer's size, or the bytes read are not one block.
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // ID-value pairs sit between the leading size and the footer.
            Map<Integer, byte[]> pairs = new HashMap<>();
            int position = 8;
            int end = block.capacity() - 24;
            // Each pair is an 8-byte length, then a 4-byte id and length - 4 value bytes; e.g.
            // length 10 gives a 6-byte value and moves position on by 18.
            while (position + 12 <= end) {
                long length = block.getLong(position);
                // A length too short for the id, or one running past the footer, rejects the whole
                // block.
                if (length < 4 || length > end - position - 8) {
                    return null;
                }
                int id = block.getInt(position + 8);
                byte[] value = new byte[(int) length - 4];
                System.arraycopy(block.array(), position + 12, value, 0, value.length);
                // When an id repeats, the later pair replaces the earlier one.
                pairs.put(id, value);
                position += 8 + (int) length;
            }
            byte[] channel = pairs.get(CHANNEL_BLOCK_ID);
            return channel == null ? null : new String(channel, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the tab strip on the pager's page.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // Only the pager drives the strip here; taps on the strip have to be wired to the pager by
        // the caller.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * A black-on-white QR code of content, width x height pixels, with logo (when given) drawn in
     * the middle at a fifth of the size. High error correction keeps the covered code readable.
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A margin of one module leaves a thin white border around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The pixel array is row-major: pixel (x, y) sits at y * width + x, and setPixels reads it
        // back with width as the stride.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: a 500 x 500 code gets a 100 x 100 logo box from (200, 200) to (300, 300),
            // and the logo is scaled to fill that box.
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }
}
