/*
 * Parses JSON text with one shared ObjectMapper, and callers check the result for false or null
 * instead of catching exceptions.
 */
package com.we.task.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Jackson helpers; a text that can't be read gives false or null rather than an exception.
 */
public class JsonUtil {
    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Null, empty or whitespace-only text fails before any parsing.
     */
    public static boolean validate(String json) {
        if (!StringUtils.hasText(json)) {
            return false;
        }
        try {
            // Accepts any JSON value, not only an object, and the parsed tree is discarded.
            MAPPER.readTree(json);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            // Logs the target type and the parser message, then returns null, so an HTML page
            // reads as an absent value.
            log.warn("not a {}: {}", clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Overload for generic targets, such as a List of entities, which a plain Class can't express.
     */
    public static <T> T toObject(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            log.warn("not a {}: {}", type.getType(), e.getMessage());
            return null;
        }
    }
}
