/*
 * Pairs a column name with its SQL type text for building a create-table statement.
 */
package com.torbedor.utils.dao;

/**
 * One column of a create-table statement: its name and its SQL type with constraints.
 */
public class Field {
    public String FieldName;
    public String FieldType;

    public Field(String name, String type) {
        FieldName = name;
        FieldType = type;
    }
}
