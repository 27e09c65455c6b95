package com.caltabex.pharmatool.db;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a forward sync reply {"d":[{"Col":value,...},...],"Error_MSG":"..."} as a stream, so a
 * full page of rows is never held as one JSON tree. Each row becomes an instance of the table's
 * entity class (plain EntObject when there is none) whose ContentValues hold the columns as sent,
 * each name in double quotes so the row can be inserted as it is.
 */
public class CustomDeserializer {

    public JSONResponse read(InputStream stream, String tableName) throws IOException {
        JSONResponse response = new JSONResponse();
        EntObject prototype = EntObject.getInstanceOf(tableName);
        Class<? extends EntObject> rowClass = prototype != null ? prototype.getClass() : EntObject.class;

        JsonReader reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        reader.setLenient(true);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("d".equals(name) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext())
                    response.d.add(readRow(reader, rowClass));
                reader.endArray();
            } else if ("Error_MSG".equals(name) && reader.peek() != JsonToken.NULL) {
                response.Error_MSG = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return response;
    }

    private EntObject readRow(JsonReader reader, Class<? extends EntObject> rowClass) throws IOException {
        EntObject ent;
        try {
            ent = rowClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            ent = new EntObject();
        }

        ContentValues cv = new ContentValues();
        reader.beginObject();
        while (reader.hasNext()) {
            // quoted, so column names that are SQL keywords (OutOfShift's From and To) insert too
            String column = "\"" + reader.nextName() + "\"";
            switch (reader.peek()) {
                case NULL:
                    reader.nextNull();
                    cv.putNull(column);
                    break;
                case BOOLEAN:
                    cv.put(column, reader.nextBoolean());
                    break;
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                    cv.put(column, JsonParser.parseReader(reader).toString());
                    break;
                default:
                    // numbers keep their text as sent; the column's affinity converts them
                    cv.put(column, reader.nextString());
                    break;
            }
        }
        reader.endObject();

        ent.setEnt(cv);
        return ent;
    }
}
