/*
 * Holds one offer as four strings taken from the offer list response (id, display code, percentage
 * and description), exposed through getters.
 */
package com.brisavel.brisavel.Cart;

public class OfferItems {

    private String id, perc, desc, code;

    /**
     * The argument order is id, code, percentage, description.
     */
    public OfferItems(String id, String code, String perc, String desc) {

        this.id = id;
        this.perc = perc;
        this.desc = desc;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getPerc() {
        return perc;
    }

    public String getDesc() {
        return desc;
    }

}
