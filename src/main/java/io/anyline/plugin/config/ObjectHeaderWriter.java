/*
 * Appends the type's fully qualified name, with '$' before nested class names, then the separator,
 * and returns the same builder for chaining.
 */
package io.anyline.plugin.config;

/**
 * Writes the start of a config's text form: the class name and a separator.
 */
public final class ObjectHeaderWriter
{

    private ObjectHeaderWriter()
    {
    }

    public static StringBuilder writeHeader(Class<?> type, StringBuilder sb, char separator)
    {
        return sb.append(type.getName()).append(separator);
    }

}
