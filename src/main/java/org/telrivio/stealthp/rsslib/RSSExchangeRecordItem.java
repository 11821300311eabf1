/*
 * Plain holder for one exchange record, filled field by field through setters. Strings start empty
 * and numbers at 0, so an unset field reads as "" or 0 rather than null. Dates are kept as the
 * text given, with no parsing or checks, so their format is whatever the setter received.
 */
package org.telrivio.stealthp.rsslib;

/**
 * One exchange (order) of goods by a user, with its dates and result. Unlike RSSGoodsItem the
 * points are getPoint and xingHao is the one model chosen.
 */
public class RSSExchangeRecordItem
{

    /**
     * id, goodsId and typeId are ints here, while RSSGoodsItem keeps its id as a String, so
     * comparing the two needs a conversion.
     */
    private int id = 0;
    private String userId = "";
    private int goodsId = 0;
    private int typeId = 0;
    private String name = "";
    private String faceValue = "";
    private String description = "";
    /**
     * A single int that starts at 0, so a record that was never given points shows none.
     */
    private int point = 0;
    private String validPeriod = "";
    private int count = 0;
    /**
     * status and convertStatus are separate ints, both 0 until set. Nothing here links one to the
     * other or gives meaning to their values.
     */
    private int status = 0;
    private String startDate = "";
    private String endDate = "";
    private String icon = "";
    private String insertTime = "";
    private String updateTime = "";
    private String convertDate = "";
    private String processDate = "";
    /**
     * resultInfo and result are separate strings, and each stays empty until its own setter runs.
     */
    private String resultInfo = "";
    private String result = "";
    private int convertStatus = 0;
    /**
     * Empty until set, and stored as one plain string.
     */
    private String xingHao = "";

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setGoodsId(int goodsId)
    {
        this.goodsId = goodsId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFaceValue()
    {
        return faceValue;
    }

    public void setFaceValue(String faceValue)
    {
        this.faceValue = faceValue;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getPoint()
    {
        return point;
    }

    public void setPoint(int point)
    {
        this.point = point;
    }

    public void setValidPeriod(String validPeriod)
    {
        this.validPeriod = validPeriod;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setInsertTime(String insertTime)
    {
        this.insertTime = insertTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getConvertDate()
    {
        return convertDate;
    }

    public void setConvertDate(String convertDate)
    {
        this.convertDate = convertDate;
    }

    public String getProcessDate()
    {
        return processDate;
    }

    public void setProcessDate(String processDate)
    {
        this.processDate = processDate;
    }

    public String getResultInfo()
    {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo)
    {
        this.resultInfo = resultInfo;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public int getConvertStatus()
    {
        return convertStatus;
    }

    public void setConvertStatus(int convertStatus)
    {
        this.convertStatus = convertStatus;
    }

    public String getXingHao()
    {
        return xingHao;
    }

    public void setXingHao(String xingHao)
    {
        this.xingHao = xingHao;
    }

}
