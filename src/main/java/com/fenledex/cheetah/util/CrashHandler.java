/*
 * Crash reports go through two steps: uncaughtException formats one text report per crash and
 * saves it, and uploadExceptionToServer later reads the saved reports and removes the ones that
 * were delivered. Each report holds the time, the package and its version name, the OS release and
 * SDK level, the device maker and model, and the stack trace. Both steps share the single instance
 * sInstance and the static PATH. mDefaultCrashHandler and mContext are public fields that are
 * never set in this class.
 */
package com.fenledex.cheetah.util;

import android.content.Context;
import android.os.Build;

import com.fenledex.cheetah.service.AlcedoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file under PATH before handing it to the previous handler.
 * The files are sent to the server later by uploadExceptionToServer.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler sInstance = new CrashHandler();
    /** Folder of the crash files; set by MainApplication at start. */
    public static String PATH;
    private static final String FILE_NAME = "crash";
    private static final String FILE_NAME_SUFFIX = ".txt";

    /**
     * Handler that each crash is passed on to after it is saved; while it is null, the crash goes
     * no further than the file.
     */
    public Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    public Context mContext;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A failed write is only printed, so the crash still reaches mDefaultCrashHandler.
        try {
            dumpExceptionToFile(throwable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, throwable);
        }
    }

    private void dumpExceptionToFile(Throwable throwable) throws IOException {
        if (PATH == null) {
            return;
        }
        File dir = new File(PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        writer.println(time);
        if (mContext != null) {
            // If the package lookup throws, the line still names the package, without a version.
            try {
                writer.println("app " + mContext.getPackageName() + " "
                        + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
            } catch (Exception e) {
                writer.println("app " + mContext.getPackageName());
            }
        }
        writer.println("os " + Build.VERSION.RELEASE + " sdk " + Build.VERSION.SDK_INT);
        writer.println("device " + Build.MANUFACTURER + " " + Build.MODEL);
        writer.println();
        throwable.printStackTrace(writer);
        writer.flush();
        // The name is crash, the current milliseconds and .txt, so later crashes sort after
        // earlier ones by name.
        File file = new File(dir, FILE_NAME + System.currentTimeMillis() + FILE_NAME_SUFFIX);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Sends every stored crash file through the service on a background thread, deleting each one
     * the server accepted. Does nothing without a service.
     */
    public void uploadExceptionToServer(final AlcedoService alcedoService) {
        if (alcedoService == null || PATH == null) {
            return;
        }
        // The file reads and the service calls run on a new thread, so the caller is not held up.
        new Thread(() -> {
            File[] files = new File(PATH).listFiles();
            // listFiles gives null when the folder is missing or unreadable.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                try {
                    String crash = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    // A report the service refuses, or one that fails to read, stays on disk and
                    // is tried again on the next call.
                    if (alcedoService.crashUpload(crash)) {
                        file.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
