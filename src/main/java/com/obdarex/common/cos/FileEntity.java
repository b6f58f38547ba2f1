/*
 * Serializable holder for one file resource, identified either by a local path or by an int
 * resource id, plus int resType and viewType tags and a fileUrl that no constructor sets. Every
 * field can be changed through its setter, and no value is checked.
 */
package com.obdarex.common.cos;

import java.io.Serializable;

public class FileEntity implements Serializable {

    private int resId;
    private String path;
    private int resType;
    private int viewType;
    private String fileUrl;

    /**
     * Only path is set here, so resId, resType and viewType stay 0 and fileUrl stays null.
     */
    public FileEntity(String path) {
        this.path = path;
    }

    /**
     * Builds an entry identified by resource id, so path and fileUrl stay null.
     */
    public FileEntity(int resId, int resType, int viewType) {
        this.resId = resId;
        this.resType = resType;
        this.viewType = viewType;
    }

    public FileEntity(String path, int resType, int viewType) {
        this.path = path;
        this.resType = resType;
        this.viewType = viewType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }


    @Override
    public String toString() {
        // A null path or fileUrl prints as null inside the quotes.
        return "FileEntity{" +
                "resId=" + resId +
                ", path='" + path + '\'' +
                ", resType=" + resType +
                ", viewType=" + viewType +
                ", fileUrl='" + fileUrl + '\'' +
                '}';
    }
}
