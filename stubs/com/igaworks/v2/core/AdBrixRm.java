/*
 * Stand-in for IGAW AdBrix Remastered's commerce models (com.igaworks.v2.core.AdBrixRm): plain
 * holders of what a purchase event carries; AbxCommon writes them out.
 */
package com.igaworks.v2.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdBrixRm {

    /**
     * Only KR_KRW exists here; the SDK's Currency also lists other currencies.
     */
    public enum Currency {
        KR_KRW
    }

    public enum CommercePaymentMethod {
        MobilePayment
    }

    public static class CommerceCategoriesModel {
        private String category;

        public CommerceCategoriesModel setCategory(String category) {
            this.category = category;
            return this;
        }

        @Override
        public String toString() {
            return String.valueOf(category);
        }
    }

    public static class AttrModel {
        private final Map<String, Object> attrs = new LinkedHashMap<>();

        public AttrModel setAttrs(String key, String value) {
            attrs.put(key, value);
            return this;
        }

        public AttrModel setAttrs(String key, long value) {
            attrs.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return attrs.toString();
        }
    }

    public static class CommonProperties {
        public static class Purchase {
            private AttrModel attrModel;

            public Purchase setAttrModel(AttrModel attrModel) {
                this.attrModel = attrModel;
                return this;
            }

            @Override
            public String toString() {
                return String.valueOf(attrModel);
            }
        }
    }

    public static class CommerceProductModel {
        private String productId;
        private String productName;
        private double price;
        private int quantity;
        private double discount;
        private Currency currency;
        private CommerceCategoriesModel category;
        private AttrModel attrModel;

        public CommerceProductModel setProductID(String productId) {
            this.productId = productId;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CommerceProductModel setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setCategory(CommerceCategoriesModel category) {
            this.category = category;
            return this;
        }

        public CommerceProductModel setAttrModel(AttrModel attrModel) {
            this.attrModel = attrModel;
            return this;
        }

        @Override
        public String toString() {
            return productId + "(" + productName + ") " + quantity + " x " + price + " " + currency
                    + " -" + discount + " " + category + " " + attrModel;
        }
    }
}
