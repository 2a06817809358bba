/*
 * Declares an adapter class that has no fields or methods.
 */
package com.telritia.adapter;

public class UserListAdapter {
	
}
