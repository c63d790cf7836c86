/*
 * Scores a ByteMatrix with the four penalty rules used when choosing a QR code mask, and decides
 * whether a mask pattern selects a given cell. The rules read raw rows through getCells and treat
 * value 1 as dark. Each returns a separate score for the caller to add, and none changes the
 * matrix.
 */
package qrcode;

final class QrMaskPenalty
{

    /**
     * Rows and columns are scored separately by the private overload, so a cell can count in both
     * directions.
     */
    static int calculateRunPenalty(ByteMatrix matrix)
    {
        return calculateRunPenalty(matrix, true) + calculateRunPenalty(matrix, false);
    }

    /**
     * Counts every overlapping 2x2 square whose four cells hold the same value, dark or not, at 3
     * points each. For example, a 3x3 matrix of one value has four such squares and scores 12.
     */
    static int calculateBlockPenalty(ByteMatrix matrix)
    {
        byte[][] cells = matrix.getCells();
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int j;
        int lastColumn;
        int l;
        int blocks;
        int lastRow;
        for (l = 0, blocks = 0, lastRow = h - 1; l < lastRow; l++)
        {
            byte[] row = cells[l];
            for (j = 0, lastColumn = w - 1; j < lastColumn; j++)
            {
                byte b = row[j];
                // counts 2x2 blocks of one colour
                if ((b == row[(j + 1)]) && (b == cells[(l + 1)][j]) && (b == cells[(l + 1)][(j + 1)]))
                {
                    blocks++;
                }
            }
        }

        return 3 * blocks;
    }

    /**
     * Looks for the pattern 1,0,1,1,1,0,1 starting at each cell, across its row and down its
     * column, and adds 40 per match that has four clear cells on at least one side. Ranges past an
     * edge are clipped, so a pattern touching the left or top edge has an empty side, which counts
     * as clear.
     */
    static int calculateFinderPenalty(ByteMatrix matrix)
    {
        byte[][] array = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int i = 0;
        int j;
        int k;

        for (j = 0, k = height; j < k; j++)
        {
            for (int n = 0, columns = width; n < columns; n++)
            {
                byte[] bytes = array[j];
                if (n + 6 < width && bytes[n] == 1 && bytes[(n + 1)] == 0 && bytes[(n + 2)] == 1 && bytes[(n + 3)] == 1 && bytes[(n + 4)] == 1 && bytes[(n + 5)] == 0 && bytes[(n + 6)] == 1 && (isRowRangeClear(bytes, n - 4, n) || isRowRangeClear(bytes, n + 7, n + 11)))
                {
                    i++;
                }
                // The vertical test is written inverted: any failed condition continues to the
                // next cell, and only a full match reaches the increment.
                if (j + 6 >= height || array[j][n] != 1 || array[(j + 1)][n] != 0 || array[(j + 2)][n] != 1 || array[(j + 3)][n] != 1 || array[(j + 4)][n] != 1 || array[(j + 5)][n] != 0 || array[(j + 6)][n] != 1 || (!isColumnRangeClear(array, n, j - 4, j) && !isColumnRangeClear(array, n, j + 7, j + 11)))
                {
                    continue;
                }
                i++;
            }
        }
        return 40 * i;
    }

    static int calculateBalancePenalty(ByteMatrix matrix)
    {
        int dark = 0;
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int j;
        int k;
        for (int l = 0; l < height; l++)
        {
            byte[] bytes = cells[l];
            for (j = 0, k = width; j < k; j++)
            {
                if (bytes[j] == 1)
                {
                    dark += 1;
                }
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // Measures the dark share's distance from one half in whole 5% steps and charges 10 per
        // step. For example, 250 dark cells of 441 gives |500-441|*10/441 = 1, so 10. An empty
        // matrix divides by zero and throws ArithmeticException.
        int penalty = 10 * (Math.abs((dark << 1) - total) * 10 / total);
        return penalty;
    }

    /**
     * Checks the half-open range [from, to) clipped to the row, returning true when no cell equals
     * 1. An empty range is clear.
     */
    private static boolean isRowRangeClear(byte[] bytes , int from , int to)
    {
        int i = Math.max(from, 0);
        for (int end = Math.min(to, bytes.length); i < end; i++)
        {
            if (bytes[i] == 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Column counterpart of isRowRangeClear: it scans rows from..to at column c.
     */
    private static boolean isColumnRangeClear(byte[][] cells , int c , int from , int to)
    {
        int i = Math.max(from, 0);
        for (int end = Math.min(to, cells.length); i < end; i++)
        {
            if (cells[i][c] == 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes a value from m and n for mask pattern i and returns true when it is 0. For example,
     * pattern 3 with m=1, n=2 gives 3 % 3 = 0, so true. Pattern 5 is true only when m*n is a
     * multiple of 6, such as 2*3. A pattern outside 0 to 7 throws IllegalArgumentException.
     */
    static boolean getMaskBit(int i , int m , int n)
    {
        switch (i)
        {
            case 0:
                n = (m + n) & 1;
                break;
            case 1:
                n = n & 1;
                break;
            case 2:
                n = m % 3;
                break;
            case 3:
                n = (m + n) % 3;
                break;
            case 4:
                n = (n / 2 + m / 3) & 1;
                break;
            case 5:
                n = m * n;
                n = (n & 1) + n % 3;
                break;
            case 6:
                n = m * n;
                n = ((n & 1) + n % 3) & 1;
                break;
            case 7:
                n = (m * n % 3 + ((m + n) & 1)) & 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + i);
        }
        return n == 0;
    }

    /**
     * Walks each row, or each column, tracking the current run of equal values. A run of length L
     * >= 5 adds 3 + (L - 5), so six equal cells followed by a different one add 4.
     */
    private static int calculateRunPenalty(ByteMatrix matrix, boolean isHorizontal)
    {
        int lineCount;
        int lineLength;
        int line;
        int runLength;
        int position;
        if (isHorizontal)
        {
            lineCount = matrix.getHeight();
        }
        else
        {
            lineCount = matrix.getWidth();
        }
        if (isHorizontal)
        {
            lineLength = matrix.getWidth();
        }
        else
        {
            lineLength = matrix.getHeight();
        }
        byte[][] cells = matrix.getCells();
        int penalty = 0;
        for (line = 0; line < lineCount; line++)
        {
            runLength = 0;
            int previous = -1;
            for (position = 0; position < lineLength; position++)
            {
                int cell = isHorizontal ? cells[line][position] : cells[position][line];
                if (cell == previous)
                {
                    runLength += 1;
                }
                else
                {
                    if (runLength >= 5)
                    {
                        penalty += runLength - 5 + 3;
                    }
                    runLength = 1;
                    previous = cell;
                }
            }
            // The last run of a line never reaches the else branch, so it is scored here.
            if (runLength >= 5)
            {
                penalty += runLength - 5 + 3;
            }
        }
        return penalty;
    }
}
