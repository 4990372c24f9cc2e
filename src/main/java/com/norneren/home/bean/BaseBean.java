/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.norneren.home.bean;

public class BaseBean {
}
