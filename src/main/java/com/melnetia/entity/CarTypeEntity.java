/*
 * Plain holder for a series or model name and id, plus a selection flag that starts false.
 */
package com.melnetia.entity;

public class CarTypeEntity {
    /**
     * 车系或车型名称
     */
    public String chexi_chengxing_name;
    /**
     * 车系或车型id
     */
    public String chexing_id;
    /**
     * 是否选中
     */
    public boolean Ischecked = false;
}
