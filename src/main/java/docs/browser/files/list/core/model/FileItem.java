/*
 * Plain holder whose public mutable fields are filled by the constructor. It has no equals, so
 * lists of items compare by object identity, which is how FileAdapter's refill check compares
 * them.
 */
package docs.browser.files.list.core.model;

import java.io.File;

/**
 * One document found by a scan: its name without the extension, the extension with its dot, the
 * icon resource, the file, its size in whole KB and its path.
 */
public class FileItem {
    public String title;
    public String type;
    public int image;
    public File file;
    public int size;
    public String path;

    public FileItem(String title, String type, int image, File file, int size, String path) {
        this.title = title;
        this.type = type;
        this.image = image;
        this.file = file;
        this.size = size;
        this.path = path;
    }
}
