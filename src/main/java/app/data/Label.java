/*
 * Serializable holder of a single text string, null until setText stores one; the Profile sections
 * extend it.
 */
package app.data;

import java.io.Serializable;

public class Label implements Serializable
{

    private String text;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;

    }


}
