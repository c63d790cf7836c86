package app.data;

public class Prefs
{
    private int index = -1;

    private long timestamp;

    private String nickname;

    private String avatar = null;

    private boolean ready;


    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public int getIndex()
    {
        return index;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public  boolean isReady()
    {
        return ready;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }


    public void reset()
    {
        timestamp = 0;
        avatar = null;
        nickname = null;
    }

    public void noteTimestamp(long time)
    {

    }


    public void noteNickname(String nickname)
    {

    }
}
