/*
 * Stand-in for the publisher SDK (not served by any registry here): lists the splash logos that
 * are in the app's assets folder "logos", in name order. A name ends in its seconds, such as
 * "1-red-2s.png" for two seconds; a name without them shows for one second.
 */
package com.bw.gamecomb.stub;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameCombSDK {
    private static final Pattern SECONDS = Pattern.compile("(\\d+)s\\.\\w+$");
    private static final GameCombSDK sInstance = new GameCombSDK();
    private static String sLogoFolder = "logos";

    public static GameCombSDK getInstance() {
        return sInstance;
    }

    /**
     * @return the logos, or null when there are none
     */
    public Iterator<LogoBitmap> getLogoBitmap(Context context) {
        String[] names;
        try {
            names = context.getAssets().list(sLogoFolder);
        } catch (IOException e) {
            return null;
        }
        if (names == null || names.length == 0) {
            return null;
        }
        Arrays.sort(names);
        List<LogoBitmap> logos = new ArrayList<>();
        for (String name : names) {
            Matcher matcher = SECONDS.matcher(name);
            logos.add(new LogoBitmap(sLogoFolder + "/" + name, matcher.find() ? Integer.parseInt(matcher.group(1)) : 1));
        }
        return logos.iterator();
    }
}
