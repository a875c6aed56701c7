/*
 * Small helpers over int arrays such as histograms: a test for all-zero content and a count of
 * non-zero entries.
 */
package com.lordaren.moments.presentation.media;

public class IntArrayUtils
{
    public static boolean isAllZero(final int[] histogram)
    {
        // An empty array counts as not all zero, while countNonZero returns 0 for it.
        if (histogram.length < 1)
        {
            return false;
        }

        for (final int value : histogram)
        {
            if (value != 0)
            {
                return false;
            }
        }

        return true;
    }

    public static int countNonZero(final int[] histogram)
    {
        int count = 0;
        for (final int value : histogram)
        {
            if (value != 0)
            {
                ++count;
            }
        }
        return count;
    }
}
