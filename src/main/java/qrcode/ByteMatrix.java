/*
 * Fixed-size grid of byte cells stored row by row, so every accessor takes (x, y) and reads
 * cells[y][x]. Cells are written through set or fill and read through get or getCells.
 * QrMaskPenalty reads the raw rows through getCells.
 */
package qrcode;

import java.util.Arrays;

public final class ByteMatrix
{
    private final byte[][] cells;
    private final int width;
    private final int height;

    /**
     * width is the column count and height the row count, and all cells start at 0. A negative
     * size throws NegativeArraySizeException.
     */
    public ByteMatrix(int width , int height)
    {
        cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x , int y)
    {
        return cells[y][x];
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    @Override
    public String toString()
    {
        // Each cell prints as two characters: " 0", " 1", or two spaces for any other value. A 2x1
        // matrix holding 1 and -1 prints " 1  " plus a newline.
        StringBuilder builder = new StringBuilder(this.width * 2 * this.height + 2);
        for (int i = 0; i < this.height; i++)
        {
            byte[] row = this.cells[i];
            for (int j = 0; j < this.width; j++)
            {
                switch (row[j])
                {
                    case 0:
                        builder.append(" 0");
                        break;
                    case 1:
                        builder.append(" 1");
                        break;
                    default:
                        builder.append("  ");
                        break;
                }
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix.
     */
    public byte[][] getCells()
    {
        return cells;
    }

    /**
     * The int is cast to byte, keeping only its low 8 bits.
     */
    public void set(int x , int y , int value)
    {
        cells[y][x] = (byte) value;
    }

    public void set(int x , int y , boolean value)
    {
        cells[y][x] = (byte) (value ? 1 : 0);
    }

    public void fill(byte value)
    {
        byte[][] cells = this.cells;
        int length = cells.length;
        byte[] row;
        for (int i = 0; i < length; i++)
        {
            row = cells[i];
            Arrays.fill(row, value);
        }
    }
}
