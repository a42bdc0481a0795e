/*
 * Three linear scans that each return the element with the smallest date field: getInvalidDate for
 * the two package lists and getEndDate for rentals. A null or empty list gives null. The
 * comparison is strict, so on a tie the element at the lowest index wins.
 */
package app.net.client;

import java.util.List;

import net.zaltatro.uuwifi.bean.ApiDevicePkgBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;

public class PackageSelector {

    /**
     * 获取最早到期的套餐
     */
    public static ApiDevicePkgBean.SuitesBean selectEarliestSuite(List<ApiDevicePkgBean.SuitesBean> suites) {
        ApiDevicePkgBean.SuitesBean earliestPkg = null;
        if (suites != null && suites.size() >= 1) {
            // Seeding with the first element makes the i = 0 comparison a no-op; for example,
            // dates [5, 3, 3] select index 1.
            earliestPkg = suites.get(0);
            for (int i = 0; i < suites.size(); i++) {
                if (suites.get(i).getInvalidDate() < earliestPkg.getInvalidDate())
                    earliestPkg = suites.get(i);
            }
        }
        return earliestPkg;
    }

    /**
     * 获取设备流量套餐中最早到期的套餐
     */
    public static DeviceFlowInfoBean.PkgInfosBean.DBean selectEarliestDevicePkg(List<DeviceFlowInfoBean.PkgInfosBean.DBean> pkgList) {
        DeviceFlowInfoBean.PkgInfosBean.DBean earliestPkg = null;
        if (pkgList != null && pkgList.size() >= 1) {
            // Same scan as selectEarliestSuite, over device flow packages.
            earliestPkg = pkgList.get(0);
            for (int i = 0; i < pkgList.size(); i++) {
                if (pkgList.get(i).getInvalidDate() < earliestPkg.getInvalidDate()) {
                    earliestPkg = pkgList.get(i);
                }
            }
        }
        return earliestPkg;
    }

    /**
     * 租用设备，查找租期最近的租用设备
     */
    public static DeviceFlowInfoBean.RentListBean selectEarliestRent(List<DeviceFlowInfoBean.RentListBean> rentList) {
        DeviceFlowInfoBean.RentListBean earliestRent = null;
        if (rentList != null && rentList.size() >= 1) {
            // Same scan, keyed on end date instead of invalid date.
            earliestRent = rentList.get(0);
            for (int i = 0; i < rentList.size(); i++) {
                if (rentList.get(i).getEndDate() < earliestRent.getEndDate())
                    earliestRent = rentList.get(i);
            }
        }
        return earliestRent;
    }
}
