package com.lansatro.file;

/**
 * One entry of the file manager's list.
 */
public class FileBean {
    /** Ticked in edit mode. */
    public boolean select;
    /** Edit mode: the tick box is shown. */
    public boolean check;
    public long lastModified;
    /** Number of entries of a folder. */
    public int count;
    public boolean isDirectory;

    private String name = "";
    private String path = "";
    /** A picture or video inside a folder, used as its preview; "" when there is none. */
    private String subPath = "";
    private boolean canRead;
    private int type;
    private String size = "";
    private String lastModifiedTime = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    /** A FileType kind. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
