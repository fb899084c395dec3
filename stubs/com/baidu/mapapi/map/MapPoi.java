// Stand-in for the Baidu map SDK (a map renderer; not served by any registry): a tapped point of interest (never produced by this stand-in).
package com.baidu.mapapi.map;

public class MapPoi {
}
