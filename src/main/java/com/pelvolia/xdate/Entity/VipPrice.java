package com.pelvolia.xdate.Entity;

/**
 * One VIP plan shown on the upgrade screen: months, discount, price and price per day.
 */
public class VipPrice {

    /**
     * All four values are kept as display strings; no arithmetic is done on them here, and
     * formatting is left to the caller.
     */
    private String num;
    private String off;
    private String price;
    private String avgprice;

    public VipPrice(String num, String off, String price, String avgprice) {
        this.num = num;
        this.off = off;
        this.price = price;
        this.avgprice = avgprice;
    }

    public String getNum() {
        return num;
    }

    public String getOff() {
        return off;
    }

    public String getPrice() {
        return price;
    }

    public String getAvgprice() {
        return avgprice;
    }
}
