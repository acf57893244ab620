package com.dalvilix.mybus.model;

/**
 * 集团的一条线路，与线路列表的线路同样字段
 */
public class JiTuanLinesModel extends BusLinesModel {
}
