/*
 * Plain holder for an order's currency, amount, order id and product id. The fields are public and
 * also have getters and setters, so both kinds of access reach the same value.
 */
package com.synetec.heroes.tpsdk.googleplay;

/**
 * The game's order, sent with a purchase as its developer payload.
 */
public class GPOrderInfo {
    public String currency;
    /**
     * amount is a float, so a price such as 0.1 is kept as the nearest float value and not
     * exactly.
     */
    public float amount;
    public String orderId;
    public String productId;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
