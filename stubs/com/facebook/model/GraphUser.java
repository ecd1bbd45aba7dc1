/* Stand-in for the Facebook SDK's GraphUser (a sign-in service, not rebuilt here). */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class here, whereas the SDK's GraphUser is an interface.
 */
public class GraphUser {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String id, String name, String email) {
        properties.put("id", id);
        properties.put("name", name);
        if (email != null) {
            properties.put("email", email);
        }
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
