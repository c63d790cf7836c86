/*
 * Mutable holder for an integer code, a list of tag strings and a JSON array of items; setters
 * keep the references they are given, and clearItems sets the array back to null.
 */
package app.data;

import java.util.List;

import org.json.JSONArray;

public class Batch
{
    private int code;

    private List<String> tags;

    private JSONArray items;

    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }

    public int getCode()
    {
        return code;
    }

    public List<String> getTags()
    {
        return tags;
    }

    public JSONArray getItems()
    {
        return items;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setItems(JSONArray items)
    {
        this.items = items;
    }



    public void clearItems() { items = null; }
}
