/*
 * Integer codes naming three video formats: F4V, MP4 and M3U8.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

/**
 * goots video type
 */
public interface GootsVideoTypeConstants {
    int TYPE_F4V = 1;
    int TYPE_MP4 = 2;
    int TYPE_M3U8 = 6;
}
