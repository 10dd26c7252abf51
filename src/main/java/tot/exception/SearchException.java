package tot.exception;

/**
 * Checked exception for search failures; both constructors only delegate to Exception.
 */
public class SearchException extends Exception {
    public SearchException() {
        super();
    }

    /**
     * Constructs a <code>SearchException</code> with the specified detail
     * message.
     * 
     * @param message
     *            the detail message.
     */
    public SearchException(String message) {
        super(message);
    }
}
