/*
 * Plain holder for four strings: the order and product ids, plus the purchase JSON and its
 * signature, which Purchase exposes as getOriginalJson and getSignature.
 */
package com.synetec.heroes.tpsdk.googleplay;

/**
 * A purchase as Lua receives it, for the game's server to check.
 */
public class GPResult {
    private String orderId;
    private String productId;
    /**
     * Must stay the exact string the store signed. The signature is checked against its bytes, so
     * any reformatting makes it fail.
     */
    private String originalJson;
    private String signature;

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

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
