package cool.taomu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TaomuResourceFileUtil {

    /**
     * Opens the file at that path when one exists, else the class-path resource of that name.
     */
    public static InputStream read(String name) throws FileNotFoundException {
        final File file = new File(name);
        // A real file wins over a class-path resource of the same name. A directory is not a file
        // and falls through.
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        final InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        // Found neither as a file nor as a resource.
        if (in == null) {
            throw new FileNotFoundException(name);
        }
        return in;
    }
}
