package com.galtenor.kxqp.bean;

import android.text.TextUtils;

public class UpFileLoadBean {
    private String action;
    private String filename;
    private String pkg;
    private String host;
    private String token;

    /**
     * No setter exists, so this stays 0 for every instance.
     */
    private int fileType = 0;

    /**
     * The arguments go action, filename, pkg, token, host, so token comes before host, unlike the
     * field order. All are Strings, so a swap still compiles.
     */
    public UpFileLoadBean(String action, String filename, String pkg, String token, String host) {
        this.action = action;
        this.filename = filename;
        this.pkg = pkg;
        this.token = token;
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getAction() {
        return action;
    }

    public String getFilename() {
        return filename;
    }

    public String getPkg() {
        return pkg;
    }

    public String getToken() {
        return token;
    }

    /**
     * pkg is not checked, so a bean with an empty pkg still counts as valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(action)
                && !TextUtils.isEmpty(filename)
                && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(host);
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "UpFileLoadBean{" +
                "action='" + action + '\'' +
                ", filename='" + filename + '\'' +
                ", pkg='" + pkg + '\'' +
                ", host='" + host + '\'' +
                ", token='" + token + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
