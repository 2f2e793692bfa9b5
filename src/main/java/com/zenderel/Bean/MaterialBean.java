/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.zenderel.Bean;

public class MaterialBean {
}
