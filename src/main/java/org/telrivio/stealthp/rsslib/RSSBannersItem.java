/*
 * Plain holder for one banner: a parser fills it through setters and views read it back through
 * getters. Numbers start at 0 and strings empty, so an unset field never reads as null unless a
 * setter was given null. goodsCateId, goodsId, apkId, moreId and webPageUrl are kept
 * independently, and nothing here ties them to typeId, so the reader picks the one that applies.
 */
package org.telrivio.stealthp.rsslib;

/**
 * One banner. typeId says what a tap opens: a goods category, a goods item, a more page, a web
 * page, an app... and the id or webPageUrl of the same kind names it.
 */
public class RSSBannersItem
{

    /**
     * Starts at 0. The code here gives no meaning to any value.
     */
    private int typeId = 0;
    private String imgUrl = "";
    private int goodsCateId = 0;
    private int goodsId = 0;
    private int apkId = 0;
    private int moreId = 0;
    /**
     * Kept as plain text, with no check that it is a valid url.
     */
    private String webPageUrl = "";
    private String title = "";
    private String desc = "";

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public int getGoodsCateId()
    {
        return goodsCateId;
    }

    public void setGoodsCateId(int goodsCateId)
    {
        this.goodsCateId = goodsCateId;
    }

    public int getGoodsId()
    {
        return goodsId;
    }

    public void setGoodsId(int goodsId)
    {
        this.goodsId = goodsId;
    }

    public int getApkId()
    {
        return apkId;
    }

    public void setApkId(int apkId)
    {
        this.apkId = apkId;
    }

    public int getMoreId()
    {
        return moreId;
    }

    public void setMoreId(int moreId)
    {
        this.moreId = moreId;
    }

    public String getWebPageUrl()
    {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl)
    {
        this.webPageUrl = webPageUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

}
