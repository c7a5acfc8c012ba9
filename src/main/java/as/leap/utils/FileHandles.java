package as.leap.utils;

import java.io.File;

public final class FileHandles {

    private FileHandles() {
    }

    /**
     * The file of the given name inside a directory.
     */
    public static FileHandle absolute(FileHandle directory, String name) {
        // The name is resolved inside the directory: "cache" and "a.json" give cache/a.json.
        return new FileHandle(new File(directory.getFile(), name));
    }
}
