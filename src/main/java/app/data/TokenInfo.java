/*
 * Holds the outcome of a login token request: a result code, a timestamp, the token id, the user
 * id and a new-user flag, each read and written through plain accessors.
 */
package app.data;

public class TokenInfo
{
    /**
     * Starts at -1, so a token whose code was never set reads -1.
     */
    private int code = -1;

    private long timestamp;

    private String tokenId;

    private String uid = null;

    private boolean newUser;


    public void setNewUser(boolean newUser)
    {
        this.newUser = newUser;
    }

    public int getCode()
    {
        return code;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getTokenId()
    {
        return tokenId;
    }

    public String getUid()
    {
        return uid;
    }

    public  boolean isNewUser()
    {
        return newUser;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setTokenId(String tokenId)
    {
        this.tokenId = tokenId;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }


    /**
     * Only timestamp, uid and tokenId are cleared; code and newUser keep their values across a
     * reset.
     */
    public void reset()
    {
        timestamp = 0;
        uid = null;
        tokenId = null;
    }

    public void setCreateTime(long time)
    {

    }


    public void setDeviceId(String deviceId)
    {

    }
}
