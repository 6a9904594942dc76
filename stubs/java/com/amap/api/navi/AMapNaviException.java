// Stand-in for the navigation engine's checked exception (thrown on a bad overlay setting).
package com.amap.api.navi;

public class AMapNaviException extends Exception {
    public AMapNaviException(String message) {
        super(message);
    }
}
