/*
 * Plain holder for one user's fields, with getters and setters and no logic. Every String starts
 * as "" and score starts at 0, so a field that is never set reads as empty or zero rather than
 * null.
 */
package org.telrivio.stealthp.rsslib;

/**
 * The user as the server sends it on login and on getinfo. Strings start empty, so the fields
 * after a failing Score are still read as "".
 */
public class RSSUser
{

    private String uid = "";
    private String nikeName = "";
    /**
     * The only numeric field. It holds whatever int is set, including 0, so a 0 alone does not
     * show whether a score was set.
     */
    private int score = 0;
    private String registerTime = "";
    private String QQ = "";
    private String phone = "";
    private String contactor = "";
    private String address = "";
    private String scoreFlag = "";

    public String getUid()
    {
        return uid;
    }

    /**
     * Setters keep the value as given, so a null passed in replaces the empty default; the same
     * holds for every String setter here.
     */
    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getNikeName()
    {
        return nikeName;
    }

    public void setNikeName(String nikeName)
    {
        this.nikeName = nikeName;
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public String getRegisterTime()
    {
        return registerTime;
    }

    public void setRegisterTime(String registerTime)
    {
        this.registerTime = registerTime;
    }

    public String getQQ()
    {
        return QQ;
    }

    public void setQQ(String QQ)
    {
        this.QQ = QQ;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getContactor()
    {
        return contactor;
    }

    public void setContactor(String contactor)
    {
        this.contactor = contactor;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getScoreFlag()
    {
        return scoreFlag;
    }

    public void setScoreFlag(String scoreFlag)
    {
        this.scoreFlag = scoreFlag;
    }

}
