/*
 * Checks QrMaskPenalty's four penalty rules and its mask-bit formulas on tiny matrices built from
 * strings of 0 and 1 digits, with every expected score small enough to trace by hand.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QrMaskPenaltyTest
{
    /** One row (or, transposed, one column) holding the given cells. */
    private static ByteMatrix line(String cells, boolean horizontal)
    {
        int n = cells.length();
        // The constructor takes width then height and set takes x then y, so a horizontal line is
        // n wide and one high, and a vertical one is the reverse.
        ByteMatrix matrix = horizontal ? new ByteMatrix(n, 1) : new ByteMatrix(1, n);
        for (int i = 0; i < n; i++)
        {
            // The digit '0' gives 0 and '1' gives 1.
            int value = cells.charAt(i) - '0';
            if (horizontal)
            {
                matrix.set(i, 0, value);
            }
            else
            {
                matrix.set(0, i, value);
            }
        }
        return matrix;
    }

    /**
     * In "000001111000" the runs are five 0s, four 1s and three 0s, so only the first scores: 3 +
     * (5 - 5) = 3.
     */
    @Test
    public void runsOfFiveOrMoreScoreThreePlusTheExcess()
    {
        // a run of 5 scores 3; runs of 4 and 3 score nothing
        assertEquals(3, QrMaskPenalty.calculateRunPenalty(line("000001111000", true)));
        // a run of 7 that reaches the end of the row: 3 + 2
        assertEquals(5, QrMaskPenalty.calculateRunPenalty(line("1111111", true)));
        // the same rule down a column: a run of 6 scores 4
        assertEquals(4, QrMaskPenalty.calculateRunPenalty(line("000000", false)));
    }

    @Test
    public void everyTwoByTwoBlockOfOneColourScoresThree()
    {
        // A new matrix holds only 0s, so each 2x2 block, at top-left corners (0,0), (1,0), (0,1)
        // and (1,1), scores 3: 4 x 3 = 12.
        ByteMatrix plain = new ByteMatrix(3, 3);
        // four overlapping blocks in a 3x3 square
        assertEquals(12, QrMaskPenalty.calculateBlockPenalty(plain));

        // Only the diagonal is dark, so the single 2x2 block mixes colours and scores nothing.
        ByteMatrix checker = new ByteMatrix(2, 2);
        checker.set(0, 0, true);
        checker.set(1, 1, true);
        assertEquals(0, QrMaskPenalty.calculateBlockPenalty(checker));
    }

    @Test
    public void finderPatternNeedsFourLightCellsOnOneSide()
    {
        // Four light cells precede the 1011101 pattern, so it scores 40 once.
        assertEquals(40, QrMaskPenalty.calculateFinderPenalty(line("00001011101", true)));
        assertEquals(40, QrMaskPenalty.calculateFinderPenalty(line("00001011101", false)));
        // a span past the edge counts as clear
        assertEquals(40, QrMaskPenalty.calculateFinderPenalty(line("1011101", true)));
        // a dark cell within four on both sides: no penalty
        assertEquals(0, QrMaskPenalty.calculateFinderPenalty(line("100010111011000", true)));
    }

    @Test
    public void balanceScoresTenPerTenPercentStepFromHalf()
    {
        // Five of ten dark gives |10 - 10| = 0 steps.
        assertEquals(0, QrMaskPenalty.calculateBalancePenalty(line("1111100000", true)));
        // 6 of 10 dark: |12 - 10| * 10 / 10 = 2 steps
        assertEquals(20, QrMaskPenalty.calculateBalancePenalty(line("1111110000", true)));
        // all dark: |8 - 4| * 10 / 4 = 10 steps
        ByteMatrix dark = new ByteMatrix(2, 2);
        dark.fill((byte) 1);
        assertEquals(100, QrMaskPenalty.calculateBalancePenalty(dark));
    }

    /**
     * getMaskBit is true exactly when the pattern's expression is 0. In the traced cases, pattern
     * 1 reads only the third argument and pattern 2 only the second.
     */
    @Test
    public void maskBitFormulas()
    {
        assertTrue(QrMaskPenalty.getMaskBit(0, 1, 1));   // (1 + 1) & 1 = 0
        // (1 + 0) & 1 = 1.
        assertFalse(QrMaskPenalty.getMaskBit(0, 1, 0));
        assertTrue(QrMaskPenalty.getMaskBit(1, 5, 2));   // 2 & 1 = 0
        // 1 & 1 = 1.
        assertFalse(QrMaskPenalty.getMaskBit(1, 0, 1));
        assertTrue(QrMaskPenalty.getMaskBit(2, 3, 7));   // 3 % 3 = 0
        // 4 % 3 = 1.
        assertFalse(QrMaskPenalty.getMaskBit(2, 4, 0));
        assertTrue(QrMaskPenalty.getMaskBit(3, 1, 2));   // 3 % 3 = 0
        // (1 + 1) % 3 = 2.
        assertFalse(QrMaskPenalty.getMaskBit(3, 1, 1));
        assertTrue(QrMaskPenalty.getMaskBit(4, 3, 2));   // (2 / 2 + 3 / 3) & 1 = 0
        assertFalse(QrMaskPenalty.getMaskBit(4, 3, 0));  // (0 + 1) & 1 = 1
        assertTrue(QrMaskPenalty.getMaskBit(5, 2, 3));   // t = 6: 0 + 0 = 0
        assertFalse(QrMaskPenalty.getMaskBit(5, 1, 1));  // t = 1: 1 + 1 = 2
        assertTrue(QrMaskPenalty.getMaskBit(6, 1, 1));   // (1 + 1) & 1 = 0
        assertFalse(QrMaskPenalty.getMaskBit(6, 1, 3));  // t = 3: (1 + 0) & 1 = 1
        assertTrue(QrMaskPenalty.getMaskBit(7, 1, 4));   // t = 4: (1 + 1) & 1 = 0
        assertFalse(QrMaskPenalty.getMaskBit(7, 1, 1));  // t = 1: (1 + 0) & 1 = 1
    }

    /**
     * Only patterns 0 to 7 have formulas, so 8 must raise IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void maskPatternOutsideZeroToSevenThrows()
    {
        QrMaskPenalty.getMaskBit(8, 0, 0);
    }
}
