/*
 * Page of sign-ups whose item list is created empty, so the collection deserializer can append
 * into it directly.
 */
package org.mivaro.content;

import java.util.ArrayList;
import java.util.List;

public class ServeSignUpCollection extends PagedCollection<ServeSignUp> {

    List<ServeSignUp> items = new ArrayList<ServeSignUp>();

    @Override
    public List<ServeSignUp> getItems() {
        return items;
    }

}
