/*
 * Holds a craftsman count and list, reusing StudioDetail's CraftsmanBean, so a change to that
 * class alters this shape too.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class StudioDetailCraftman {
    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String total_craftsman;
        public List<StudioDetail.DataBean.CraftsmanBean> craftsman;
    }
}
