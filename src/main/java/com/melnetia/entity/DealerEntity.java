/*
 * Public-field holder for one dealer store's id, name and address, with a selection flag that
 * defaults to false.
 */
package com.melnetia.entity;

public class DealerEntity {

    /**
     * 门店id
     */
     public int  id;
    /**
     * 门店名称
     */
    public String name;
    /**
     * 地址
     */
    public String address;
    /**
     * 是否被选中
     */
    public boolean Ischecked = false;

}
