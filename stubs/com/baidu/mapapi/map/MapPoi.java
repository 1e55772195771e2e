// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi): a point of interest of the base
// map. The stand-in draws no base map, so none is ever clicked.
package com.baidu.mapapi.map;

public final class MapPoi {
}
