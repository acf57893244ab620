package com.dalvilix.mybus.model;

/**
 * 搜索到的一条线路，与线路列表的线路同样字段
 */
public class LinesResultModel extends BusLinesModel {
}
