/*
 * Reads the whole file into memory and checks the six-byte AMR header. It then walks frame by
 * frame, using each header byte to jump to the next frame, and turns the frame count into seconds
 * at 20 ms a frame.
 */
package com.mirafen.angel.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Measures an AMR-NB recording from its frames: each frame holds 20 ms of audio, and its header
 * byte gives the frame type, which fixes the frame's size.
 */
public class VoiceDurationUtil {
    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
    /**
     * Speech bytes after the header byte for frame types 0 to 15 (4.75 to 12.2 kbit/s, SID, then
     * unused types and NO_DATA).
     */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Whole seconds in the file, rounded down; 0 when it is not an AMR-NB file or cannot be read.
     * A trailing, cut-off frame is not counted.
     */
    public static int getDuration(String path) {
        byte[] data;
        try {
            data = readAll(path);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // An empty or short file fails the length check before the header is compared.
        if (data.length < AMR_MAGIC.length
                || !Arrays.equals(Arrays.copyOf(data, AMR_MAGIC.length), AMR_MAGIC)) {
            return 0;
        }
        long frames = 0;
        int pos = AMR_MAGIC.length;
        while (pos < data.length) {
            // Bits 3 to 6 of the header byte give the frame type, and the mask keeps the index in
            // 0 to 15 even when the signed byte is negative. At 12.2 kbit/s (type 7) each frame
            // takes 1 + 31 = 32 bytes.
            pos += 1 + FRAME_BYTES[(data[pos] >> 3) & 0x0F];
            if (pos > data.length) {
                break;
            }
            frames++;
        }
        // For example, 149 frames make 2980 ms, which truncates to 2 s.
        return (int) (frames * 20 / 1000);
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
