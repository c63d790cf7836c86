package app.data;

public class Flags
{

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
}
