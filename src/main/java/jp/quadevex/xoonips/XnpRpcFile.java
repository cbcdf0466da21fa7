/*
 * Carries one file in either of two forms. The first constructor describes a local file to upload,
 * with no id and a size of -1. The second rebuilds server metadata (id, size, MIME type,
 * thumbnail, dates and download counts) and has no local file. Only the id can change afterwards,
 * through setId.
 */
package jp.quadevex.xoonips;

import java.io.File;
import java.util.Calendar;

/**
 * A file on the wire. The upload form carries a local file and leaves the id 0 and the size
 * negative, so that createFileList leaves both out; the metadata form holds what getFileMetadata
 * returned and has no local file.
 */
public class XnpRpcFile {
    /**
     * The id stays 0 in the upload form until setId gives it one.
     */
    private int id;
    private String fileType;
    private String originalname;
    private int size;
    private String mimetype;
    private String caption;
    private File file;
    private byte[] thumbnail;
    private Calendar registrationDate;
    private Calendar lastModifiedDate;
    private int downloadCount;
    private int downloadCountSum;

    public XnpRpcFile(String originalname, String fileType, File file, String caption) {
        this.originalname = originalname;
        this.fileType = fileType;
        this.file = file;
        this.caption = caption;
        // A size of -1 marks the upload form, because the size is not known until the server has
        // the file.
        this.size = -1;
    }

    /**
     * The local file stays null in this form, so getFile returns null for metadata read from the
     * server.
     */
    public XnpRpcFile(int id, String fileType, String originalname, int size, String mimetype, String caption,
            byte[] thumbnail, Calendar registrationDate, Calendar lastModifiedDate, int downloadCount,
            int downloadCountSum) {
        this.id = id;
        this.fileType = fileType;
        this.originalname = originalname;
        this.size = size;
        this.mimetype = mimetype;
        this.caption = caption;
        this.thumbnail = thumbnail;
        this.registrationDate = registrationDate;
        this.lastModifiedDate = lastModifiedDate;
        this.downloadCount = downloadCount;
        this.downloadCountSum = downloadCountSum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileType() {
        return fileType;
    }

    public String getOriginalname() {
        return originalname;
    }

    public int getSize() {
        return size;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getCaption() {
        return caption;
    }

    public File getFile() {
        return file;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public Calendar getRegistrationDate() {
        return registrationDate;
    }

    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getDownloadCountSum() {
        return downloadCountSum;
    }
}
