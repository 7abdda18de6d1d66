/*
 * Builds and completes beans through Jackson. fillDefault fills null fields annotated with
 * DefaultValue. The create methods deserialize either a JSON template, with single quotes turned
 * into double quotes, or a map built by a Maps.Appender, round-tripped through JSON text. The Safe
 * variants log failures at debug level and return null; the plain ones throw IOException.
 */
package org.landanor.framework.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.stream.Stream;

import org.landanor.framework.annotation.DefaultValue;
import org.landanor.framework.logger.Logging;

/**
 * provider the create instance method
 *
 */
public class BeanUtils {

	public static void fillDefault(Object src) {
		// Only fields declared on src's own class are visited, not inherited ones; a null src
		// throws NullPointerException.
		Stream.of(src.getClass().getDeclaredFields()).forEach((field) -> {
			field.setAccessible(true);

			if (!field.isAnnotationPresent(DefaultValue.class)) return;

			DefaultValue defaultValue = field.getAnnotation(DefaultValue.class);
			// Primitive fields read back as boxed, non-null values, so they are never filled.
			try {
				//如果有值，不处理
				if (field.get(src) != null) return;
				if (field.getType() == String.class) {
					field.set(src, defaultValue.value());
				}else if (field.getType() == Integer.class) {
					// A value that is not a number, such as "abc", throws NumberFormatException,
					// which the catch below does not handle, so it reaches the caller.
					field.set(src, Integer.valueOf(defaultValue.value()));
				}else if (field.getType() == Float.class) {
					field.set(src, Float.valueOf(defaultValue.value()));
				}else if (field.getType() == Double.class) {
					field.set(src, Double.valueOf(defaultValue.value()));
				}else if (field.getType() == Long.class) {
					field.set(src, Long.valueOf(defaultValue.value()));
				}else if (field.getType() == Short.class) {
					field.set(src, Short.valueOf(defaultValue.value()));
				}else {
					// Any other type is read as JSON with single quotes replaced, e.g. {'a':1}
					// becomes {"a":1}. The resulting object is then filled recursively before
					// being assigned.
					String json = defaultValue.value().replaceAll("\'", "\\\"");
					Object inner = new ObjectMapper().readValue(json, field.getType());
					fillDefault(inner);
					field.set(src, inner);
				}
			}catch (IllegalAccessException | IOException e) {
				Logging.d(e);
			}
		});
	}

	public static <T> T createInSafe(Class<T> type, String json, Object... params) {
		try {
			if (params.length == 0) {
				return new ObjectMapper().readValue(json.replaceAll("\'", "\\\""), type);
			}else {
				// Formatting runs before quote replacement, so single quotes inside the
				// substituted values also become double quotes.
				return new ObjectMapper().readValue(String.format(json, params).replaceAll("\'", "\\\""), type);
			}
		}catch(IOException e) {
			Logging.d(e);
			return null;
		}
	}

	public static <T> T createInSafe(Class<T> type, Maps.Appender appender) {
		Map<String,Object> data = Maps.newMap(appender);
		ObjectMapper mapper = new ObjectMapper();
		try {
			// The round trip through JSON text lets Jackson map the keys onto the bean's
			// properties.
			return mapper.readValue(mapper.writeValueAsString(data), type);
		} catch (IOException e) {
			Logging.d(e);
			return null;
		}
	}

	public static <T> T create(Class<T> type, String json, Object... params) throws IOException{
		if (params.length == 0) {
			return new ObjectMapper().readValue(json.replaceAll("\'", "\\\""), type);
		}else {
			return new ObjectMapper().readValue(String.format(json, params).replaceAll("\'", "\\\""), type);
		}
	}

	public static <T> T create(Class<T> type, Maps.Appender appender) throws IOException {
		Map<String,Object> data = Maps.newMap(appender);
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(mapper.writeValueAsString(data), type);
	}
}
