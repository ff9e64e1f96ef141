package compat;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/** Kotlin's File.readText (UTF-8). */
public final class FileText {
    public static String read(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }
}
