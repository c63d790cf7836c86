package app.data;

public class TokenInfo
{
    private int code = -1;

    private long expireTime;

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

    public long getExpireTime()
    {
        return expireTime;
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

    public void setExpireTime(long expireTime)
    {
        this.expireTime = expireTime;
    }

    public void setTokenId(String tokenId)
    {
        this.tokenId = tokenId;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }


    public void reset()
    {
        expireTime = 0;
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
