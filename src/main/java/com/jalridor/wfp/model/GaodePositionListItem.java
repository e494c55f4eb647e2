/*
 * One place entry holding address, name, coordinates, a PoiItemDetail from the imported map
 * services library, and three UI flags that default to false.
 */
package com.jalridor.wfp.model;

import com.amap.api.services.poisearch.PoiItemDetail;

/**
 * 每个地点的信息
 *
 */
public class GaodePositionListItem {
    public String status;
    public String total;
    public String message;
    public String address;
    public String name;
    /**
     * These are boxed Doubles, so the coordinates are null until set, and unboxing them in that
     * state throws NullPointerException.
     */
    public Double lontitude;
    public Double latitude;
    public boolean select = false; //是否被选择
    public boolean load = false; //是否显示向下箭头
    public boolean spec = false; //是否显示查看详情按钮
    public PoiItemDetail itemDetail;
}
