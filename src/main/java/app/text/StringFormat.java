/*
 * Formats a template leniently: each argument becomes a string first, then fills the next %s in
 * order, and leftover arguments are appended in brackets. Example: format("a%sb", 1, 2) gives a1b
 * [2].
 */
package app.text;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StringFormat {
    public static String format(String template, Object... args) {
        int i = 0;
        while (true) {
            int length = args.length;
            if (i >= length) {
                break;
            }
            Object arg = args[i];
            String text;
            // A null argument prints as null; a toString that throws is logged and replaced by a
            // marker naming the class, identity hash and exception.
            if (arg == null) {
                text = "null";
            } else {
                try {
                    text = arg.toString();
                } catch (Exception e) {
                    String identity = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(identity), e);
                    text = "<" + identity + " threw " + e.getClass().getName() + ">";
                }
            }
            // Overwrites the caller's args array with the converted strings.
            args[i] = text;
            i++;
        }
        // The capacity estimate allows 16 characters per argument.
        StringBuilder sb = new StringBuilder(args.length * 16 + template.length());
        int i2 = 0;
        int i3 = 0;
        int length2;
        while (true) {
            length2 = args.length;
            if (i3 >= length2) {
                break;
            }
            // Only %s is recognised; other specifiers, and placeholders beyond the argument count,
            // are copied literally.
            int placeholderIndex = template.indexOf("%s", i2);
            if (placeholderIndex == -1) {
                break;
            }
            sb.append(template, i2, placeholderIndex);
            sb.append(args[i3]);
            i3++;
            i2 = placeholderIndex + 2;
        }
        sb.append(template, i2, template.length());
        if (i3 < length2) {
            sb.append(" [");
            sb.append(args[i3]);
            for (int i4 = i3 + 1; i4 < args.length; i4++) {
                sb.append(", ");
                sb.append(args[i4]);
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
