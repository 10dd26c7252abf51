package tot.upload;

/**
 * Interface OutputStreamListener allows an observer to watch and report upon the progress of file uploads.
 *
 */
public interface OutputStreamListener {

    /**
     * Indicates that the process of writing data from the client is about to start.
     */
    void start();

    /**
     * Indicates that the next chunk of bytes have been read from the client.
     *
     * @param bytes The number of bytes in the last chunk read.
     */
    void bytesRead(int bytes);

    /**
     * Indicates that an error has occured in processing the data from the client.
     * A description of the error is also provided.
     *
     * @param message A String describing the processing error.
     */
    void error(String message);

    /**
     * Indicates that all data has been read from the client.
     */
    void done();
}
