/*
 * Gson adapter for FeedbackCategory. Serializing writes the category's value as a JSON primitive,
 * and deserializing searches the enum constants for that value.
 */
package com.sylerel.medical.app.ui.features.qa_service.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import app.auth.FeedbackCategory
import java.lang.reflect.Type

/**
 * Writes and reads FeedbackCategory by its value property rather than the enum constant name.
 */
class ReportReasonAdapter : JsonSerializer<FeedbackCategory>, JsonDeserializer<FeedbackCategory> {

    override fun serialize(
        src: FeedbackCategory,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // The JSON holds only value, so the constant name never appears on the wire.
        return JsonPrimitive(src.value)
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FeedbackCategory {
        // A number or boolean primitive is read as its text, so it matches only a value with that
        // same text.
        val value = json.asString
        // Takes the first constant in declaration order when values repeat. An unknown value
        // throws, which fails the whole parse.
        return FeedbackCategory.values().firstOrNull { it.value == value }
            ?: throw JsonParseException("Unknown value: $value")
    }
}
