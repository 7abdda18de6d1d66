/*
 * Tests Maps, a builder for String-keyed maps. newMap runs a lambda on a fresh builder, and
 * addData runs one on a given map and returns that same instance. The converters in the tests turn
 * a User into map entries: expose limits the fields, map renames a field or transforms its value,
 * mask copies fields into the outer map, and putList converts each list element. User's fields are
 * private with no getters, so the converters must read the fields directly. JSON output and
 * parsing are checked, including the error on malformed input.
 */
package org.landanor.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.landanor.framework.exception.IllegalTemplateError;

public class MapsTest {

    public static class User {
        private String name;
        private Integer age;

        User(String name, Integer age) {
            this.name = name;
            this.age = age;
        }
    }

    /**
     * Takes keys and values alternately; an odd count throws ArrayIndexOutOfBoundsException on the
     * missing value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int index = 0; index < pairs.length; index += 2) {
            map.put((String) pairs[index], pairs[index + 1]);
        }
        return map;
    }

    @Test
    public void builderPutsRemovesCopiesAndAddsToAGivenMap() {
        // remove("b") cancels the earlier put, so only a and c remain.
        assertEquals(map("a", 1, "c", 3), Maps.newMap(b -> b.put("a", 1).put("b", 2).remove("b")
                .putAll(Collections.singletonMap("c", 3))));

        Map<String, Object> origin = map("a", 1);
        assertSame(origin, Maps.addData(origin, b -> b.put("b", 2)));
        assertEquals(map("a", 1, "b", 2), origin);
    }

    @Test
    public void convertersExposeRenameAndMapFields() {
        User ann = new User("ann", 3);
        User bob = new User("bob", 4);
        assertEquals(map("user", map("userName", "ann")),
                Maps.newMap(b -> b.put("user", ann, c -> c.expose("name").map("name", "userName"))));
        // Without expose all fields are copied; age is transformed from 3 to 4 and name is
        // renamed.
        assertEquals(map("userName", "ann", "age", 4),
                Maps.newMap(b -> b.mask(ann, c -> c.map("name", "userName").map("age", v -> (Integer) v + 1))));
        assertEquals(map("users", Arrays.asList(map("name", "ann"), map("name", "bob"))),
                Maps.newMap(b -> b.putList("users", Arrays.asList(ann, bob), c -> c.expose("name"))));
    }

    @Test
    public void jsonInAndOut() {
        assertEquals("{\"userName\":\"ann\"}",
                Maps.newJsonString(b -> b.mask(new User("ann", null), c -> c.expose("name").map("name", "userName"))));
        assertEquals(map("a", 1), Maps.fromJson("{\"a\":1}"));
        try {
            Maps.fromJson("{\"a\":");
            fail("no exception");
        } catch (IllegalTemplateError expected) {
        }
    }
}
