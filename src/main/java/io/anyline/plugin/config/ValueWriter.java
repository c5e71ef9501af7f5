/*
 * Appends the value's String.valueOf form, so null gives "null", then the separator, and reads one
 * character back. Offset 1 returns the separator itself, and offset must lie between 1 and the new
 * length.
 */
package io.anyline.plugin.config;

/**
 * Writes a field value of a config's text form, followed by its separator.
 */
public final class ValueWriter
{

    private ValueWriter()
    {
    }

    /**
     * @return the character that stands {@code offset} places from the end once the value and
     * the separator are written.
     */
    public static char writeValue(StringBuilder sb, Object value, char separator, int offset)
    {
        sb.append(value).append(separator);
        return sb.charAt(sb.length() - offset);
    }

}
