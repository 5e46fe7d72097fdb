/*
 * Draws 2000 values from each RandomUtils helper and checks that every one stays within its
 * half-open bounds.
 */
package app.ranking;

import static org.junit.Assert.*;

import org.junit.Test;

public class RandomUtilsTest {
    @Test
    public void drawsStayWithinTheirBounds() {
        for (int i = 0; i < 2000; i++) {
            int inRange = RandomUtils.nextInRange(-100, 200);
            assertTrue(inRange >= -100 && inRange < 200);
            int below = RandomUtils.nextBelow(7);
            assertTrue(below >= 0 && below < 7);
        }
    }
}
