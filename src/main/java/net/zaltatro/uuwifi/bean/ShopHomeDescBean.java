/*
 * Holds the response for a product listing: a product count and a list of product entries under
 * data, plus code and reason. onReason always formats code and reason together, without any
 * lookup. Each ProductListBean keeps raw numbers and adds three getters that turn them into
 * display text. Two of them format prices through StringUtils with the pattern "0.00" and prefix
 * the ￥ sign. The third builds a sold-count label read from string resources through the
 * application context held by app.util.AppUtils.
 */
package net.zaltatro.uuwifi.bean;

import net.zaltatro.uuwifi.bean.BaseResponse;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.shanyu.R;

public class ShopHomeDescBean implements BaseResponse {

    public String reason;
    public DataBean data;
    public int code;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String onReason() {
        // For example, code 0 with reason null yields "code: 0, reason:null", since string
        // concatenation prints null as the word null.
        return "code: " + code + ", reason:" + reason;
    }

    public static class DataBean implements Serializable {
        /**
         * Stored separately from productList; nothing here keeps it equal to the list size.
         */
        public int productCount;
        public List<ProductListBean> productList;

        public int getProductCount() {
            return productCount;
        }

        public void setProductCount(int productCount) {
            this.productCount = productCount;
        }

        public List<ProductListBean> getProductList() {
            return productList;
        }

        public void setProductList(List<ProductListBean> productList) {
            this.productList = productList;
        }

        public static class ProductListBean implements Serializable {
            @Override
            public String toString() {
                // String fields are wrapped in single quotes and numeric ones are not, so a null
                // productName prints as 'null'.
                return "ProductListBean{" +
                        "itemId=" + itemId +
                        ", productId=" + productId +
                        ", salePrice=" + salePrice +
                        ", originalImg='" + originalImg + '\'' +
                        ", saleCount=" + saleCount +
                        ", smarketPrice=" + smarketPrice +
                        ", cateId1=" + cateId1 +
                        ", thumbImg='" + thumbImg + '\'' +
                        ", productNum='" + productNum + '\'' +
                        ", productName='" + productName + '\'' +
                        '}';
            }

            public int itemId;
            public int productId;
            /**
             * Prices are floats; getSalePrice and getSmarketPrice return the raw values, while
             * getShowSalePrice and getShowSmarketPrice give the display text.
             */
            public float salePrice;
            public String originalImg;
            public String productName;
            public int saleCount;
            public float smarketPrice;
            public int cateId1;
            public String thumbImg;
            public String productNum;

            public int getItemId() {
                return itemId;
            }

            public void setItemId(int itemId) {
                this.itemId = itemId;
            }

            public int getProductId() {
                return productId;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }

            public float getSalePrice() {
                return salePrice;
            }

            public void setSalePrice(float salePrice) {
                this.salePrice = salePrice;
            }

            public String getOriginalImg() {
                return originalImg;
            }

            public void setOriginalImg(String originalImg) {
                this.originalImg = originalImg;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public int getSaleCount() {
                return saleCount;
            }

            public void setSaleCount(int saleCount) {
                this.saleCount = saleCount;
            }

            public float getSmarketPrice() {
                return smarketPrice;
            }

            public void setSmarketPrice(float smarketPrice) {
                this.smarketPrice = smarketPrice;
            }

            public int getCateId1() {
                return cateId1;
            }

            public void setCateId1(int cateId1) {
                this.cateId1 = cateId1;
            }

            public String getThumbImg() {
                return thumbImg;
            }

            public void setThumbImg(String thumbImg) {
                this.thumbImg = thumbImg;
            }

            public String getProductNum() {
                return productNum;
            }

            public void setProductNum(String productNum) {
                this.productNum = productNum;
            }

            /**
             * Passes the float and the pattern "0.00" to StringUtils.formatWithPattern and puts
             * the fullwidth ￥ sign before whatever text comes back; getShowSalePrice does the same
             * for salePrice.
             */
            public  String getShowSmarketPrice() {
                return "￥" + StringUtils.formatWithPattern("0.00", smarketPrice);
            }

            public  String getShowSaleCount() {
                // Needs AppUtils.getContext() to return a usable context when called. The result
                // is the resource text for sold_count, then a colon, then the number, for example
                // label:12 when saleCount is 12.
                return AppUtils.getContext().getString(R.string.sold_count) + ":" + saleCount;
            }

            public  String getShowSalePrice() {
                return "￥" + StringUtils.formatWithPattern("0.00", salePrice);
            }
        }
    }
}
