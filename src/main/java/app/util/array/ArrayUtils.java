package app.util.array;

public class ArrayUtils
{
    /**
     * A zero-length array holds nothing to change, so one shared instance can be reused.
     */
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Find first occurrence of target in the array of ints.
     *
     * @param array where to find
     * @param value to find
     * @return -1 if value doesn't exist in array
     */
    public static int indexOf(final int[] array, final int value)
    {
        return indexOf(array, value, 0);
    }

    /**
     * A null array gives -1. A negative startIndex is clamped to 0, and a startIndex at or past
     * the end gives -1. Example: {4, 7, 4} with value 4 from 1 gives 2.
     */
    public static int indexOf(final int[] array, final int value, int startIndex)
    {
        if(array == null)
        {
            return -1;
        }

        if(startIndex < 0)
        {
            startIndex = 0;
        }

        for(int i = startIndex, size = array.length; i < size; ++i)
        {
            if(value == array[i])
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * True if array contains at least one occurrence of target.
     *
     * @param array where to find
     * @param value to find
     * @return true if value exists in array
     */
    public static boolean contains(final int[] array, final int value)
    {
        // A null array gives false, since indexOf returns -1 for it.
        return indexOf(array, value) != -1;
    }
}
