package com.dornemex.jdbc;

import java.io.Serializable;

/**
 * A po is one table row: its bean properties are the table's columns in camelCase (property
 * userName, column user_name), and its mapper is the class named after it plus "_mapper". This
 * class adds no bean property, since every property becomes a query condition.
 */
public abstract class BasePo<T extends BasePo<T>> implements Serializable {
}
