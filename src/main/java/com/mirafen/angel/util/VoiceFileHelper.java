/*
 * Builds unique paths for voice files under the app's external "voice" directory, creating the
 * directory when absent.
 */
package com.mirafen.angel.util;

import com.mirafen.angel.base.BaseApplication;

import java.io.File;
import java.util.UUID;

public class VoiceFileHelper {

    private static String generateFileName() {
        // A random UUID keeps recordings from overwriting each other; the .amr suffix matches the
        // recorder's AMR output format.
        String filename = UUID.randomUUID().toString();
        return filename+ ".amr";
    }

    public static String createVoiceFilePath() {
        File dir = BaseApplication.getAppContext().getExternalFilesDir("voice");
        if (!dir.exists()){
           dir.mkdirs();
        }
        String filename = generateFileName();
        return new File(dir, filename).getAbsolutePath();
    }
}
