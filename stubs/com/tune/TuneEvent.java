/*
 * Stand-in for the Tune (MAT) attribution SDK (not served): an event with its revenue, currency
 * and attributes.
 */
package com.tune;

public class TuneEvent {
    private final String name;
    private double revenue;
    private String currencyCode, attribute1, attribute2, advertiserRefId;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }

    public TuneEvent withAttribute2(String attribute2) {
        this.attribute2 = attribute2;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    @Override
    public String toString() {
        return name + " revenue=" + revenue + " currency=" + currencyCode + " attribute1=" + attribute1
                + " attribute2=" + attribute2 + " advertiserRefId=" + advertiserRefId;
    }
}
