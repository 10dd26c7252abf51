package tot.exception;

/**
 * Checked exception for input or a state that the called action refuses.
 */
public class BadInputException extends Exception {
    /**
     * Carries only a message; no cause exception is attached.
     */
    public BadInputException(String msg) {
        super(msg);
    }
}
