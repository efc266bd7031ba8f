/*
 * Writes AMR byte streams to temporary files and checks the whole seconds
 * VoiceDurationUtil.getDuration reports for them. Frames of several types and sizes are counted at
 * 20 ms each, a cut-off last frame is not counted, and data without the AMR header gives 0.
 */
package com.mirafen.angel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class VoiceDurationUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Frames of the given header byte, each followed by its speech bytes. */
    private static void frames(ByteArrayOutputStream out, int header, int speechBytes, int count) {
        // The speech bytes are zeros; only the header byte and the frame length matter here.
        for (int i = 0; i < count; i++) {
            out.write(header);
            out.write(new byte[speechBytes], 0, speechBytes);
        }
    }

    private String file(byte[] data) throws Exception {
        // Each call writes a new file, and the TemporaryFolder rule deletes it after the test.
        File f = folder.newFile();
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /** 20 ms a frame, each frame as long as its type says; whole seconds, rounded down. */
    @Test
    public void durationCountsFramesOfEachSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("#!AMR\n".getBytes());
        frames(out, 0x3C, 31, 60);   // 12.2 kbit/s
        frames(out, 0x04, 12, 40);   // 4.75 kbit/s
        frames(out, 0x34, 26, 40);   // 10.2 kbit/s
        frames(out, 0x44, 5, 1);     // SID
        frames(out, 0x7C, 0, 9);     // no data
        // 60 + 40 + 40 + 1 + 9 = 150 frames × 20 ms = 3000 ms, so 3.
        assertEquals(3, VoiceDurationUtil.getDuration(file(out.toByteArray())));

        // A 12.2 kbit/s header with only 10 of its 31 bytes adds no frame, so the result stays 3.
        frames(out, 0x3C, 10, 1);    // cut off
        assertEquals(3, VoiceDurationUtil.getDuration(file(out.toByteArray())));
        // Dropping the last byte cuts the 40th 10.2 kbit/s frame, which leaves 60 + 40 + 39 = 139
        // frames, or 2780 ms, rounded down to 2.
        assertEquals(2, VoiceDurationUtil.getDuration(file(java.util.Arrays.copyOf(out.toByteArray(),
                6 + 60 * 32 + 40 * 13 + 40 * 27 - 1))));
        assertEquals(0, VoiceDurationUtil.getDuration(file("RIFF....WAVE".getBytes())));
    }
}
