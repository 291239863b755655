/*
 * Holds one feed entry as plain strings, with fields named for news, bus-trip and two-item shop
 * data, plus the ints typeNum and positionNum. Values are stored exactly as given, with no parsing
 * or checks, so prices, dates and times keep whatever text form the caller used. The full
 * constructor fills every field but newId. The empty constructor leaves every string null and both
 * ints 0 for the setters to fill.
 */
package com.gartafen.everwin;

public class News {
    /**
     * Neither constructor assigns this, so it stays null until setNewId is called.
     */
    private String newId;
    private String newTopic; // หัวไตเติ้ลของข่าว
    private String newDetail; // รายละเอียด
    private String newPic1; // รูปภาพ
    private String shortTime;
    private String shortDate;
    /**
     * The constructor's second group of arguments fills busID through dayType, and busTo receives
     * the parameter named bus_detail.
     */
    private String busID;// bus ID AND GSP Code Case
    private String joinStatus;// bus ID AND GSP Code Case
    private String fullrate;// bus ID AND GSP Code Case
    private String busDiver;// bus ID AND GSP Code Case
    private String busTo;// bus ID AND GSP Code Case
    private String busDate;// bus ID AND GSP Code Case
    private String busTime;// bus ID AND GSP Code Case
    private String location;// bus ID AND GSP Code Case
    private String busRemark;// bus ID AND GSP Code Case
    private String busRoadStatus;// bus ID AND GSP Code Case
    private String dayType;// bus ID AND GSP Code Case
    /**
     * The item fields come in two parallel sets, suffixes 1 and 2, each with an id, three detail
     * strings, a price, an original price and an image.
     */
    private String itemID1;// GSP Code Case
    private String itemDetail1;// GSP Code Case
    private String itemDetail12;// GSP Code Case
    private String itemDetail13;// GSP Code Case
    private String itemPrice1;
    private String itemImage1;
    private String itemID2;// GSP Code Case
    private String itemDetail2;// GSP Code Case
    private String itemDetail22;// GSP Code Case
    private String itemDetail23;// GSP Code Case
    private String itemPriceOrg1;
    private String itemPrice2;
    private String itemPriceOrg2;
    private String itemImage2;
    /**
     * Stored exactly as passed; it is not derived from busID or itemID1 here.
     */
    private String key1;// Key ของ GSP หรือ Bus ID
    private int typeNum; // ระบช่ว่า เป็น TheNEWS, Shopping, หรือ ฺBustrip
    /**
     * Kept as given and never checked against any list size in this class.
     */
    private int positionNum;


    /**
     * Order matters because nearly every parameter is a String: swapping two, such as price1 and
     * price_org1, still compiles but puts values in the wrong fields. Note that price_org1 and
     * price_org2 come after pro_image2, not beside their prices.
     */
    public News(String newTopic, String newDetail, String newPic1, String time1, String date1, String location, String bus_detail, String joinStatus,
                String busID, String busDate, String busTime, String fullrate, String busDiver, String busRoadStatus, String dayType, String busRemark,

                String pro_id1, String pro_name1, String pro_name12,String pro_name13, String price1,
                String pro_image1, String pro_id2, String pro_name2, String pro_name22,String pro_name23, String price2,
                String pro_image2, String price_org1, String price_org2,

                String key1,int typeNum,int positionNum) {
        this.newTopic = newTopic;
        this.newDetail = newDetail;
        this.newPic1 = newPic1;
        // time1 and date1 land in shortTime and shortDate unchanged.
        this.shortTime = time1;
        this.shortDate = date1;
        this.location = location;
        this.busTo = bus_detail;
        this.joinStatus=joinStatus;
        this.busID=busID;
        this.busDate=busDate;
        this.busTime=busTime;
        this.fullrate=fullrate;
        this.busDiver=busDiver;
        this.busRoadStatus=busRoadStatus;
        this.dayType=dayType;
        this.busRemark=busRemark;

        this.itemID1 =pro_id1;// GSP Code Case
        this.itemDetail1 =pro_name1;// GSP Code Case
        this.itemDetail12 =pro_name12;// GSP Code Case
        this.itemDetail13 =pro_name13;// GSP Code Case
        this.itemPrice1 =price1;
        this.itemImage1 =pro_image1;
        this.itemID2 =pro_id2;// GSP Code Case
        this.itemDetail2 =pro_name2;// GSP Code Case
        this.itemDetail22 =pro_name22;// GSP Code Case
        this.itemDetail23 =pro_name23;// GSP Code Case
        this.itemPrice2 =price2;
        this.itemImage2 =pro_image2;
        // The original prices are assigned last because their arguments come after both images.
        this.itemPriceOrg1 =price_org1;
        this.itemPriceOrg2 =price_org2;
        this.key1 =key1;
        this.typeNum =typeNum;
        this.positionNum =positionNum;
    }

