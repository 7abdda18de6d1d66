/*
 * Checks that letterSample returns exactly the requested number of ASCII letters and digits.
 */
package org.landanor.framework.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void letterSampleHasLettersAndDigitsOnly() {
        String sample = StringUtils.letterSample(200);
        assertTrue(sample, sample.matches("[A-Za-z0-9]{200}"));
    }
}
