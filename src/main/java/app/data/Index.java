/*
 * Holds one int value that starts at -1 until setValue overwrites it.
 */
package app.data;

public class Index
{

    private int value = -1;

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }


}
