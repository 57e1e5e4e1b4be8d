package com.brisavel.brisavel.Orders;

/**
 * Holds one product of an order as strings. deliveries is the unit family (for example "Kg" or
 * "Piece") and days the size code "1" to "4" that picks the pack label.
 */
public class SubscribeItems {
    private String deliveries, name, price, quantity, image, id, start_date, unit_name, days;

    public SubscribeItems(String deliveries, String name, String price, String quantity, String image, String id, String start_date, String unit_name, String days) {
        this.deliveries = deliveries;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.image = image;
        this.id = id;
        this.start_date = start_date;
        this.unit_name = unit_name;
        this.days = days;
    }

    public String getDeliveries() {
        return deliveries;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImage() {
        return image;
    }

    public String getDays() {
        return days;
    }
}
