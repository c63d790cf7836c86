/*
 * Holds nine boolean switches in generic fields, each with its own getter and setter, plus
 * descriptive aliases that read or write those same fields. Because the aliases share storage, a
 * value set under one name is seen under every name bound to that field; for example
 * setBiLogEnabled(true) makes isFlagE, isKsBiEnabled and isPrimaryTrackerEnabled all return true.
 * Every switch starts false until a setter runs.
 */
package app.data;

public class Flags
{

    /**
     * Java's default of false applies to each field, so a fresh instance reports every switch off.
     */
    private boolean flagA;
    private  boolean flagB;
    private boolean flagC;
    private  boolean flagD;
    private  boolean flagE;
    private  boolean flagF;
    private boolean flagG;
    private boolean flagH;
    private boolean flagI;

    public boolean isFlagD()
    {
        return flagD;
    }

    public boolean isFlagC()
    {
        return flagC;
    }

    public boolean isFlagF()
    {
        return flagF;
    }

    public boolean isFlagE()
    {
        return flagE;
    }

    public boolean isFlagH()
    {
        return flagH;
    }

    public boolean isFlagG()
    {
        return flagG;
    }

    public boolean isFlagI()
    {
        return flagI;
    }

    public boolean isFlagA()
    {
        return flagA;
    }

    public boolean isFlagB()
    {
        return flagB;
    }


    public void setFlagD(boolean flagD)
    {
        this.flagD = flagD;
    }

    public void setFlagC(boolean flagC)
    {
        this.flagC = flagC;
    }

    public void setFlagF(boolean flagF)
    {
        this.flagF = flagF;
    }

    public void setFlagE(boolean flagE)
    {
        this.flagE = flagE;
    }

    public void setFlagH(boolean flagH)
    {
        this.flagH = flagH;
    }

    public void setFlagG(boolean flagG)
    {
        this.flagG = flagG;
    }

    public void setFlagI(boolean flagI)
    {
        this.flagI = flagI;
    }

    public void setFlagA(boolean flagA)
    {
        this.flagA = flagA;
    }

    public void setFlagB(boolean flagB)
    {
        this.flagB = flagB;
    }

    // Named switches of the plugin config (kssdk_plugin_switch), each kept in one of the fields above.

    // sg_login -> flagA
    public boolean isLoginEnabled()
    {
        return flagA;
    }

    public void setLoginEnabled(boolean enabled)
    {
        this.flagA = enabled;
    }

    // sg_pay -> flagB
    public void setPayEnabled(boolean enabled)
    {
        // The pay switch has only this setter under a descriptive name; its value is read back
        // through isFlagB.
        this.flagB = enabled;
    }

    // intouch_pay -> flagC
    public boolean isInTouchEnabled()
    {
        return flagC;
    }

    public void setIntouchPayEnabled(boolean enabled)
    {
        this.flagC = enabled;
    }

    // log_firebase -> flagD
    public boolean isFirebaseEnabled()
    {
        return flagD;
    }

    /**
     * This is a second alias over the same field as isFirebaseEnabled, so the two always return
     * the same value.
     */
    public boolean isCustomTrackerEnabled()
    {
        return flagD;
    }

    public void setFirebaseLogEnabled(boolean enabled)
    {
        this.flagD = enabled;
    }

    // log_bi -> flagE
    public boolean isKsBiEnabled()
    {
        return flagE;
    }

    /**
     * This shares flagE with isKsBiEnabled, so the two can never disagree.
     */
    public boolean isPrimaryTrackerEnabled()
    {
        return flagE;
    }

    public void setBiLogEnabled(boolean enabled)
    {
        this.flagE = enabled;
    }

    // log_af -> flagF
    public boolean isAppsFlyerEnabled()
    {
        return flagF;
    }

    public void setAfLogEnabled(boolean enabled)
    {
        this.flagF = enabled;
    }

    // log_fb -> flagG
    public boolean isFacebookEnabled()
    {
        return flagG;
    }

    public void setFbLogEnabled(boolean enabled)
    {
        this.flagG = enabled;
    }

    // google_acheivement -> flagH
    public boolean isAchieveEnabled()
    {
        return flagH;
    }

    public void setGoogleAchievementEnabled(boolean enabled)
    {
        this.flagH = enabled;
    }

    // sg_ads -> flagI
    public void setAdsEnabled(boolean enabled)
    {
        // The ads switch has only this setter; its value is read back through isFlagI.
        this.flagI = enabled;
    }
}
