/*
 * Turns a throwable into report text using its toString, class name included.
 */
package app.mapping;

public class ErrorText
{
    public static String toText(Throwable error)
    {
        return error.toString();
    }
}
