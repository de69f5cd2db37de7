/*
 * Holds a class's id, name and coordinates as strings, all starting empty.
 */
package com.zalnetor.halgat.model;

public class Location {
    String classId = "";
    String className = "";
    String longitude = "";
    String latitude = "";
}
