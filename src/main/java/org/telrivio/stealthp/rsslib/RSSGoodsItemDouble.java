/*
 * Carries two parallel records in one object, the fields ending in _0 and those ending in _1, each
 * with the same fifteen properties and plain getter and setter pairs. Nothing links the two
 * halves: every setter writes one field without checks, conversion or copying, and every getter
 * returns the field as stored.
 */
package org.telrivio.stealthp.rsslib;

public class RSSGoodsItemDouble
{

    /**
     * Strings in the _0 half start as empty text except name_0, faceValue_0 and score_0, which
     * start null.
     */
    private String id_0 = "";
    /**
     * The int fields start at 0, so an unset typeId, points, counts or status cannot be told apart
     * from a real zero.
     */
    private int typeId_0 = 0;
    private String name_0;
    private String faceValue_0;
    private String description_0 = "";
    private int points_0 = 0;
    /**
     * score_0 is a String while points_0 is an int; they are separate fields with separate
     * setters.
     */
    private String score_0;
    private int counts_0 = 0;
    private int status_0 = 0;
    private String startDate_0 = "";
    private String endDate_0 = "";
    private String icon_0 = "";
    private String thumbs_0 = "";
    private String insertTime_0 = "";
    /**
     * xingHao_0 starts null, not an empty array, so callers must check for null before reading its
     * length.
     */
    private String[] xingHao_0;

    /**
     * The _1 half mirrors the _0 half field for field, with the same defaults: name_1,
     * faceValue_1, score_1 and xingHao_1 null, other strings empty, ints 0.
     */
    private String id_1 = "";
    private int typeId_1 = 0;
    private String name_1;
    private String faceValue_1;
    private String description_1 = "";
    private int points_1 = 0;
    private String score_1;
    private int counts_1 = 0;
    private int status_1 = 0;
    private String startDate_1 = "";
    private String endDate_1 = "";
    private String icon_1 = "";
    private String thumbs_1 = "";
    private String insertTime_1 = "";
    private String[] xingHao_1;

    /**
     * Leaves every field at its declared default; both halves are filled afterwards through the
     * setters.
     */
    public RSSGoodsItemDouble()
    {
    }

    public String getId_0()
    {
        return id_0;
    }

    public void setId_0(String id_0)
    {
        this.id_0 = id_0;
    }

    public int getTypeId_0()
    {
        return typeId_0;
    }

    public void setTypeId_0(int typeId_0)
    {
        this.typeId_0 = typeId_0;
    }

    public String getName_0()
    {
        // Returns null if setName_0 has not been called, unlike getDescription_0, which returns
        // empty text.
        return name_0;
    }

    public void setName_0(String name_0)
    {
        this.name_0 = name_0;
    }

    public String getFaceValue_0()
    {
        return faceValue_0;
    }

    public void setFaceValue_0(String faceValue_0)
    {
        this.faceValue_0 = faceValue_0;
    }

    public String getDescription_0()
    {
        return description_0;
    }

    public void setDescription_0(String description_0)
    {
        this.description_0 = description_0;
    }

    public int getPoints_0()
    {
        return points_0;
    }

    public void setPoints_0(int points_0)
    {
        this.points_0 = points_0;
    }

    public String getScore_0()
    {
        return score_0;
    }

    public void setScore_0(String score_0)
    {
        this.score_0 = score_0;
    }

    public int getCounts_0()
    {
        return counts_0;
    }

    public void setCounts_0(int counts_0)
    {
        this.counts_0 = counts_0;
    }

    public int getStatus_0()
    {
        return status_0;
    }

    public void setStatus_0(int status_0)
    {
        this.status_0 = status_0;
    }

    public String getStartDate_0()
    {
        return startDate_0;
    }

    public void setStartDate_0(String startDate_0)
    {
        this.startDate_0 = startDate_0;
    }

    public String getEndDate_0()
    {
        return endDate_0;
    }

    public void setEndDate_0(String endDate_0)
    {
        this.endDate_0 = endDate_0;
    }

    public String getIcon_0()
    {
        return icon_0;
    }

    public void setIcon_0(String icon_0)
    {
        this.icon_0 = icon_0;
    }

    public String getThumbs_0()
    {
        return thumbs_0;
    }

    public void setThumbs_0(String thumbs_0)
    {
        this.thumbs_0 = thumbs_0;
    }

    public String getInsertTime_0()
    {
        return insertTime_0;
    }

    public void setInsertTime_0(String insertTime_0)
    {
        this.insertTime_0 = insertTime_0;
    }

    public String[] getXingHao_0()
    {
        // Returns the stored array itself, so changes to its elements by the caller alter this
        // object.
        return xingHao_0;
    }

    public void setXingHao_0(String[] xingHao_0)
    {
        // Keeps the caller's array reference; later edits to that array show through getXingHao_0.
        this.xingHao_0 = xingHao_0;
    }

    public String getId_1()
    {
        return id_1;
    }

    public void setId_1(String id_1)
    {
        this.id_1 = id_1;
    }

    public int getTypeId_1()
    {
        return typeId_1;
    }

    public void setTypeId_1(int typeId_1)
    {
        this.typeId_1 = typeId_1;
    }

    public String getName_1()
    {
        return name_1;
    }

    public void setName_1(String name_1)
    {
        this.name_1 = name_1;
    }

    public String getFaceValue_1()
    {
        // Returns null until setFaceValue_1 runs.
        return faceValue_1;
    }

    public void setFaceValue_1(String faceValue_1)
    {
        this.faceValue_1 = faceValue_1;
    }

    public String getDescription_1()
    {
        return description_1;
    }

    public void setDescription_1(String description_1)
    {
        this.description_1 = description_1;
    }

    public int getPoints_1()
    {
        return points_1;
    }

    public void setPoints_1(int points_1)
    {
        this.points_1 = points_1;
    }

    public String getScore_1()
    {
        // Returns null until setScore_1 is called; no value is derived from points_1.
        return score_1;
    }

    public void setScore_1(String score_1)
    {
        this.score_1 = score_1;
    }

    public int getCounts_1()
    {
        return counts_1;
    }

    public void setCounts_1(int counts_1)
    {
        this.counts_1 = counts_1;
    }

    public int getStatus_1()
    {
        return status_1;
    }

    public void setStatus_1(int status_1)
    {
        this.status_1 = status_1;
    }

    public String getStartDate_1()
    {
        // Dates are kept as plain strings with no parsing or format check, so any text passed to
        // the setter comes back unchanged.
        return startDate_1;
    }

    public void setStartDate_1(String startDate_1)
    {
        this.startDate_1 = startDate_1;
    }

    public String getEndDate_1()
    {
        return endDate_1;
    }

    public void setEndDate_1(String endDate_1)
    {
        this.endDate_1 = endDate_1;
    }

    public String getIcon_1()
    {
        return icon_1;
    }

    public void setIcon_1(String icon_1)
    {
        this.icon_1 = icon_1;
    }

    public String getThumbs_1()
    {
        return thumbs_1;
    }

    public void setThumbs_1(String thumbs_1)
    {
        this.thumbs_1 = thumbs_1;
    }

    public String getInsertTime_1()
    {
        return insertTime_1;
    }

    public void setInsertTime_1(String insertTime_1)
    {
        this.insertTime_1 = insertTime_1;
    }

    public String[] getXingHao_1()
    {
        // Same reference rules as getXingHao_0: the array is shared, not copied, and is null until
        // set.
        return xingHao_1;
    }

    public void setXingHao_1(String[] xingHao_1)
    {
        // Stores the reference as given, null included.
        this.xingHao_1 = xingHao_1;
    }

}
