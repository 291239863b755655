/*
 * Holds one record's worth of text values as plain String fields: a topic, detail and picture
 * group, a time, date and location group, a group of bus-related values, and two parallel item
 * slots. Values arrive either all at once through the 27-argument constructor or one at a time
 * through setters on an instance made with the no-argument constructor. Nothing is parsed, checked
 * or derived, so each getter returns exactly what was last stored, including null.
 */
package com.gartafen.everwin;

public class searchs {


    /**
     * The topic, detail and picture group shares the object with the other groups, and no field
     * depends on another, so one instance can carry any mix of them.
     */
    private String newTopic;
    private String newDetail;
    private String newPic1;

    /**
     * Time and date are kept as text rather than date or time types, so sorting or arithmetic on
     * them needs parsing first.
     */
    private String shortTime;
    private String shortDate;
    private String location;



    private String busTo;
    private String joinStatus;


    /**
     * Rates, statuses and types are stored as raw text too, so any numeric use needs parsing by
     * the caller.
     */
    private String busID;
    private String busDate;
    private String busTime;
    private String fullrate;
    private String busDiver;
    private String busRoadStatus;
    private String dayType;
    private String busRemark;
    /**
     * newId is not a constructor parameter, so it stays null until setNewId is called, whichever
     * constructor made the object.
     */
    private String newId;
    /**
     * Slot 1 and slot 2 mirror each other field for field: ID, detail, price, image and the
     * original price declared below. The class holds exactly two item slots, with no list for
     * more.
     */
    private String itemID1;
    private String itemDetail1;
    private String itemPrice1;
    private String itemImage1;
    private String itemID2;
    private String itemDetail2;
    private String itemPrice2;
    private String itemImage2;


    /**
     * The original prices are separate strings from itemPrice1 and itemPrice2, and no code here
     * compares them or computes one from the other.
     */
    private String itemPriceOrg1;
    private String itemPriceOrg2;
    private String key1;

    /**
     * Arguments are matched purely by position, and all 27 are Strings, so swapping two of them
     * still compiles and silently stores values in the wrong fields. The order runs from newTopic
     * through the bus values, then slot 1 and slot 2 (ID, detail, price, image each), then the two
     * original prices, with key1 last.
     */
    public searchs(String newTopic, String newDetail, String newPic1, String shortTime, String shortDate, String location, String busTo, String joinStatus, String busID, String busDate, String busTime, String fullrate, String busDiver, String busRoadStatus, String dayType, String busRemark, String itemID1, String itemDetail1, String itemPrice1, String itemImage1, String itemID2, String itemDetail2, String itemPrice2, String itemImage2, String itemPriceOrg1, String itemPriceOrg2, String key1) {
        this.newTopic = newTopic;
        this.newDetail = newDetail;
        this.newPic1 = newPic1;


        this.shortTime = shortTime;
        this.shortDate = shortDate;
        this.location = location;
        this.busTo = busTo;
        this.joinStatus = joinStatus;
        this.busID= busID;
        this.busDate= busDate;
        this.busTime= busTime;
        this.fullrate= fullrate;
        this.busDiver= busDiver;
        this.busRoadStatus= busRoadStatus;
        this.dayType= dayType;
        this.busRemark= busRemark;
        this.itemID1= itemID1;
        this.itemDetail1= itemDetail1;
        this.itemPrice1= itemPrice1;
        this.itemImage1= itemImage1;
        this.itemID2= itemID2;
        this.itemDetail2= itemDetail2;
        this.itemPrice2= itemPrice2;
        this.itemImage2= itemImage2;
        this.itemPriceOrg1= itemPriceOrg1;
        this.itemPriceOrg2= itemPriceOrg2;
        this.key1= key1;


    }

    public String getNewTopic() {
        return newTopic;
    }

    /**
     * Setters overwrite without any check and accept null or empty text.
     */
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
     * Returns null unless setNewId has been called, since neither constructor sets this field.
     */
    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    /**
     * Leaves every field null; callers using this constructor must fill the fields they later read
     * through the setters.
     */
    public searchs() {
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

    public void setItemID1(String itemID1) {
        this.itemID1 = itemID1;
    }

    public String getItemDetail1() {
        return itemDetail1;
    }

    public void setItemDetail1(String itemDetail1) {
        this.itemDetail1 = itemDetail1;
    }

    public String getItemPrice1() {
        return itemPrice1;
    }

    public void setItemPrice1(String itemPrice1) {
        this.itemPrice1 = itemPrice1;
    }

    public String getItemImage1() {
        return itemImage1;
    }

    public void setItemImage1(String itemImage1) {
        this.itemImage1 = itemImage1;
    }

    public String getItemPriceOrg1() {
        return itemPriceOrg1;
    }

    public void setItemPriceOrg1(String itemPriceOrg1) {
        this.itemPriceOrg1 = itemPriceOrg1;
    }

    public String getItemID2() {
        return itemID2;
    }

    public void setItemID2(String itemID2) {
        this.itemID2 = itemID2;
    }

    public String getItemDetail2() {
        return itemDetail2;
    }

    public void setItemDetail2(String itemDetail2) {
        this.itemDetail2 = itemDetail2;
    }

    public String getItemPrice2() {
        return itemPrice2;
    }

    public void setItemPrice2(String itemPrice2) {
        this.itemPrice2 = itemPrice2;
    }

    public String getItemImage2() {
        return itemImage2;
    }

    public void setItemImage2(String itemImage2) {
        this.itemImage2 = itemImage2;
    }

    public String getItemPriceOrg2() {
        return itemPriceOrg2;
    }

    public void setItemPriceOrg2(String itemPriceOrg2) {
        this.itemPriceOrg2 = itemPriceOrg2;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }
}
