/*
 * Holds the shop home response: a notice text, a list of banners and a list of categories under
 * data, plus code and reason. Unlike the login and package beans, onReason here does no lookup and
 * always formats code and reason into one string. DataBean and its two element classes implement
 * Serializable, so the data part can be written with Java serialization. Each element class has a
 * toString that lists its fields.
 */
package net.zaltatro.uuwifi.bean;

import net.zaltatro.uuwifi.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class ShopHomeCategoryBean implements BaseResponse {

    public String reason;
    /**
     * Null until assigned; callers reading data.shopBanList or data.cateList must handle a missing
     * data object first.
     */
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
        // Builds the text directly from the fields; for example, code 0 and an unset reason give
        // "code: 0, reason:null", with a space after the first colon but not after the second.
        return "code: " + code + ", reason:" + reason;
    }

    /**
     * Serializing a DataBean also writes both lists, which works only if the concrete List objects
     * are serializable as well as their elements.
     */
    public static class DataBean implements Serializable {
        public String shopNotice;
        /**
         * Both lists are null until assigned, and their getters return these same list objects.
         */
        public List<ShopBanListBean> shopBanList;
        public List<CateListBean> cateList;

        public String getShopNotice() {
            return shopNotice;
        }

        public void setShopNotice(String shopNotice) {
            this.shopNotice = shopNotice;
        }

        public List<ShopBanListBean> getShopBanList() {
            return shopBanList;
        }

        public void setShopBanList(List<ShopBanListBean> shopBanList) {
            this.shopBanList = shopBanList;
        }

        public List<CateListBean> getCateList() {
            return cateList;
        }

        public void setCateList(List<CateListBean> cateList) {
            this.cateList = cateList;
        }

        /**
         * One banner entry; its toString prints bannerId, bannerUrl, bannerName and bannerImg in
         * that order, without quotes around the strings.
         */
        public static class ShopBanListBean implements Serializable {
            @Override
            public String toString() {
                return "ShopBanListBean -> {" +
                        "bannerId=" + bannerId +
                        ", bannerUrl=" + bannerUrl +
                        ", bannerName=" + bannerName +
                        ", bannerImg=" + bannerImg +
                        '}';
            }

            public String bannerImg;
            public int bannerId;
            public String bannerName;
            public String bannerUrl;

            public String getBannerImg() {
                return bannerImg;
            }

            public void setBannerImg(String bannerImg) {
                this.bannerImg = bannerImg;
            }

            public int getBannerId() {
                return bannerId;
            }

            public void setBannerId(int bannerId) {
                this.bannerId = bannerId;
            }

            public String getBannerName() {
                return bannerName;
            }

            public void setBannerName(String bannerName) {
                this.bannerName = bannerName;
            }

            public String getBannerUrl() {
                return bannerUrl;
            }

            public void setBannerUrl(String bannerUrl) {
                this.bannerUrl = bannerUrl;
            }
        }

        /**
         * One category entry; its toString prints all five fields in the order cateImg, cateId,
         * cateIconImg, cateName, parentId.
         */
        public static class CateListBean implements Serializable {
            @Override
            public String toString() {
                return "CateListBean:{" +
                        "cateImg=" + cateImg +
                        ", cateId=" + cateId +
                        ", cateIconImg=" + cateIconImg +
                        ", cateName=" + cateName +
                        ", parentId=" + parentId +
                        '}';
            }

            public String cateImg;
            public int cateId;
            public String cateIconImg;
            public String cateName;
            public int parentId;

            public String getCateImg() {
                return cateImg;
            }

            public void setCateImg(String cateImg) {
                this.cateImg = cateImg;
            }

            public int getCateId() {
                return cateId;
            }

            public void setCateId(int cateId) {
                this.cateId = cateId;
            }

            public String getCateIconImg() {
                return cateIconImg;
            }

            public void setCateIconImg(String cateIconImg) {
                this.cateIconImg = cateIconImg;
            }

            public String getCateName() {
                return cateName;
            }

            public void setCateName(String cateName) {
                this.cateName = cateName;
            }

            public int getParentId() {
                return parentId;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }
        }
    }
}
