/*
 * Labels a chat line's sender from its first point: an x of at most 85 gives "bot", a larger x
 * gives "me", and no points gives an empty string.
 */
package e.memeimessage.app.util;

import android.graphics.Point;

public class ChatImageImportUtils {

    public static String DetectSenderByPoints(Point[] lines){
        Point[] points = new Point[2];
        points[0] = new Point(85, 61);
        if(lines.length > 0){
            if(lines[0].x <= points[0].x){
                return "bot";
            }else{
                return "me";
            }
        }
        return "";
    }
}
