// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings): the map's gesture switches.
package com.baidu.mapapi.map;

import standin.map.Gestures;

public final class UiSettings extends Gestures {
}
