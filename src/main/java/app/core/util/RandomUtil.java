/*
 * One shared java.util.Random instance for any caller to draw from.
 */
package app.core.util;

import java.util.Random;

public class RandomUtil {
    public static Random random = new Random();
}
