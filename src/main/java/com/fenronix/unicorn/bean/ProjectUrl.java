/*
 * Bundles the filter and paging values for a project query into one mutable object.
 */
package com.fenronix.unicorn.bean;

public class ProjectUrl {
    /**
     * The only constructor overwrites this default, so an instance always holds whatever cityid
     * the caller passed, even null.
     */
    public String cityid = "110100";
    //品类
    public int oi_id;
    //分页
    public int page;
    //排序方法
    public String orderby;
    //hair长度
    public int hair;
    //性别
    public int sex;
    //type类型
    public int ot_id;
    //op_id价格区间
    public int op_id;
    //style风格
    public int style;
    public int price;

    public ProjectUrl(String cityid, int oi_id, int page, String orderby, int hair,
                      int sex, int ot_id, int op_id, int style, int price) {
        this.cityid = cityid;
        this.oi_id = oi_id;
        this.page = page;
        this.orderby = orderby;
        this.hair = hair;
        this.sex = sex;
        this.ot_id = ot_id;
        this.op_id = op_id;
        this.style = style;
        this.price = price;
    }

    /**
     * Reassigns every field except op_id, which keeps the value from the constructor or from an
     * earlier direct assignment.
     */
    public void reset(String cityid, int oi_id, int page, String orderby, int hair,
                      int sex, int ot_id, int style, int price) {
        this.cityid = cityid;
        this.oi_id = oi_id;
        this.page = page;
        this.orderby = orderby;
        this.hair = hair;
        this.sex = sex;
        this.ot_id = ot_id;
        this.style = style;
        this.price = price;
    }
}
