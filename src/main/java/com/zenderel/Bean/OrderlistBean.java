/*
 * Serializable holder for a list of orders; each OrderBean keeps one goods item's image, ids, name
 * and price, all as strings.
 */
package com.zenderel.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderlistBean implements Serializable {

    public class OrderBean implements Serializable{
        public String goodsImg;
        public String goodsId;
        public String orderId;
        public String goodsName;
        public String goodsPrice;
    }

    public ArrayList<OrderBean> orderList;
}
