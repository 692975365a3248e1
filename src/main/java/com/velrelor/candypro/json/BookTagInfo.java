/*
 * A book tag; only its name has a getter.
 */
package com.velrelor.candypro.json;

import java.io.Serializable;

public class BookTagInfo implements Serializable {
    private String id;
    private String name;

    public String getName() { return name; }
}
