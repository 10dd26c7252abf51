package tot.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import tot.i18n.EmptyResourceBundle;

/**
 * 取本地化文字: the bundle tot/i18n/messages for the locale, or EmptyResourceBundle when there is
 * none; a key the bundle lacks is returned as it is.
 */
public class ResourceBundleUtil {

    private static final String BUNDLE = "tot.i18n.messages";

    public static String getString(Locale locale, String key) {
        ResourceBundle bundle;
        try {
            // No-fallback control: a locale without its own file uses the base messages, never the
            // JVM's default locale.
            bundle = ResourceBundle.getBundle(BUNDLE, locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
        } catch (MissingResourceException e) {
            bundle = new EmptyResourceBundle();
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // Showing the key makes a missing translation visible instead of failing.
            return key;
        }
    }
}
