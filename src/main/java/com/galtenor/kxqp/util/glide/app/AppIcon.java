package com.galtenor.kxqp.util.glide.app;

/**
 * The model Glide loads an app icon from: the package and the icon's cache file. An empty path is
 * filled in by {@link AppIconModelLoader} with the package's cache path.
 */
public class AppIcon {
    private final String pkg;
    private String path;

    public AppIcon(String pkg, String path) {
        this.pkg = pkg;
        this.path = path;
    }

    public String getPkg() {
        return pkg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
