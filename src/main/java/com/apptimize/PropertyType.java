package com.apptimize;

/**
 * The kind of value a view property holds, as shown with the property's JSON.
 */
enum PropertyType {
    DEFAULT,
    BOOLEAN,
    INT,
    FLOAT,
    COLOR,
    STRING,
    IMAGE
}
