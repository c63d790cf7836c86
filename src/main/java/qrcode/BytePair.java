/*
 * Immutable holder of two byte arrays; the getters return the same array objects that were passed
 * to the constructor.
 */
package qrcode;

final class BytePair
{
    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first , byte[] second)
    {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst()
    {
        return first;
    }

    public byte[] getSecond()
    {
        return second;
    }
}
