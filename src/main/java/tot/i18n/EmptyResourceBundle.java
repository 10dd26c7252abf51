package tot.i18n;

import java.util.ListResourceBundle;

/**
 * Resource bundle holding a single placeholder entry.
 */
public class EmptyResourceBundle extends ListResourceBundle {
    /**
     * @see java.util.ListResourceBundle#getContents()
     */
    protected Object[][] getContents() {
        return new Object[][] { { "emptykey",
                "Empty Value from EmptyResourceBundle" } };
    }
}
