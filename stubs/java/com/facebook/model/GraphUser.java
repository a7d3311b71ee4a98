// Stand-in for the Facebook SDK 3.x user object; the game reads nothing of it.
package com.facebook.model;

public interface GraphUser {
}
