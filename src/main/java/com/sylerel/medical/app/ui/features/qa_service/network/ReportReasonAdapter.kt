package com.sylerel.medical.app.ui.features.qa_service.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import j0.ReportReason
import java.lang.reflect.Type

/**
 * Writes and reads ReportReason by its value property rather than the enum constant name.
 */
class ReportReasonAdapter : JsonSerializer<ReportReason>, JsonDeserializer<ReportReason> {

    override fun serialize(
        src: ReportReason,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonPrimitive(src.value)
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ReportReason {
        val value = json.asString
        // A value that matches no constant fails the whole parse rather than becoming null.
        return ReportReason.values().firstOrNull { it.value == value }
            ?: throw JsonParseException("Unknown value: $value")
    }
}
