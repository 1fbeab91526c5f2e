/*
 * Carries a paged result: data has bad, image, goods, count, nowPage and totalPage as Strings, and
 * a result list of e_id, evaluate, created, nickname, photo and an image list. ManDetailBean
 * declares its own nested EvaluateBean, which shadows this one inside that class.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class EvaluateBean {

    public String status;
    public String msg;
    public DataBean data;

    public class DataBean {

        public String bad;
        public String image;
        public String goods;
        public String count;
        public String nowPage;
        public String totalPage;
        public List<ResultBean> result;

        public class ResultBean {

            public String e_id;
            public String evaluate;
            public String created;
            public String nickname;
            public String photo;
            public List<String> image;
        }
    }
}
