/*
 * Serializable record that inherits an int value from Index and groups three sections, Header,
 * Detail and Config. Each section is a Label carrying text plus a string-to-string ParamMap.
 * TagMap and ParamMap are plain HashMap subclasses marked Serializable, so the whole tree can be
 * serialized. The sections' setTags methods accept a TagMap but store nothing, so tags passed to
 * them are dropped.
 */
package app.data;

import java.io.Serializable;
import java.util.HashMap;

public class Profile extends Index implements Serializable
{
    /**
     * Adds nothing to HashMap; it serves only as the parameter type of the sections' setTags
     * methods.
     */
    public static class TagMap extends HashMap<String, String> implements Serializable
    {


    }

    public static class ParamMap extends HashMap<String, String> implements Serializable
    {

    }


    public static class Header extends Label implements Serializable
    {
        private ParamMap params;

        public void setParams(ParamMap params)
        {
            this.params = params;
        }

        public ParamMap getParams()
        {
            return params;
        }

        /**
         * Discards its argument; of the two maps, only the params map is retained.
         */
        public void setTags(TagMap tags){}
    }


    public static class Detail extends Label implements Serializable
    {
        private ParamMap params;

        public void setParams(ParamMap params)
        {
            this.params = params;
        }

        public ParamMap getParams()
        {
            return params;
        }


        public void setTags(TagMap tags){}
    }

    public static class Config extends Label implements Serializable
    {
        private ParamMap params;

        public void setParams(ParamMap params)
        {
            this.params = params;
        }

        public ParamMap getParams()
        {
            return params;
        }

       public void setTags(TagMap tags){}
    }


    /**
     * Each section is null until its setter runs, and getters return the stored reference
     * directly.
     */
    private Header header;
    private Detail detail;
    private Config config;

    public void setHeader(Header header)
    {
        this.header = header;
    }

    public Header getHeader()
    {
        return header;
    }

    public Detail getDetail()
    {
        return detail;
    }

    public Config getConfig()
    {
        return config;
    }

    public void setDetail(Detail detail)
    {
        this.detail = detail;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
