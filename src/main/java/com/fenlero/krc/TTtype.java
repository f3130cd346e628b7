/*
 * Single-letter codes naming the kinds of work a TT item asks for.
 */
package com.fenlero.krc;

public enum TTtype {
	a, //add a twitter user
	v,  //verify twitter Id
	u,  //unfollow a twitter user id
	s, // send a message to a twitter user in the db
	g // get next TT to do work with...
}
