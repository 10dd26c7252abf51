package tot.exception;

/**
 * Checked exception for a database statement that could not be run.
 */
public class DatabaseException extends Exception {
    /**
     * Carries only a message; no cause exception is attached.
     */
    public DatabaseException(String msg) {
        super(msg);
    }
}
