/*
 * Checked exception with a message; DbImportTask also uses it for connection and SQL failures.
 */
package tot.exception;

public class ObjectNotFoundException extends Exception {
    public ObjectNotFoundException(String msg) {
        super(msg);
    }
}
