/*
 * Checked exception with a message, signalling a missing privilege.
 */
package tot.exception;

public class NoPrivilegeException extends Exception {
    public NoPrivilegeException(String msg) {
        super(msg);
    }
}