    public String getNewTopic() {
        return newTopic;
    }

    public void setNewTopic(String newTopic) {
        this.newTopic = newTopic;
    }

    public String getNewDetail() {
        return newDetail;
    }

    public void setNewDetail(String newDetail) {
        this.newDetail = newDetail;
    }

    public String getNewPic1() {
        return newPic1;
    }

    public void setNewPic1(String newPic1) {
        this.newPic1 = newPic1;
    }

    /**
     * Returns null for any object built by either constructor unless setNewId ran first.
     */
    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    /**
     * Leaves newId and all other strings null and typeNum and positionNum 0, so callers must use
     * the setters before reading.
     */
    public News() {
    }

    public String getShortTime() {
        return shortTime;
    }

    public void setShortTime(String shortTime) {
        this.shortTime = shortTime;
    }

    public String getShortDate() {
        return shortDate;
    }

    public void setShortDate(String shortDate) {
        this.shortDate = shortDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBusRoadStatus() {
        return busRoadStatus;
    }

    public void setBusRoadStatus(String busRoadStatus) {
        this.busRoadStatus = busRoadStatus;
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public String getBusID() {
        return busID;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setBusID(String busID) {
        this.busID = busID;
    }

    /**
     * Returns the raw string; no numeric conversion happens here.
     */
    public String getFullrate() {
        return fullrate;
    }

    public void setFullrate(String fullrate) {
        this.fullrate = fullrate;
    }

    public String getBusDiver() {
        return busDiver;
    }

    public void setBusDiver(String busDiver) {
        this.busDiver = busDiver;
    }

    public String getBusRemark() {
        return busRemark;
    }

    public void setBusRemark(String busRemark) {
        this.busRemark = busRemark;
    }

    public String getItemID1() {
        return itemID1;
    }

    /**
     * Setter parameters keep the constructor's pro_ and price_ names while the fields use item
     * names, and each setter writes only its own field.
     */
    public void setItemID1(String pro_id1) {
        this.itemID1 = pro_id1;
    }

    public String getItemDetail1() {
        return itemDetail1;
    }

    public void setItemDetail1(String pro_name1) {
        this.itemDetail1 = pro_name1;
    }

    /**
     * The 12, 13, 22 and 23 fields are separate values; setting one leaves itemDetail1 and
     * itemDetail2 untouched.
     */
    public void setItemDetail12(String itemDetail12) {
        this.itemDetail12 = itemDetail12;
    }

    public String getItemDetail13() {
        return itemDetail13;
    }

    public void setItemDetail13(String itemDetail13) {
        this.itemDetail13 = itemDetail13;
    }

    public String getItemDetail12() {
        return itemDetail12;
    }

    /**
     * Price strings come back exactly as stored, so any formatting or parsing belongs to the
     * caller.
     */
    public String getItemPrice1() {
        return itemPrice1;
    }

    public void setItemPrice1(String price1) {
        this.itemPrice1 = price1;
    }

    public String getItemImage1() {
        return itemImage1;
    }

    public void setItemImage1(String pro_image1) {
        this.itemImage1 = pro_image1;
    }

    public String getItemPriceOrg1() {
        return itemPriceOrg1;
    }

    public void setItemPriceOrg1(String price_org1) {
        this.itemPriceOrg1 = price_org1;
    }

    public String getItemID2() {
        return itemID2;
    }

    public void setItemID2(String pro_id2) {
        this.itemID2 = pro_id2;
    }

    public String getItemDetail2() {
        return itemDetail2;
    }

    public void setItemDetail2(String pro_name2) {
        this.itemDetail2 = pro_name2;
    }

    public void setItemDetail22(String itemDetail22) {
        this.itemDetail22 = itemDetail22;
    }

    public String getItemDetail22() {
        return itemDetail22;
    }

    public void setItemDetail23(String itemDetail23) {
        this.itemDetail23 = itemDetail23;
    }

    public String getItemDetail23() {
        return this.itemDetail23;
    }

    public String getItemPrice2() {
        return itemPrice2;
    }

    public void setItemPrice2(String price2) {
        this.itemPrice2 = price2;
    }

    public String getItemImage2() {
        return itemImage2;
    }

    public void setItemImage2(String pro_image2) {
        this.itemImage2 = pro_image2;
    }

    public String getItemPriceOrg2() {
        return itemPriceOrg2;
    }

    public void setItemPriceOrg2(String price_org2) {
        this.itemPriceOrg2 = price_org2;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    /**
     * Any int is accepted and returned; this class defines no named values for it.
     */
    public int getTypeNum() {
        return typeNum;
    }

    public void setTypeNum(int typeNum) {
        this.typeNum = typeNum;
    }

    public int getPositionNum() {
        return positionNum;
    }

    /**
     * No bounds check, so an old position stays until set again.
     */
    public void setPositionNum(int positionNum) {
        this.positionNum = positionNum;
    }
}
