/*
 * Mutable result record carrying an int state that starts at -1, plus token and nonce strings;
 * JsBridge treats a state of 0 as success and parses the nonce as an integer.
 */
package app.data;

public class Session
{

    private int state = -1;

    private String token;

    private String nonce;


    public int getState()
    {
        return state;
    }

    public String getToken()
    {
        return token;
    }

    public String getNonce()
    {
        return nonce;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

}
