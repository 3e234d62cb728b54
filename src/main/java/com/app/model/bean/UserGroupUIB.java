/*
 * A class with no members of its own beyond what Object gives it.
 */
package com.app.model.bean;

public class UserGroupUIB {
}
