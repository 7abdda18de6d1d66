/*
 * Exercises BeanUtils: fillDefault fills null fields from their @DefaultValue strings converted to
 * the field's type, including a nested object parsed from single-quoted JSON. create builds a bean
 * from a formatted template or from a map-builder lambda. createInSafe returns null on malformed
 * JSON where create throws IOException.
 */
package org.landanor.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.landanor.framework.annotation.DefaultValue;

public class BeanUtilsTest {

    public static class Address {
        public String city;
        @DefaultValue("0")
        public Integer zip;
    }

    public static class Bean {
        @DefaultValue("ann")
        public String name;
        @DefaultValue("3")
        public Integer age;
        @DefaultValue("1.5")
        public Double score;
        @DefaultValue("7")
        public Long id;
        /**
         * A field that is already non-null keeps its value; the annotation is not applied.
         */
        @DefaultValue("unused")
        public String given = "given";
        public String plain;
        /**
         * The default is parsed as JSON into an Address; the check on zip requires Address's own
         * default to be filled too, so "0" becomes 0.
         */
        @DefaultValue("{'city':'Oslo'}")
        public Address address;
    }

    @Test
    public void fillDefaultSetsOnlyNullAnnotatedFields() {
        Bean bean = new Bean();
        BeanUtils.fillDefault(bean);
        assertEquals("ann", bean.name);
        assertEquals(Integer.valueOf(3), bean.age);
        assertEquals(Double.valueOf(1.5), bean.score);
        assertEquals(Long.valueOf(7), bean.id);
        assertEquals("given", bean.given);
        assertNull(bean.plain);
        assertEquals("Oslo", bean.address.city);
        assertEquals(Integer.valueOf(0), bean.address.zip);
    }

    @Test
    public void createFromTemplateOrAppender() throws IOException {
        // The template is filled format-style before parsing, so "%d" with 4 yields age 4.
        Bean bean = BeanUtils.create(Bean.class, "{'name':'%s','age':%d}", "bob", 4);
        assertEquals("bob", bean.name);
        assertEquals(Integer.valueOf(4), bean.age);
        assertEquals("cy", BeanUtils.create(Bean.class, b -> b.put("name", "cy")).name);
    }

    @Test
    public void badJsonGivesNullInSafeAndThrowsOtherwise() {
        // Truncated JSON gives null here, while the same input below must throw IOException.
        assertNull(BeanUtils.createInSafe(Bean.class, "{'name':"));
        try {
            BeanUtils.create(Bean.class, "{'name':");
            fail("no exception");
        } catch (IOException expected) {
        }
    }
}
