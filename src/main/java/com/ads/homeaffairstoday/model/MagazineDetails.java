/*
 * Holds one issue's server listing together with its local download state. Setters store values
 * unchecked and getters return them as set, so callers decide what is valid.
 */
package com.ads.homeaffairstoday.model;

/**
 * One magazine issue, as the server lists it and as the database stores it.
 */
public class MagazineDetails {
    private int magazineID;
    private String magazineName;
    private String magazineDesc;
    private String extension;
    private String fileName;
    private String pdfLink;
    /**
     * Server timestamps are kept as text in the tests' form year-month-day hour:minute:second. The
     * archive row shows the upload date as day-month-year.
     */
    private String uploadDate;
    private String updateDate;
    private String filePath;
    /**
     * These flags are 0/1 ints. The tests expect isSaved to be 1 once the PDF is on disk and 0
     * when its download failed.
     */
    private int isSaved;
    /**
     * isActive mirrors the server's is_active column. The tests expect issues with 0 to be left
     * out of the archive list.
     */
    private int isActive;
    private int isLatest;

    public int getMagazineID() {
        return magazineID;
    }

    public void setMagazineID(int magazineID) {
        this.magazineID = magazineID;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getMagazineDesc() {
        return magazineDesc;
    }

    public void setMagazineDesc(String magazineDesc) {
        this.magazineDesc = magazineDesc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPDFLink() {
        return pdfLink;
    }

    public void setPDFLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(int isSaved) {
        this.isSaved = isSaved;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(int isLatest) {
        this.isLatest = isLatest;
    }
}
