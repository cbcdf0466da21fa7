/*
 * Represents one file attached to an item, either described by metadata or built from a local
 * file. Every local file given is copied into a temporary file by createFileFrom, so the object
 * owns its own copy; content held only by a session is downloaded lazily in getFile.
 * setFileTypeName, setMimeType and setCaption mark the file changed only when the value differs,
 * setFile marks it only when content was already present, and setThumbnail and the assign methods
 * never touch the flag. getUploadFlag and getUploadFile report whether an id is set and which
 * local content to send.
 */
package jp.quadevex.xoonips;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

import org.apache.xmlrpc.XmlRpcException;

public class XooNIpsFile {

    /**
     * The id value that means no id was given; getUploadFlag compares fileid with it.
     */
    public static final int UnDefinedInt = 0;
    private int fileid = UnDefinedInt;
    private String filename;
    private File content;
    private String mimeType;
    private String fileType;
    private File thumbnail;
    private String caption;
    private boolean changed;
    private XooNIpsSession session;
    private int size;
    private Calendar registrationDate;
    private Calendar lastModifiedDate;
    private int downloadCount;
    private int downloadCountSum;
    
    /**
     * Base setup shared with the metadata constructor; the string fields start empty rather than
     * null.
     */
    XooNIpsFile( int inFileID ) {
        fileid     	= inFileID;
        content    	= null;
        filename   	= "";
        fileType   	= "";
        mimeType   	= "";
        thumbnail  	= null;
        caption    	= "";
        changed = false;
    }

    /**
     * A file stored on the server, described by its metadata. Its content is downloaded through
     * the session when getFile first asks for it; an empty thumbnail gives none.
     */
    XooNIpsFile( XooNIpsSession inSession, int inFileID, String inFileType, String inName, int inSize,
            String inMimeType, String inCaption, byte[] inThumbnail, Calendar inRegistrationDate,
            Calendar inLastModifiedDate, int inDownloadCount, int inDownloadCountSum ) throws IOException {
        this( inFileID );
        session          = inSession;
        fileType         = inFileType;
        filename         = inName;
        size             = inSize;
        mimeType         = inMimeType;
        caption          = inCaption;
        registrationDate = inRegistrationDate;
        lastModifiedDate = inLastModifiedDate;
        downloadCount    = inDownloadCount;
        downloadCountSum = inDownloadCountSum;
        // The thumbnail bytes go into a temporary file so that getThumbnail can return a File; the
        // finally block closes the stream even if the write fails.
        if( inThumbnail != null && inThumbnail.length > 0 ) {
            thumbnail = File.createTempFile( "XooNIps", "tmp" );
            FileOutputStream ost = new FileOutputStream( thumbnail );
            try {
                ost.write( inThumbnail );
            } finally {
                ost.close();
            }
        }
    }

    /**
     * Leaves fileid at its initial 0, so getUploadFlag is false, and starts out changed. A null or
     * empty name is rejected before the source is read.
     */
    public XooNIpsFile( File src, String name) throws XooNIpsException {
        if( ( name == null ) || (name.equals("" ) ) ) {
            throw new XooNIpsException( "Error Invalid Filename" );
        } else {
            content = createFileFrom( src );
            filename     = name;
            fileType     = "";
            mimeType     = "";
            thumbnail    = null;
            caption      = "";
            changed      = true;
        }
    }
    
    public boolean hasContents() {
        if( content != null ) {
            return true;
        }
        return false;
    }
    
    public String getFileName() {
        return filename;
    }

    public File getFile() throws XooNIpsException, IOException, XmlRpcException {
        // Content is downloaded at most once and then cached; a file with neither content nor
        // session returns null.
        if( content == null && session != null ) {
            content = session.downloadFile( fileid, File.createTempFile( "XooNIps", "tmp" ).getPath() );
        }
        return content;
    }
    
    public void setFile( File src, String name ) throws XooNIpsException {
        // Content set here for the first time does not mark the file changed; only replacing
        // existing content does.
        if( content != null ) {
            changed = true;
        }
        assignFile( src, name );
    }
    
    public int getFileID() {
        return fileid;
    }

    public String getFileTypeName() {
        return fileType;
    }

    public void setFileTypeName( String inTypeName ) {
        // Objects.equals treats two nulls as equal, so setting null over null leaves the flag
        // unchanged.
        if( !Objects.equals( fileType, inTypeName ) ) {
            changed = true;
            assignFileTypeName( inTypeName );
        }		
    }
    
    public String getMimeType() {
        return mimeType;
    }
    
    void setMimeType( String inType ) {
        if( !Objects.equals( mimeType, inType ) ) {
            changed = true;
            assignMimeType( inType );
        }
    }
    
    public File getThumbnail() {
        return thumbnail;
    }

    void setThumbnail( File src ) throws XooNIpsException {
        // Replaces the thumbnail with a fresh copy of src without marking the file changed.
        thumbnail = createFileFrom( src );
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption( String inCaption ) {
        if( !Objects.equals( caption, inCaption ) ) {
            changed = true;
            assignCaption( inCaption );
        }
    }

    /**
     * Copies the given file into a new temporary file and returns it.
     */
    private File createFileFrom( File src ) throws XooNIpsException {
        BufferedInputStream ist = null;
        BufferedOutputStream ost = null;
        try {
            ist = new BufferedInputStream( new FileInputStream( src ) );
            File ofile = File.createTempFile( "XooNIps", "tmp" );
            ost = new BufferedOutputStream( new FileOutputStream( ofile ) );
            // Copies the file in 32768-byte chunks; read returns -1 at end of stream, which is the
            // only value that ends the loop.
            int     size = 32768;
            byte[]  buf  = new byte[size];
            for(int n = 0; !(n < 0);) {   
                n = ist.read( buf, 0, size );
                if( n > 0 ) {
                    ost.write( buf, 0, n );
                }
            }
            ost.close();
            ist.close();  
            
            return ofile;
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
            // Both failure kinds are rethrown as XooNIpsException carrying the original message.
            throw new XooNIpsException( e.getMessage() );
        } catch( IOException e ) {
            e.printStackTrace();
            throw new XooNIpsException( e.getMessage() );
        } finally {
            // On the error path the streams are still open; closing them again after success is harmless.
            closeQuietly( ost );
            closeQuietly( ist );
        }
    }

    private static void closeQuietly( Closeable stream ) {
        try {
            if( stream != null ) {
                stream.close();
            }
        } catch( IOException e ) {
        }
    }

    /**
     * True for a file stored on the server, which has an id.
     */
    public boolean getUploadFlag() {
        return fileid != UnDefinedInt;
    }

    /**
     * The local content that an upload sends.
     */
    File getUploadFile() {
        return content;
    }

    public int getSize() {
        return size;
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

    public boolean isChanged() {
        return changed;
    }
    
    public void assignCaption( String inCaption ) {
        caption = inCaption;
    }
    
    /**
     * Does the same name check and copy as the public file constructor but leaves changed alone;
     * setFile calls this after deciding on the flag.
     */
    public void assignFile( File src, String name ) throws XooNIpsException {
        if( ( name == null ) || (name.equals("" ) ) ) {
            throw new XooNIpsException( "Error Invalid Filename" );
        } else {
            content = createFileFrom( src );
            filename     = name;
        }		
    }

    public void assignFileTypeName( String inTypeName ) {
        fileType = inTypeName;
    }

    void assignMimeType( String inType ) {
        mimeType = inType;
    }
}
