/*
 * A product record whose identity is its id alone.
 */
package com.galmeto.meshow.struct;

public class ProductInfo {

    public int id;
    public String title;
    public int price;
    public int status;
    public int type;
    public int count;

    /**
     * Two products with id 7 but different prices are equal, and hashCode returns 7 for both, so a
     * HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ProductInfo.class != o.getClass()) return false;

        ProductInfo that = (ProductInfo) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        return id;
    }
}
