/*
 * Holds a one-string name wrapper plus two empty classes that are identified only by their type.
 */
package app.bookshelf.args;

public class SimpleArgs
{
    public static class NameHolder
    {
        public String name;

        public NameHolder(String name)
        {
            this.name = name;
        }
    }

    public static class DeleteSignal
    {

    }

    public static class ShareSignal
    {

    }
}
