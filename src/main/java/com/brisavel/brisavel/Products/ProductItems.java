/*
 * Holds one product as strings, all set once by the constructor and read through getters with no
 * checks or conversion.
 */
package com.brisavel.brisavel.Products;

public class ProductItems {
    /**
     * price1 to price4 back spinner positions 0 to 3 in ProductAdapter; unit_name picks the label
     * set, and a package_quantity of "1" shows the row as out of stock.
     */
    private String id, name, image, price1, price2, price3, price4, package_quantity, unit_name;

    public ProductItems(String id, String name, String image, String price1, String price2, String price3, String price4, String package_quantity, String unit_name) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.price1 = price1;
        this.price2 = price2;
        this.price3 = price3;
        this.price4 = price4;
        this.package_quantity = package_quantity;
        this.unit_name = unit_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }

    public String getPrice3() {
        return price3;
    }

    public String getPrice4() {
        return price4;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getPackage_quantity() {
        return package_quantity;
    }
}
