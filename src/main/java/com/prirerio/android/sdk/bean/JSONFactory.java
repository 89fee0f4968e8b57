/*
 * Builds Gson instances that write any Status implementation as an object with code and message,
 * and read such an object back by matching its code against StatusMapper.getCombinedStatus().
 * toJson and fromJSON each build a fresh Gson per call, so no Gson state is shared between calls.
 */
package com.prirerio.android.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public abstract class JSONFactory {
	
	/**
	 * Creates a {@link Gson} object with adapters for {@link Status} interface. These show a more detailed structure.
	 * 
	 * @return the {@link Gson} object
	 */
	public static Gson create() {
		return new GsonBuilder()
				.setPrettyPrinting()
				.registerTypeHierarchyAdapter(Status.class,
						new JsonSerializer<Status>() {

							public JsonElement serialize(final Status src,
									final Type type,
									final JsonSerializationContext context) {
								JsonObject statusJson = new JsonObject();
								statusJson.addProperty("code", src.getCode());
								statusJson.addProperty("message",
										src.getMessage());

								return statusJson;
							}

						}).registerTypeHierarchyAdapter(Status.class,
						new JsonDeserializer<Status>() {

							public Status deserialize(final JsonElement json,
									final Type type,
									final JsonDeserializationContext context) {
								// Reads only code, so the returned status's own message replaces
								// whatever message the JSON held.
								int code = json.getAsJsonObject().get("code")
										.getAsInt();

								Status s = null;
								// The loop never breaks, so if several statuses share a code the
								// last one wins, and if none match the result is null.
								for (Status st : StatusMapper.getCombinedStatus()) {
									if (st.getCode() == code) {
										s = st;
									}
								}

								return s;
							}
						}).disableHtmlEscaping().create();
	}

	public static String toJson(Object o) {
		Gson JSON = JSONFactory.create();
		return JSON.toJson(o);
	}

	/**
	 * Returns a raw Object, so callers must cast it to classOfT.
	 */
	public static Object fromJSON(String jsonString, Class classOfT) {
		Gson JSON = JSONFactory.create();
		return JSON.fromJson(jsonString, classOfT);
	}
}
