/*
 * A concrete class here rather than the SDK's GraphObject interface, holding only first_name,
 * last_name and email; getId and getName are absent.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Facebook Android SDK 3.x GraphUser: the /me user of the stand-in Session, built
 * from its email address (the system property mivaro.facebook.email). The part before "@" gives
 * the names: "jane.doe@example.com" is first name "Jane", last name "Doe"; a part without ".",
 * "_" or "-" is the first name and leaves the last name empty. Property "email" is the address.
 */
public class GraphUser {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String email) {
        String localPart = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String[] parts = localPart.split("[._-]+", 2);
        properties.put("first_name", capitalize(parts[0]));
        properties.put("last_name", parts.length > 1 ? capitalize(parts[1].replaceAll("[._-]+", " ")) : "");
        properties.put("email", email);
    }

    private static String capitalize(String name) {
        if (name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }

    public String getFirstName() {
        return (String) properties.get("first_name");
    }

    public String getLastName() {
        return (String) properties.get("last_name");
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
