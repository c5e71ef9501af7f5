/*
 * Overwrites the character that stands offset places from the end and returns the same builder.
 * For example, "a=1," with offset 1 and '}' gives "a=1}".
 */
package io.anyline.plugin.config;

/**
 * Ends a config's text form by putting the bracket in place of a trailing character.
 */
public final class ClosingBracketWriter
{

    private ClosingBracketWriter()
    {
    }

    public static StringBuilder writeClosingBracket(StringBuilder sb, int offset, char bracket)
    {
        sb.setCharAt(sb.length() - offset, bracket);
        return sb;
    }

}
