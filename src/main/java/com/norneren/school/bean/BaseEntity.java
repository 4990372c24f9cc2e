/*
 * Empty marker type that bean classes implement to share one supertype.
 */
package com.norneren.school.bean;

public interface BaseEntity {

}
