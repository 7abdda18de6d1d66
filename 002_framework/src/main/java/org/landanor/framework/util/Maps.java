/*
 * Builds String-keyed maps and JSON through callbacks: an Appender receives a MapBuilder and
 * returns one, and that builder's map becomes the result. A Converter configures a DataConverter
 * that reflects over an object's declared fields, optionally renaming them, transforming values
 * with a Mapper, or limiting output to exposed names. mask, put and putList merge that flattened
 * map into the builder's data. addData writes into the caller's own map instead of a new one.
 */
package org.landanor.framework.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.landanor.framework.exception.IllegalTemplateError;
import org.landanor.framework.logger.Logging;

/**
 * provider the new data
 *
 */
public class Maps {

    public static Map<String, Object> newMap() {
        return new HashMap<>();
    }

    public static Map<String, Object> newMap(Appender appender) {
        // The map comes from whatever builder the appender returns; returning null throws
        // NullPointerException.
        return appender.onAppend(new MapBuilder()).toMap();
    }

    public static String newJsonString(Appender appender) {
        Map<String,Object> data = newMap(appender);
        try {
            return new ObjectMapper().writeValueAsString(data);
        }catch (JsonProcessingException exception) {
            Logging.d(exception);
            // On serialization failure, the empty JSON object text is returned.
            return "{}";
        }
    }

    /**
     * Parse errors are rethrown unchecked as IllegalTemplateError, and the map's value types are
     * those Jackson picks by default.
     */
    public static Map fromJson(String json) throws IllegalTemplateError {
        try {
            return new ObjectMapper().readValue(json, Map.class);
        }catch (IOException e) {
            throw new IllegalTemplateError(e);
        }
    }

    public static Map<String, Object> addData(Map<String, Object> origin, Appender appender) {
        // origin is mutated in place and the same instance is returned, so an unmodifiable map
        // fails on the first put.
        return appender.onAppend(new MapBuilder(origin)).toMap();
    }

    public static class MapBuilder{

        private Map<String,Object> data;

        public MapBuilder(Map<String, Object> data) {
            this.data = data;
        }

        public MapBuilder() {
            this.data = new HashMap<>();
        }

        public MapBuilder put(String key, Object object) {
            data.put(key, object);
            return this;
        }

        public MapBuilder putAll(Map<?, ?> srcData) {
            // Keys are stored by toString, so a null key throws NullPointerException.
            srcData.forEach((key, value) ->
                    data.put(key.toString(), value)
            );
            return this;
        }

        public MapBuilder remove(String key) {
            data.remove(key);
            return this;
        }

        public <T> MapBuilder put(String key, T src, Converter<T> mask) {
            // Stores src flattened into its own nested map under key.
            data.put(key, new MapBuilder().mask(src, mask).toMap());
            return this;
        }

        /**
         * Each element becomes a separate map, and the list of maps is stored under key.
         */
        public <T> MapBuilder putList(String key, List<T> srcList, Converter<T> convert) {
            List<Map<String,Object>> list = srcList.stream().map((src) ->
                    new MapBuilder().mask(src, convert).toMap()
            ).collect(Collectors.toList());
            data.put(key, list);
            return this;
        }

        public <T> MapBuilder mask(T src, Converter<T> mask) {
            // putAll overwrites any existing keys with the same names.
            data.putAll(mask.onConvert(new DataConverter<>(src)).toMap());
            return this;
        }

        public Map<String,Object> toMap() {
            return data;
        }
    }

    public static class DataConverter<T> {

        private T src;
        /**
         * dataMap holds value transformers by source field name, fieldMap holds source-to-output
         * names, and a non-empty expose limits output to those fields.
         */
        private Map<String, Mapper> dataMap;
        private Map<String, String> fieldMap;
        private Set<String> expose;

        public DataConverter(T src) {
            this.dataMap = new HashMap<>();
            this.fieldMap = new HashMap<>();
            this.expose = new HashSet<>();
            this.src = src;
        }

        public DataConverter<T> map(String fieldName, String convertName, Mapper map) {
            fieldMap.put(fieldName, convertName);
            // A null mapper records only the rename.
            if (map != null) {
                dataMap.put(fieldName, map);
            }
            return this;
        }

        public DataConverter<T> map(String fieldName, Mapper map) {
            return map(fieldName, fieldName, map);
        }

        public DataConverter<T> map(String fieldName, String convertName) {
            return map(fieldName, convertName, null);
        }

        public DataConverter<T> expose(String... fieldNames) {
            Stream.of(fieldNames).forEach(expose::add);
            return this;
        }

        public Map<String, Object> toMap() {
            Map<String,Object> result = new HashMap<>();
            Class clazz = src.getClass();
            // With nothing exposed, every declared field of src's runtime class is output, static
            // ones included, but not superclass fields.
            if (expose.size() == 0) {
                Stream.of(clazz.getDeclaredFields()).forEach((field) -> {
                    try{
                        field.setAccessible(true);
                        String fieldName = field.getName();
                        // If two fields rename to the same key, whichever is visited last wins.
                        result.put(fieldMap.getOrDefault(fieldName, fieldName),
                                dataMap.get(fieldName) == null ? field.get(src):
                                        dataMap.get(fieldName).onMap(field.get(src)));
                    }catch (SecurityException | IllegalAccessException e) {
                        // Access failures skip the field with a debug log, while Mapper exceptions
                        // go to the error log and also skip the field.
                        Logging.d("toMap ignore for Exception: %s", e);
                    }catch (Exception e) {
                        Logging.e(e);
                    }
                });
            }else {
                expose.stream().forEach((fieldName) -> {
                    try {
                        Field field = clazz.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        String convertName = fieldMap.get(fieldName) == null ? fieldName : fieldMap.get(fieldName);
                        result.put(convertName,
                                dataMap.get(fieldName) == null ? field.get(src):
                                        dataMap.get(fieldName).onMap(field.get(src)));
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // An unknown field name is still output, under its source name rather than
                        // its converted one, with a null value.
                        Logging.d("toMap ignore for Exception: %S", e);
                        result.put(fieldName, null);
                    }catch (Exception e) {
                        Logging.e(e);
                    }
                });
            }
            return result;
        }
    }

    /**
     * Callback that adds entries to a builder and returns the builder to use.
     */
    public interface Appender{
        MapBuilder onAppend(MapBuilder builder);
    }

    public interface Converter<T>{
        DataConverter<T> onConvert(DataConverter<T> convert);
    }

    /**
     * Transforms one field value; any exception it throws is logged and that field is left out.
     */
    public interface Mapper{
        Object onMap(Object object) throws Exception;
    }
}
