package com.rentalio.epubreader;

import org.json.JSONObject;

public final class JsCallBuilder {

    /**
     * The text of a call of function with args: strings quoted and escaped, null as null,
     * numbers and booleans as written. build("f", "a'b", 2, null) gives f("a'b",2,null).
     */
    public static String build(String function, Object... args) {
        StringBuilder call = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            Object arg = args[i];
            call.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        return call.append(')').toString();
    }
}
