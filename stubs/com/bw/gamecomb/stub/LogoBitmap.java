/*
 * Stand-in for the publisher SDK's logo entry (not served by any registry here): an asset name and
 * how many seconds it shows.
 */
package com.bw.gamecomb.stub;

public class LogoBitmap {
    public String LogoName;
    public int showSeconds;

    LogoBitmap(String logoName, int showSeconds) {
        LogoName = logoName;
        this.showSeconds = showSeconds;
    }
}
