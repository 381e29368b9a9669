package com.taldaro.testing;

import android.content.Context;

import com.taldaro.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * A copy of a downloaded book's folder, for trying a rule of the book format on a variant of the
 * book (its content file changed, or its info files marked and encrypted).
 */
public final class BookCopy {
    private BookCopy() {
    }

    /** Copies the downloaded book's folder to a new folder, changing the text of info/content.ipf. */
    public static File of(Context context, String bid, String name, UnaryOperator<String> content) throws IOException {
        Path from = new File(StoragePaths.getBookFilePathById(context, bid)).toPath();
        Path to = new File(context.getFilesDir(), "copies/" + name).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path info = to.resolve("info/content.ipf");
        Files.write(info, content.apply(new String(Files.readAllBytes(info), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }
}
