package com.garverix.statusdownloader;

/**
 * One listed file: its type ("jpg", "gif" or "mp4"), its absolute path and its name.
 */
public class FileType {

    /**
     * type is the extension without its dot; only "mp4" is treated as video.
     */
    public String type, path, name;

    public FileType(String type, String path, String name)
    {
        this.type = type;
        this.path = path;
        this.name = name;
    }
}
